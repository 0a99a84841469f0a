package com.pb.spectrum.platform.stages.externalws.config.impl.generator;

import com.pb.spectrum.platform.stages.externalws.api.config.ExternalWSConfigurationException;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Abstract {@link Generator} implementation for generating schema type of provided descriptors and binds it to
 * proper descriptor generator.
 *
 * @param <T> - class of the SchemaDescriptor
 */
public class AbstractGenerator<T> implements Generator<T> {

    /**
     * Parameter key naming the offending first character in configuration errors.
     */
    public static final String LETTER = "letter";
    /**
     * Descriptor {@link Type} to - {@link Generator} mapping.
     */
    private Map<Type, Generator<T>> generators;

    public static final String TYPE = "type";

    /**
     * This map is being used for conversion the beginning letter of sample or schema to type of schema it represents.
     */
    private Map<String, Type> types = new HashMap<>();

    /**
     * The first character picks the schema type: "<" means XML, while "{" or "[" mean JSON.
     */
    public AbstractGenerator() {
        types.put("<", Type.XML);
        types.put("{", Type.JSON);
        types.put("[", Type.JSON);
    }

    public void setGenerators(Map<Type, Generator<T>> generators) {
        this.generators = generators;
    }

    @Override
    public SchemaDescriptor<T> generate(List<String> schemas) throws ExternalWSConfigurationException {
        // An empty list is rejected before any type lookup.
        if (schemas.size() == 0) {
            throw new ExternalWSConfigurationException("No schemas provided to generate descriptors",
                    "pb.external.webservices.server.invalidDescriptor");
        }
        Type type = null;
        // Loops through all descriptors and checks whether all of them
        // are handled by the same generator.
        for (String schema : schemas) {
            // Leading whitespace is not skipped. For example "{\"a\":1}" gives "{" and maps to
            // JSON, but " <a/>" gives " " and is rejected as unsupported.
            String letter = schema.isEmpty() ? "" : schema.substring(0, 1);
            Type schemaType = types.get(letter);
            if (schemaType == null) {
                // Unable to determine the type from letter.
                throw new ExternalWSConfigurationException("Unsupported schema/sample type." +
                        " Starting character is [" + letter + "]", "pb.external.webservices.server.notFound",
                        LETTER, letter);
            } else if (type == null || type.equals(schemaType)) {
                // Every entry must share the first entry's type. For example ["<a/>", "{}"] fails
                // on the second entry with letter "{".
                type = schemaType;
            } else {
                // Multiple types have been provided.
                throw new ExternalWSConfigurationException("Multiple schema types provided [" + letter + "]",
                        "pb.external.webservices.server.notFound", LETTER, letter);
            }
        }
        // Get the proper generator and generate list of schema descriptors.
        Generator<T> generator = generators.get(type);
        // A type with no generator in the configured map is an error, not a fallback.
        if (generator == null) {
            throw new ExternalWSConfigurationException("Unable to find generator: " + type,
                    "pb.external.webservices.server.unableToFindGenerator", Collections.singletonMap(TYPE, type));
        }
        // The whole list goes to the type-specific generator, which decides how many entries it
        // uses.
        return generator.generate(schemas);
    }
}
