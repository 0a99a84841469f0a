/*
 * Immutable pair of the description kind, WSDL or WADL, and its operation map; the constructor
 * stores the map as given, without copying.
 */
package com.pb.spectrum.platform.stages.externalws.config.descriptor;

import java.util.Map;

/**
 * The operations of a service description, by resource.
 */
public class Descriptor {
    private final DescriptorType type;
    private final Map<String, Operation> operations;

    public Descriptor(DescriptorType type, Map<String, Operation> operations) {
        this.type = type;
        this.operations = operations;
    }

    public DescriptorType getType() {
        return type;
    }

    public Map<String, Operation> getOperations() {
        return operations;
    }
}
