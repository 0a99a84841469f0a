/*
 * Immutable; the constructor used decides whether mapper or parser is filled, and the other stays
 * null.
 */
package com.pb.spectrum.platform.stages.externalws.config.descriptor;

import com.pb.spectrum.platform.stages.externalws.mapping.mapper.Mapper;
import com.pb.spectrum.platform.stages.externalws.mapping.node.DataNodeParser;

import javax.xml.namespace.QName;

/**
 * A body: its media type, the schema element it holds, and the mapper that writes it (request) or
 * the parser that reads it (response).
 */
public class Representation {
    private final String mediaType;
    private final Mapper mapper;
    private final DataNodeParser parser;
    private final QName element;

    /**
     * For request bodies; getParser will return null.
     */
    public Representation(String mediaType, Mapper mapper, QName element) {
        this(mediaType, mapper, null, element);
    }

    /**
     * For response bodies; getMapper will return null. A bare null as the second argument fits
     * both public constructors and will not compile without a cast.
     */
    public Representation(String mediaType, DataNodeParser parser, QName element) {
        this(mediaType, null, parser, element);
    }

    /**
     * Both public constructors end here, each passing null for the side it does not fill.
     */
    private Representation(String mediaType, Mapper mapper, DataNodeParser parser, QName element) {
        this.mediaType = mediaType;
        this.mapper = mapper;
        this.parser = parser;
        this.element = element;
    }

    public String getMediaType() {
        return mediaType;
    }

    public Mapper getMapper() {
        return mapper;
    }

    public DataNodeParser getParser() {
        return parser;
    }

    public QName getElement() {
        return element;
    }
}
