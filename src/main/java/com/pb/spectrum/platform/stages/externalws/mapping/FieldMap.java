package com.pb.spectrum.platform.stages.externalws.mapping;

import java.io.Serializable;

/**
 * Names the field of a row that a mapping node fills or reads.
 */
public class FieldMap implements Serializable {
    private final String name;

    public FieldMap(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
