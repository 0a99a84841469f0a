package com.pb.spectrum.platform.stages.externalws.mapping.node.impl.xml.builder;

/**
 * Reads the occurrences of its element (or its attribute) in an input node into its field of a
 * data node.
 *
 * @param <D> the data node
 * @param <N> the input node
 */
public interface XmlDataNodeBuilder<D, N> extends com.pb.spectrum.platform.stages.externalws.mapping.node.Node {
    void read(D parent, N input);
}
