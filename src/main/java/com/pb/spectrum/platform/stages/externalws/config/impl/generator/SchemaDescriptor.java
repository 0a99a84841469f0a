package com.pb.spectrum.platform.stages.externalws.config.impl.generator;

import java.util.List;
import java.util.Map;
import java.util.Objects;

/** This class represents the generated schema descriptor. */
public class SchemaDescriptor<T> {
    private List<String> contents;
    private Map<String, T> builderModels;
    private String format;

    /**
     * Construct new schema descriptor.
     * 
     * @param schemas list of contents used to create descriptor.
     * @param builderModels descriptor builder models.
     * @param format format.
     */
    public SchemaDescriptor(List<String> schemas, Map<String, T> builderModels, String format) {
        // The list and map are stored as given, not copied, so later changes made by the caller
        // show through the getters.
        this.contents = schemas;
        this.builderModels = builderModels;
        this.format = format;
    }

    /**
     * Get descriptor builder contents.
     * 
     * @return list of descriptor builder contents.
     */
    public List<String> getContents() {
        return contents;
    }

    /**
     * Get descriptor builder models.
     * 
     * @return descriptor builder models.
     */
    public Map<String, T> getBuilderModels() {
        return builderModels;
    }

    /**
     * Get format.
     * 
     * @return format.
     */
    public String getFormat() {
        return format;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // This is an exact class match, so a subclass instance never equals a SchemaDescriptor.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        SchemaDescriptor<?> that = (SchemaDescriptor<?>) o;
        // Equality includes the builder models, so it depends on how the mapper or parser types
        // define equals.
        return Objects.equals(contents, that.contents) &&
                Objects.equals(builderModels, that.builderModels) &&
                Objects.equals(format, that.format);
    }

    @Override
    public int hashCode() {
        // Uses the same three fields as equals, so equal descriptors get equal hash codes.
        return Objects.hash(contents, builderModels, format);
    }

    @Override
    public String toString() {
        return "SchemaDescriptor{" +
                "contents=" + contents +
                ", builderModels=" + builderModels +
                ", format='" + format + '\'' +
                '}';
    }
}
