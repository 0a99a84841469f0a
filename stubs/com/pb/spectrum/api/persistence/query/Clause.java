// Stand-in for the host platform's query clause: a test on one stored entity.
package com.pb.spectrum.api.persistence.query;

public interface Clause {
    boolean matches(Object entity);
}
