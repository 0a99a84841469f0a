// Stand-in for the host platform's type of an object whose permissions the ACL manager sets.
package com.pb.spectrum.api.security;

import java.util.Set;

public interface Securable {
    void setPermissions(Set<ProductSecurityPermission> permissions);
}
