// Stand-in for the host platform's statement builder: clauses compare entity fields.
package com.pb.spectrum.api.persistence.query;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Objects;

public class StatementBuilder {

    public Select select(Class<?> entityClass) {
        return new Select(entityClass);
    }

    public static Clause and(Clause... clauses) {
        return entity -> Arrays.stream(clauses).allMatch(clause -> clause.matches(entity));
    }

    public static Clause eq(String field, Object value) {
        return entity -> {
            try {
                Field f = entity.getClass().getDeclaredField(field);
                f.setAccessible(true);
                return Objects.equals(f.get(entity), value);
            } catch (ReflectiveOperationException e) {
                throw new IllegalArgumentException(e);
            }
        };
    }
}
