/*
 * Builds a Descriptor from a parsed WADL DOM document. loadDescriptor unmarshals it with JAXB into
 * an Application, then walks each resources element and its nested resources depth-first, joining
 * paths with createPath and emitting one Operation per resource that declares methods. For each
 * method it collects template, query and header params from the resource and the request, and
 * turns response representations into Response objects keyed by media type. Element references are
 * resolved against the inline grammar schemas. The two injected factories then turn them into
 * request mappers and response parsers, so both factories must be set before such a WADL is
 * loaded.
 */
package com.pb.spectrum.platform.stages.externalws.config.descriptor.wadl;

import com.pb.spectrum.platform.stages.externalws.api.config.ExternalWSConfigurationException;
import com.pb.spectrum.platform.stages.externalws.config.descriptor.Descriptor;
import com.pb.spectrum.platform.stages.externalws.config.descriptor.DescriptorFactory;
import com.pb.spectrum.platform.stages.externalws.config.descriptor.DescriptorType;
import com.pb.spectrum.platform.stages.externalws.config.descriptor.HTTPMethod;
import com.pb.spectrum.platform.stages.externalws.config.descriptor.InvalidDescriptorException;
import com.pb.spectrum.platform.stages.externalws.config.descriptor.Operation;
import com.pb.spectrum.platform.stages.externalws.config.descriptor.Parameter;
import com.pb.spectrum.platform.stages.externalws.mapping.mapper.Mapper;
import com.pb.spectrum.platform.stages.externalws.mapping.mapper.NullMapperImpl;
import com.pb.spectrum.platform.stages.externalws.mapping.mapper.impl.xml.XmlMapperFactory;
import com.pb.spectrum.platform.stages.externalws.mapping.node.DataNodeParser;
import com.pb.spectrum.platform.stages.externalws.mapping.node.impl.DataNodeBuilderFactory;
import com.pb.spectrum.platform.stages.externalws.mapping.node.impl.NullDataNodeParser;
import com.pb.spectrum.platform.stages.externalws.mapping.node.impl.json.JsonDataNodeParser;
import com.pb.spectrum.platform.stages.externalws.mapping.node.impl.xml.XmlDataNodeParser;

import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Unmarshaller;
import javax.xml.bind.helpers.DefaultValidationEventHandler;
import javax.xml.namespace.QName;

import org.apache.ws.commons.schema.XmlSchema;
import org.apache.ws.commons.schema.XmlSchemaElement;
import org.w3c.dom.Document;

/**
 * Factory service used to create a WADL descriptor.
 */
public class WADLDescriptorFactory implements DescriptorFactory {
    /**
     * Passed, together with the caught exception's text, as the message argument of each
     * InvalidDescriptorException thrown by loadDescriptor.
     */
    public static final String MESSAGE = "message";
    /**
     * Maps XML Schema built-in type QNames to parameter type names; int and integer both give
     * Integer, decimal and double both give Double, and anything unlisted falls back to String in
     * getType.
     */
    private Map<QName, String> mappingTypes = new HashMap<>();
    /**
     * Builds request mappers from schema elements; null until setMapperFactory is called, and
     * needed once a request representation references an element.
     */
    private XmlMapperFactory mapperFactory;
    /**
     * Builds response data-node builders from schema elements; null until
     * setDataNodeBuilderFactory is called, and needed once a response representation references an
     * element.
     */
    private DataNodeBuilderFactory xmlDataNodeBuilderFactory;

    public WADLDescriptorFactory() {
        mappingTypes.put(new QName("http://www.w3.org/2001/XMLSchema", "string"), "String");
        mappingTypes.put(new QName("http://www.w3.org/2001/XMLSchema", "integer"), "Integer");
        mappingTypes.put(new QName("http://www.w3.org/2001/XMLSchema", "int"), "Integer");
        mappingTypes.put(new QName("http://www.w3.org/2001/XMLSchema", "long"), "Long");
        mappingTypes.put(new QName("http://www.w3.org/2001/XMLSchema", "float"), "Float");
        mappingTypes.put(new QName("http://www.w3.org/2001/XMLSchema", "decimal"), "Double");
        mappingTypes.put(new QName("http://www.w3.org/2001/XMLSchema", "double"), "Double");
        mappingTypes.put(new QName("http://www.w3.org/2001/XMLSchema", "boolean"), "Boolean");
    }

    public void setMapperFactory(XmlMapperFactory mapperFactory) {
        this.mapperFactory = mapperFactory;
    }

    public void setDataNodeBuilderFactory(DataNodeBuilderFactory xmlDataNodeBuilderFactory) {
        this.xmlDataNodeBuilderFactory = xmlDataNodeBuilderFactory;
    }

    /**
     * Unmarshals the document, then builds operations from its resources using the schemas parsed
     * from its grammars element.
     */
    @Override
    public Descriptor loadDescriptor(Document document) throws InvalidDescriptorException {
        try {
            Application application = loadWadlDefinition(document);
            Map<String, Operation> operations = createOperations(application, application.getGrammars().getSchemas());
            return new Descriptor(DescriptorType.WADL, operations);
        } catch (Exception e) {
            throw new InvalidDescriptorException(e.getMessage(),
                                                 "pb.external.webservices.server.wadlFactory.invalidDescriptor",
                                                 MESSAGE,
                                                 e.getMessage());
        }
    }

    /**
     * Each resources element contributes its own base URL as the location of its operations, and
     * its top-level resources start from an empty path, so "orders" becomes "/orders".
     */
    private Map<String, Operation> createOperations(Application application, List<XmlSchema> schemas) throws ExternalWSConfigurationException, MalformedURLException {
        Map<String, Operation> operations = new HashMap<>();

        for (Resources resources : application.getResources()) {
            // toURL requires an absolute URI and throws otherwise; loadDescriptor reports that as
            // an invalid descriptor.
            String locationURI = resources.getBase().toURL().toString();
            for (Resource childResource : resources.getResources()) {
                addOperations(locationURI, "", childResource, operations, schemas);
            }
        }

        return operations;
    }

    /**
     * Walks the resource tree depth-first, carrying the accumulated path: with base "", resource
     * "orders" and child "{id}", the paths are "/orders" then "/orders/{id}".
     */
    private void addOperations(String locationURI, String baseURI, Resource resource, Map<String, Operation> operations, List<XmlSchema> schemas) throws ExternalWSConfigurationException {
        String resourcePath = createPath(baseURI, resource.getPath());
        // A resource without methods yields no operation, but its children are still visited, so a
        // path segment can exist only to group nested resources.
        if (resource.getMethods() != null && resource.getMethods().size() > 0) {
            Operation operation = new Operation(locationURI, resourcePath, "JSON", "", createMethods(resource, schemas), null);
            // A later operation with the same getResource() key replaces an earlier one in the
            // map.
            operations.put(operation.getResource(), operation);
        }
        for (Resource childResource : resource.getResources()) {
            addOperations(locationURI, resourcePath, childResource, operations, schemas);
        }
    }

    /**
     * Turns each WADL method on the resource into a descriptor Method holding its request and its
     * responses keyed by media type.
     */
    private Map<HTTPMethod, com.pb.spectrum.platform.stages.externalws.config.descriptor.Method> createMethods(Resource resource, List<XmlSchema> schemas) throws ExternalWSConfigurationException {
        Map<HTTPMethod, com.pb.spectrum.platform.stages.externalws.config.descriptor.Method> methods = new HashMap<>();
        for (Method method : resource.getMethods()) {
            com.pb.spectrum.platform.stages.externalws.config.descriptor.Request request = createRequest(resource, method, schemas);
            Map<String, com.pb.spectrum.platform.stages.externalws.config.descriptor.Response> responses = createResponses(method.getResponses(), schemas);
            com.pb.spectrum.platform.stages.externalws.config.descriptor.Method newMethod = new com.pb.spectrum.platform.stages.externalws.config.descriptor.Method(method.getName(), request, responses);
            // Methods are keyed by HTTP method, so a second method with the same verb on one
            // resource replaces the first.
            methods.put(method.getName(), newMethod);
        }
        return methods;
    }

    /**
     * Only template, query and header params are collected; plain and matrix params are not
     * carried into the request.
     */
    private com.pb.spectrum.platform.stages.externalws.config.descriptor.Request createRequest(Resource resource, Method method, List<XmlSchema> schemas) throws ExternalWSConfigurationException {
        List<Parameter> pathParameters = getUrlParameters(resource.getParams(), Style.template);
        List<Parameter> queryParameters = getUrlParameters(resource.getParams(), Style.query);
        Set<String> headers = getParams(resource.getParams(), Style.header);
        com.pb.spectrum.platform.stages.externalws.config.descriptor.Request newRequest;
        if (method.getRequest() != null) {
            Request request = method.getRequest();
            // Request-level params are appended after the resource-level ones; headers go into a
            // set, so a header named at both levels appears once.
            pathParameters.addAll(getUrlParameters(request.getParams(), Style.template));
            queryParameters.addAll(getUrlParameters(request.getParams(), Style.query));
            headers.addAll(getParams(request.getParams(), Style.header));

            List<com.pb.spectrum.platform.stages.externalws.config.descriptor.Representation> representations = createRequestRepresentations(request.getRepresentations(), schemas);
            // The list holds one entry for a null or single-entry representation list and none for
            // an empty one, so an empty list leaves the body representation null.
            newRequest = new com.pb.spectrum.platform.stages.externalws.config.descriptor.Request(pathParameters, queryParameters, headers, null, representations.size() == 1 ? representations.get(0) : null);
        } else {
            // With no request element, any media type is accepted and a NullMapperImpl supplies
            // the body. The resource's header params still apply.
            com.pb.spectrum.platform.stages.externalws.config.descriptor.Representation representation = new com.pb.spectrum.platform.stages.externalws.config.descriptor.Representation("*/*", new NullMapperImpl(), null);
            newRequest = new com.pb.spectrum.platform.stages.externalws.config.descriptor.Request(pathParameters, queryParameters, headers, null, representation);
        }
        return newRequest;
    }

    /**
     * Returns a new list, empty for null params, of the params with the given style, each typed
     * through getType.
     */
    private List<Parameter> getUrlParameters(List<Param> params, Style type) {
        if (params == null) {
            return new ArrayList<>();
        }
        return params.stream()
                     .filter(param -> param.getStyle().equals(type))
                     .map(param -> new Parameter(param.getName(), getType(param.getType())))
                     .collect(Collectors.toList());
    }

    /**
     * Unknown or null QNames fall back to the String name: xsd:date gives "String", xsd:decimal
     * gives "Double".
     */
    private String getType(QName qName) {
        String type = mappingTypes.get(qName);
        if (type == null) {
            return mappingTypes.get(new QName("http://www.w3.org/2001/XMLSchema", "string"));
        }
        return type;
    }

    /**
     * Collects the names of params with the given style into a set, empty for null params, which
     * drops duplicate names.
     */
    private Set<String> getParams(List<Param> params, Style style) {
        if (params == null) {
            return new HashSet<>();
        }
        return params.stream()
                     .filter(param -> param.getStyle().equals(style))
                     .map(Param::getName)
                     .collect(Collectors.toSet());
    }

    /**
     * A null list gives one wildcard representation with a NullMapperImpl; more than one entry is
     * rejected, so the result has zero or one entries.
     */
    private List<com.pb.spectrum.platform.stages.externalws.config.descriptor.Representation> createRequestRepresentations(List<Representation> representations, List<XmlSchema> schemas) throws ExternalWSConfigurationException {
        if (representations == null) {
            com.pb.spectrum.platform.stages.externalws.config.descriptor.Representation representation = new com.pb.spectrum.platform.stages.externalws.config.descriptor.Representation("*/*", new NullMapperImpl(), null);
            return Collections.singletonList(representation);
        }
        if (representations.size() > 1) {
            throw new ExternalWSConfigurationException("WADL requests and responses with more than one representation are not currently supported", "pb.external.webservices.server.multipleRepresentationsNotSupported");
        }
        return representations.stream()
                              .map(representation -> createRequestRepresentation(representation, schemas))
                              .collect(Collectors.toList());
    }

    /**
     * A referenced element is looked up in the schemas and turned into a mapper; with no element
     * the mapper stays null and only the media type is kept.
     */
    private com.pb.spectrum.platform.stages.externalws.config.descriptor.Representation createRequestRepresentation(Representation representation, List<XmlSchema> schemas) {
        Mapper mapper = null;
        if (representation.getElement() != null) {
            XmlSchemaElement element = getElementByQName(representation.getElement(), schemas);
            mapper = mapperFactory.create(element);
        }
        return new com.pb.spectrum.platform.stages.externalws.config.descriptor.Representation(representation.getMediaType(), mapper, representation.getElement());
    }

    /**
     * Follows the same rules as the request side, except that the null case uses a
     * NullDataNodeParser.
     */
    private List<com.pb.spectrum.platform.stages.externalws.config.descriptor.Representation> createResponseRepresentations(List<Representation> representations, List<XmlSchema> schemas) throws ExternalWSConfigurationException {
        if (representations == null) {
            com.pb.spectrum.platform.stages.externalws.config.descriptor.Representation representation = new com.pb.spectrum.platform.stages.externalws.config.descriptor.Representation("*/*", new NullDataNodeParser(), null);
            return Collections.singletonList(representation);
        }
        if (representations.size() > 1) {
            throw new ExternalWSConfigurationException("WADL requests and responses with more than one representation are not currently supported", "pb.external.webservices.server.multipleRepresentationsNotSupported");
        }
        return representations.stream()
                              .map(representation -> createResponseRepresentation(representation, schemas))
                              .collect(Collectors.toList());
    }

    private com.pb.spectrum.platform.stages.externalws.config.descriptor.Representation createResponseRepresentation(Representation representation, List<XmlSchema> schemas) {
        DataNodeParser dataNodeParser = null;
        // A referenced element yields an XmlDataNodeParser over the builders made for it; without
        // one, createEmptyParser picks a parser by media type.
        if (representation.getElement() != null) {
            XmlSchemaElement element = getElementByQName(representation.getElement(), schemas);
            List builders = xmlDataNodeBuilderFactory.create(element);
            dataNodeParser = new XmlDataNodeParser(builders);
        } else {
            dataNodeParser = createEmptyParser(representation.getMediaType());
        }
        return new com.pb.spectrum.platform.stages.externalws.config.descriptor.Representation(representation.getMediaType(), dataNodeParser, representation.getElement());
    }

    /**
     * Builds responses keyed by media type; a null list gives an empty map.
     */
    private Map<String, com.pb.spectrum.platform.stages.externalws.config.descriptor.Response> createResponses(List<Response> responses, List<XmlSchema> schemas) throws ExternalWSConfigurationException {
        if (responses == null) {
            return Collections.emptyMap();
        }

        Map<String, com.pb.spectrum.platform.stages.externalws.config.descriptor.Response> responseMap = new HashMap<>();
        for (Response response : responses) {
            List<com.pb.spectrum.platform.stages.externalws.config.descriptor.Representation> representations = createResponseRepresentations(response.getRepresentations(), schemas);
            // A response with no status, or with an empty status list, is recorded as 200.
            int status = 200;
            if (representations.size() > 0) {
                com.pb.spectrum.platform.stages.externalws.config.descriptor.Representation representation = representations.get(0);
                if (response.getStatus() != null && response.getStatus().size() == 1) {
                    status = response.getStatus().get(0);
                } else if (response.getStatus() != null && response.getStatus().size() > 1) {
                    throw new ExternalWSConfigurationException("WADL responses with more than one status are not currently supported", "pb.external.webservices.server.multipleStatusNotSupported");
                }
                com.pb.spectrum.platform.stages.externalws.config.descriptor.Response newResponse = new com.pb.spectrum.platform.stages.externalws.config.descriptor.Response(status, representation);
                // Responses that share a media type overwrite each other: if 200 and 404 both
                // declare application/json, only the later one remains.
                responseMap.put(representation.getMediaType(), newResponse);
            }
        }

        return responseMap;
    }

    /**
     * Reports the same type that loadDescriptor stamps on the descriptors it builds.
     */
    public DescriptorType getType() {
        return DescriptorType.WADL;
    }


    /**
     * Add the path, making sure not to add forward slashes twice, and not to loose any for the default
     * empty string value.
     *
     * @param base The initial String in the path.
     * @param path The String to be added to the initial string.
     * @return The new concatenated String.
     */
    private String createPath(String base, String path) {
        // Null parts count as empty strings.
        base = base != null ? base : "";
        path = path != null ? path : "";

        // A slash is inserted only when neither side supplies one: ("/orders", "{id}") gives
        // "/orders/{id}", ("/a/", "b") gives "/a/b", and an empty path returns the base unchanged.
        if (!base.endsWith("/") && !path.startsWith("/")) {
            return base + (!path.isEmpty() ? "/" + path : "");
        }
        return base + path;
    }

    /**
     * Unmarshals the WADL document into its JAXB model.
     *
     * @param document the parsed WADL document
     * @return the Application(root) of the wadl file
     * @throws JAXBException if the document cannot be unmarshalled
     */
    private Application loadWadlDefinition(Document document) throws URISyntaxException, JAXBException {
        JAXBContext context = JAXBContext.newInstance(Application.class);
        Unmarshaller unmarshaller = context.createUnmarshaller();
        // QNameXmlAdapter has no no-argument constructor, so JAXB can only use the instance
        // registered here, which holds the document whose root declares the prefixes.
        unmarshaller.setAdapter(new QNameXmlAdapter(document));
        // DefaultValidationEventHandler stops unmarshalling at the first error or fatal error
        // while letting warnings pass, so a malformed WADL fails instead of yielding a partial
        // model.
        unmarshaller.setEventHandler(new DefaultValidationEventHandler());
        return (Application) unmarshaller.unmarshal(document);
    }

    /**
     * Searches the schemas in list order and returns the first element found in a schema whose
     * target namespace equals the QName's namespace, or null when none matches.
     */
    private XmlSchemaElement getElementByQName(QName qname, List<XmlSchema> schemas) {
        String uri = qname.getNamespaceURI();
        for (XmlSchema schema : schemas) {
            if (schema.getTargetNamespace().equals(uri)) {
                XmlSchemaElement element = schema.getElementByName(qname);
                if (element != null) {
                    return element;
                }
            }
        }
        return null;
    }

    /**
     * Matches the media type exactly. "application/xml" and "application/json" get parsers with no
     * builders, while anything else, such as "application/json; charset=utf-8" or "text/plain",
     * gets a NullDataNodeParser.
     */
    private DataNodeParser createEmptyParser(String mediaType) {
        switch (mediaType) {
            case "application/xml":
                return new XmlDataNodeParser(Collections.emptyList());
            case "application/json":
                return new JsonDataNodeParser(Collections.emptyList());
        }
        return new NullDataNodeParser();
    }
}
