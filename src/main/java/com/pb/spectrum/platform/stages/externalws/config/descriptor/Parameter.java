package com.pb.spectrum.platform.stages.externalws.config.descriptor;

import java.io.Serializable;

/**
 * A path, query or header parameter and the name of its Java type.
 */
public class Parameter implements Serializable {
    private String name;
    private String type;

    private Parameter() {
    }

    public Parameter(String name, String type) {
        this.name = name;
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }
}
