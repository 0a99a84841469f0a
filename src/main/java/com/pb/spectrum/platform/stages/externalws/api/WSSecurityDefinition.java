package com.pb.spectrum.platform.stages.externalws.api;

/**
 * The credentials go in a WS-Security UsernameToken SOAP header.
 */
public class WSSecurityDefinition extends BasicAuthenticationSecurityDefinition {
}
