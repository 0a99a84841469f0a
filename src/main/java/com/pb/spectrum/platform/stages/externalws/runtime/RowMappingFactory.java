/*
 * Supplies both runtime factories. InputParser turns a stage row into the data node a request
 * mapper writes from, and OutputMapper flattens a parsed response node into stage rows. Both take
 * their builders from the object they wrap. Both convert between DataMap and DataNode through
 * copy, which rebuilds nested lists of rows at every depth.
 */
package com.pb.spectrum.platform.stages.externalws.runtime;

import com.g1.dcg.stage.DataMap;
import com.pb.spectrum.platform.stages.externalws.api.runtime.InputParserFactory;
import com.pb.spectrum.platform.stages.externalws.api.runtime.OutputMapperFactory;
import com.pb.spectrum.platform.stages.externalws.mapping.mapper.Mapper;
import com.pb.spectrum.platform.stages.externalws.mapping.node.DataNode;
import com.pb.spectrum.platform.stages.externalws.mapping.node.DataNodeParser;
import com.pb.spectrum.platform.stages.externalws.mapping.node.Node;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;
import java.util.stream.Collectors;

/**
 * Joins the stage's rows to the data nodes of the mappers and parsers. The top element of a body
 * stands for the row itself: an input row fills each top builder of the request mapper once, and
 * each occurrence of a top element in a response is one output row.
 */
public class RowMappingFactory implements InputParserFactory, OutputMapperFactory {

    @Override
    public DataNodeParser<DataMap> create(Mapper mapper) {
        return new InputParser(mapper);
    }

    @Override
    public Mapper<List<DataMap>> create(DataNodeParser parser) {
        return new OutputMapper(parser);
    }

    @SuppressWarnings("unchecked")
    private static <M extends Map<String, Object>> M copy(Map<String, Object> source, Supplier<M> target) {
        M copy = target.get();
        source.forEach((name, value) -> copy.put(name, value instanceof List
                ? ((List<Map<String, Object>>) value).stream().map(row -> copy(row, target)).collect(Collectors.toList())
                : value));
        return copy;
    }

    private static class InputParser implements DataNodeParser<DataMap> {
        private final Mapper mapper;

        InputParser(Mapper mapper) {
            this.mapper = mapper;
        }

        @Override
        public DataNode parse(DataMap row) {
            DataNode node = new DataNode();
            for (Node builder : getBuilders()) {
                String name = builder.getFieldMap().getName();
                // A complex builder gets a one-item list holding a deep copy of the whole row, and
                // a simple builder gets the row's value under its own name. Example: row {id=1}
                // and a complex builder named Request give {Request=[{id=1}]}.
                node.put(name, builder.getType() == null ? Collections.singletonList(copy(row, DataNode::new)) : row.get(name));
            }
            return node;
        }

        @Override
        public List<? extends Node> getBuilders() {
            // Without a mapper there are no builders, so parse returns an empty node.
            return mapper == null ? Collections.emptyList() : mapper.getBuilders();
        }
    }

    private static class OutputMapper implements Mapper<List<DataMap>> {
        private final DataNodeParser parser;

        OutputMapper(DataNodeParser parser) {
            this.parser = parser;
        }

        @Override
        @SuppressWarnings("unchecked")
        public List<DataMap> map(DataNode node) {
            List<DataMap> rows = new ArrayList<>();
            for (Node builder : getBuilders()) {
                Object value = node.get(builder.getFieldMap().getName());
                // A list value adds one row per item, so lists from several top builders are
                // joined in builder order. A single value gives a one-field row, and a missing
                // value adds nothing.
                if (value instanceof List) {
                    ((List<DataNode>) value).forEach(row -> rows.add(copy(row, DataMap::new)));
                } else if (value != null) {
                    DataMap row = new DataMap();
                    row.put(builder.getFieldMap().getName(), value);
                    rows.add(row);
                }
            }
            return rows;
        }

        @Override
        public List<? extends Node> getBuilders() {
            // These are the same builders the parser filled the node with, so field names line up.
            return parser.getBuilders();
        }
    }
}
