// Stand-in for the host platform's audit annotation; the stand-in host does not apply it.
package com.pb.spectrum.api.audit.log;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface Audit {
    String module();

    AuditLogger.Level level();

    String event();

    boolean exceptionConvertsToError();

    String objectId();

    String objectType();

    String[] tags();

    String message();
}
