/*
 * Gives two entry points over one builder factory: a document-style element becomes a mapper with
 * that element's builder as its only top builder, while an RPC part yields only its builder, left
 * for the caller to combine.
 */
package com.pb.spectrum.platform.stages.externalws.mapping.mapper.impl.xml;

import com.pb.spectrum.platform.stages.externalws.mapping.mapper.Mapper;
import com.pb.spectrum.platform.stages.externalws.mapping.mapper.impl.MapperBuilder;

import java.util.Collections;

import org.apache.ws.commons.schema.XmlSchemaElement;
import org.apache.ws.commons.schema.XmlSchemaType;
import org.w3c.dom.Node;

/**
 * Creates the mapper that writes a schema element, or the builder of an RPC part.
 */
public class XmlMapperFactory {
    private final XmlMapperBuilderFactory builderFactory = new XmlMapperBuilderFactory();

    public Mapper<Node> create(XmlSchemaElement element) {
        return new XmlMapperImpl(Collections.singletonList(builderFactory.create(element)));
    }

    public MapperBuilder<Node> create(XmlSchemaType type, String partName) {
        return builderFactory.create(type, partName);
    }
}
