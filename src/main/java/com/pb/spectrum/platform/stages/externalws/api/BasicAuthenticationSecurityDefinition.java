package com.pb.spectrum.platform.stages.externalws.api;

/**
 * The credentials go in an HTTP basic Authorization header.
 */
public class BasicAuthenticationSecurityDefinition extends SecurityDefinition {
    private String username;
    private String password;

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }
}
