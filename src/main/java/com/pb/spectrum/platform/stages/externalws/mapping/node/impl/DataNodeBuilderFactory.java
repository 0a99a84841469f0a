package com.pb.spectrum.platform.stages.externalws.mapping.node.impl;

import java.util.List;

/**
 * Creates the builders that read a body into data nodes, from the schema of the body.
 *
 * @param <N> the builders
 * @param <S> the schema
 */
public interface DataNodeBuilderFactory<N, S> {
    List<N> create(S schema);
}
