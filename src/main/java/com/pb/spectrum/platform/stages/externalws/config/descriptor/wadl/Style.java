/*
 * Lists WADL parameter styles; the descriptor factory reads template, query and header.
 */
package com.pb.spectrum.platform.stages.externalws.config.descriptor.wadl;

public enum Style {
    plain,
    query,
    matrix,
    header,
    template;
}
