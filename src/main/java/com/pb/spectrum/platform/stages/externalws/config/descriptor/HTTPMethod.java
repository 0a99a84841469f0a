/*
 * HTTP verbs; JAXB binds WADL method names to them by constant name.
 */
package com.pb.spectrum.platform.stages.externalws.config.descriptor;

public enum HTTPMethod {
    GET, POST, PUT, DELETE, HEAD, OPTIONS, PATCH
}
