/*
 * Builds a stage's input and output field lists by walking mapping node trees. Input fields come
 * first from every input parser's top builders. For a REST definition, one flat field is then
 * added per path parameter, query parameter and header, in that order. Output fields come from the
 * output mapper's builders, or are empty when there is no mapper. rowFields, fields and field
 * recurse through the tree, so nested and repeating nodes become "list" fields that hold their
 * children.
 */
package com.pb.spectrum.platform.stages.externalws.runtime;

import com.g1.dcg.stage.DataMap;
import com.g1.dcg.stage.metadata.StageInterface;
import com.g1.dcg.stage.metadata.StageInterface.Field;
import com.pb.spectrum.platform.stages.externalws.api.RestWebServiceInvokerDefinition;
import com.pb.spectrum.platform.stages.externalws.api.WebServiceInvokerDefinition;
import com.pb.spectrum.platform.stages.externalws.api.runtime.StageInterfaceFactory;
import com.pb.spectrum.platform.stages.externalws.config.descriptor.Parameter;
import com.pb.spectrum.platform.stages.externalws.mapping.mapper.Mapper;
import com.pb.spectrum.platform.stages.externalws.mapping.node.DataNodeParser;
import com.pb.spectrum.platform.stages.externalws.mapping.node.Node;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

/**
 * The stage's fields, read from the builders: the fields of a top element are those of the row,
 * a complex or repeating node is a list field of rows.
 */
public class StageInterfaceFactoryImpl implements StageInterfaceFactory {
    /**
     * Type name given to every field that holds rows instead of a single value, whether it comes
     * from an untyped node or from a repeating typed node.
     */
    public static final String LIST = "list";

    @Override
    public StageInterface create(WebServiceInvokerDefinition definition, List<DataNodeParser<DataMap>> inputParsers,
                                 Mapper<List<DataMap>> outputMapper) {
        List<Field> inputFields = new ArrayList<>();
        // Parsers are read in list order and their fields are simply concatenated, so a name used
        // by two parsers appears twice; nothing here merges them.
        inputParsers.forEach(parser -> inputFields.addAll(rowFields(parser.getBuilders())));
        if (definition instanceof RestWebServiceInvokerDefinition) {
            RestWebServiceInvokerDefinition rest = (RestWebServiceInvokerDefinition) definition;
            // List.of rejects null elements, so each of the three getters must return a list,
            // which may be empty.
            for (List<Parameter> parameters : List.of(rest.getPathParameters(), rest.getQueryParameters(), rest.getHeaders())) {
                // Parameter fields are always flat: they keep the parameter's own type and have no
                // child fields.
                parameters.forEach(parameter -> inputFields.add(new Field(parameter.getName(), parameter.getType(), null)));
            }
        }
        List<Field> outputFields = outputMapper == null ? Collections.emptyList() : rowFields(outputMapper.getBuilders());
        return new StageInterface(inputFields, outputFields);
    }

    private List<Field> rowFields(List<? extends Node> tops) {
        List<Field> fields = new ArrayList<>();
        for (Node top : tops) {
            // An untyped top node is a wrapper whose children become the row's fields one level
            // up; a typed top node is itself one field. For example, a top element with builders
            // price and trade yields the fields price and trade, not a single list field.
            fields.addAll(top.getType() == null ? fields(top.getBuilders()) : Collections.singletonList(field(top)));
        }
        return fields;
    }

    private List<Field> fields(List<? extends Node> nodes) {
        return nodes.stream().map(this::field).collect(Collectors.toList());
    }

    private Field field(Node node) {
        String name = node.getFieldMap().getName();
        if (node.getType() == null) {
            // An untyped node below the top becomes a list field whose sub-fields are its
            // children, built recursively.
            return new Field(name, LIST, fields(node.getBuilders()));
        }
        Field value = new Field(name, node.getType().getSimpleName(), null);
        // A repeating typed node is wrapped in a list field of the same name with one sub-field
        // carrying the value type; a repeating String "note" becomes note:list[note:String].
        return node.isRepeating() ? new Field(name, LIST, Collections.singletonList(value)) : value;
    }
}
