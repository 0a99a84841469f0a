package com.pb.spectrum.platform.stages.externalws.config.descriptor;

import org.w3c.dom.Document;

/**
 * Reads the operations of one kind of service description.
 */
public interface DescriptorFactory {
    Descriptor loadDescriptor(Document document) throws InvalidDescriptorException;
}
