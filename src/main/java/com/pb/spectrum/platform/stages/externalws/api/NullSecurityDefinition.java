package com.pb.spectrum.platform.stages.externalws.api;

/**
 * No credentials are sent.
 */
public class NullSecurityDefinition extends SecurityDefinition {
}
