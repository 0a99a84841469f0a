// Stand-in for the host platform's ACL manager. Sign-in is not rebuilt: every permission is granted.
package com.pb.spectrum.api.security;

import java.util.EnumSet;

public class ProductAclManager {
    public void setPermissions(Securable securable) throws ProductSecurityException {
        securable.setPermissions(EnumSet.allOf(ProductSecurityPermission.class));
    }
}
