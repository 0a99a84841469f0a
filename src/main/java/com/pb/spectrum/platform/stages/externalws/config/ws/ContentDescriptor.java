/*
 * Pairs the raw text of a service description with the type and operations generated from it, so
 * one JSON response can return both the source document and its parsed form.
 */
package com.pb.spectrum.platform.stages.externalws.config.ws;

import com.pb.spectrum.platform.stages.externalws.config.descriptor.Descriptor;
import com.pb.spectrum.platform.stages.externalws.config.descriptor.DescriptorType;
import com.pb.spectrum.platform.stages.externalws.config.descriptor.Operation;

import java.util.Map;

public class ContentDescriptor {

    private DescriptorType type;
    private Map<String, Operation> operations;
    private String contents;

    public ContentDescriptor() {
    }

    /**
     * Takes type and operations from the descriptor; the no-argument constructor leaves all three
     * fields null, and no setters exist to fill them later.
     */
    public ContentDescriptor(Descriptor descriptor, String contents) {
        this.type = descriptor.getType();
        this.operations = descriptor.getOperations();
        this.contents = contents;
    }

    public DescriptorType getType() {
        return type;
    }

    public Map<String, Operation> getOperations() {
        return operations;
    }

    public String getContents() {
        return contents;
    }

}
