// Stand-in for the host platform's permission names.
package com.pb.spectrum.api.security;

public enum ProductSecurityPermission {
    CREATE, DELETE, READ, WRITE
}
