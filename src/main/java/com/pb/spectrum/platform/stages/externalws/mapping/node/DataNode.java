package com.pb.spectrum.platform.stages.externalws.mapping.node;

import java.math.BigDecimal;
import java.util.LinkedHashMap;

/**
 * The data of a body between rows and documents: field names to simple values, or to lists of
 * data nodes for complex and repeating nodes.
 */
public class DataNode extends LinkedHashMap<String, Object> {

    /**
     * The value of a simple node from its text.
     */
    public static Object convert(String text, Class<?> type) {
        try {
            if (type == null || type == String.class) {
                return text;
            }
            if (type == BigDecimal.class) {
                return new BigDecimal(text.trim());
            }
            return type.getMethod("valueOf", String.class).invoke(null, text.trim());
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Not a " + type.getSimpleName() + ": " + text, e);
        }
    }
}
