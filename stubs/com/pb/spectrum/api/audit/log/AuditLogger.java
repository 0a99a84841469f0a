// Stand-in for the host platform's audit logger: only its levels are used here.
package com.pb.spectrum.api.audit.log;

public interface AuditLogger {
    enum Level { INFO }
}
