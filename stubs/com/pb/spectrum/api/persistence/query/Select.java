// Stand-in for the host platform's select statement: an entity type and an optional clause.
package com.pb.spectrum.api.persistence.query;

public class Select {
    private final Class<?> entityClass;
    private Clause clause = entity -> true;

    public Select(Class<?> entityClass) {
        this.entityClass = entityClass;
    }

    public Select where(Clause clause) {
        this.clause = clause;
        return this;
    }

    public Class<?> getEntityClass() {
        return entityClass;
    }

    public Clause getClause() {
        return clause;
    }
}
