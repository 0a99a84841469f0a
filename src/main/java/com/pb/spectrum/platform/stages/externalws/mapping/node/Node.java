package com.pb.spectrum.platform.stages.externalws.mapping.node;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.pb.spectrum.platform.stages.externalws.mapping.FieldMap;

import java.io.Serializable;
import java.util.List;

/**
 * A node of a body's schema, as the builders that write and read it know it: the field that it
 * fills, whether it repeats, its children, and the Java type of a simple value. A complex or
 * repeating node fills a list field with one row per occurrence.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.CLASS)
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY, getterVisibility = JsonAutoDetect.Visibility.NONE,
        isGetterVisibility = JsonAutoDetect.Visibility.NONE)
public interface Node extends Serializable {

    FieldMap getFieldMap();

    boolean isRepeating();

    /** The children, empty for a simple node. */
    List<? extends Node> getBuilders();

    /** The Java type of a simple node's value, null for a complex node. */
    Class<?> getType();
}
