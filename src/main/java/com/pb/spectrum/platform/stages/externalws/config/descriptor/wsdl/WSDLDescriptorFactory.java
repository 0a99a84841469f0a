/*
 * Turns a WSDL document, given as a DOM, into a Descriptor of SOAP operations. The WSDL is parsed
 * with WSDL4J, and every schema in its types section is read into one XmlSchemaCollection. That
 * collection is then used to resolve the elements and types of message parts. The single service
 * is then walked port by port, SOAP binding by SOAP binding and binding operation by binding
 * operation, and each yields an Operation with a request mapper, a SOAP header mapper and a
 * response parser, built for either document or RPC style. An error while building one operation
 * is stored on that operation instead of failing the load, while any other error becomes an
 * InvalidDescriptorException.
 */
package com.pb.spectrum.platform.stages.externalws.config.descriptor.wsdl;

import com.pb.spectrum.platform.stages.externalws.api.config.ExternalWSConfigurationException;
import com.pb.spectrum.platform.stages.externalws.config.descriptor.Descriptor;
import com.pb.spectrum.platform.stages.externalws.config.descriptor.DescriptorFactory;
import com.pb.spectrum.platform.stages.externalws.config.descriptor.DescriptorType;
import com.pb.spectrum.platform.stages.externalws.config.descriptor.HTTPMethod;
import com.pb.spectrum.platform.stages.externalws.config.descriptor.InvalidDescriptorException;
import com.pb.spectrum.platform.stages.externalws.config.descriptor.Method;
import com.pb.spectrum.platform.stages.externalws.config.descriptor.Operation;
import com.pb.spectrum.platform.stages.externalws.config.descriptor.Representation;
import com.pb.spectrum.platform.stages.externalws.config.descriptor.Request;
import com.pb.spectrum.platform.stages.externalws.config.descriptor.Response;
import com.pb.spectrum.platform.stages.externalws.mapping.FieldMap;
import com.pb.spectrum.platform.stages.externalws.mapping.mapper.Mapper;
import com.pb.spectrum.platform.stages.externalws.mapping.mapper.impl.MapperBuilder;
import com.pb.spectrum.platform.stages.externalws.mapping.mapper.impl.xml.XmlMapperBuilderFactory;
import com.pb.spectrum.platform.stages.externalws.mapping.mapper.impl.xml.XmlMapperFactory;
import com.pb.spectrum.platform.stages.externalws.mapping.mapper.impl.xml.XmlMapperImpl;
import com.pb.spectrum.platform.stages.externalws.mapping.mapper.impl.xml.XmlObjectMapperBuilder;
import com.pb.spectrum.platform.stages.externalws.mapping.node.DataNode;
import com.pb.spectrum.platform.stages.externalws.mapping.node.DataNodeParser;
import com.pb.spectrum.platform.stages.externalws.mapping.node.impl.DataNodeBuilderFactory;
import com.pb.spectrum.platform.stages.externalws.mapping.node.impl.xml.XmlDataNodeParser;
import com.pb.spectrum.platform.stages.externalws.mapping.node.impl.xml.builder.XmlDataNodeBuilder;
import com.pb.spectrum.platform.stages.externalws.mapping.node.impl.xml.builder.XmlDataNodeBuilderFactoryImpl;
import com.pb.spectrum.platform.stages.externalws.mapping.node.impl.xml.builder.XmlObjectDataNodeBuilder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.wsdl.Binding;
import javax.wsdl.BindingInput;
import javax.wsdl.BindingOperation;
import javax.wsdl.BindingOutput;
import javax.wsdl.Definition;
import javax.wsdl.Message;
import javax.wsdl.Part;
import javax.wsdl.Port;
import javax.wsdl.Service;
import javax.wsdl.WSDLException;
import javax.wsdl.extensions.schema.Schema;
import javax.wsdl.extensions.soap.SOAPAddress;
import javax.wsdl.extensions.soap.SOAPBinding;
import javax.wsdl.extensions.soap.SOAPBody;
import javax.wsdl.extensions.soap.SOAPHeader;
import javax.wsdl.extensions.soap12.SOAP12Address;
import javax.wsdl.extensions.soap12.SOAP12Binding;
import javax.wsdl.factory.WSDLFactory;
import javax.wsdl.xml.WSDLReader;
import javax.xml.namespace.QName;
import javax.xml.ws.WebServiceException;

import org.apache.ws.commons.schema.XmlSchemaCollection;
import org.apache.ws.commons.schema.XmlSchemaElement;
import org.apache.ws.commons.schema.XmlSchemaType;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.ws.soap.SoapVersion;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * Factory for creating descriptors from WSDL documents
 */
public class WSDLDescriptorFactory implements DescriptorFactory {

    /**
     * Used only for debug output: operations that failed to build and RPC bindings whose soap:body
     * has no namespace.
     */
    private static final Logger logger = LoggerFactory.getLogger(WSDLDescriptorFactory.class);

    /**
     * Parameter key that carries the part count in the error raised when a document-style response
     * does not have exactly one part.
     */
    public static final String SIZE = "size";
    public static final String MESSAGE = "message";

    /**
     * Has no default, so it must be set before loadDescriptor; it builds the request mappers for
     * both document and RPC operations, and any failure there is recorded as that operation's
     * validation error.
     */
    private XmlMapperFactory mapperFactory;
    /**
     * Builds the response data node builders. The RPC response path casts it to
     * XmlDataNodeBuilderFactoryImpl, so any replacement must be that class or a subclass for RPC
     * operations to build.
     */
    private DataNodeBuilderFactory dataNodeBuilderFactory = new XmlDataNodeBuilderFactoryImpl();

    /**
     * Setter injection for the request mapper factory, which has no default.
     */
    public void setMapperFactory(XmlMapperFactory mapperFactory) {
        this.mapperFactory = mapperFactory;

    }

    /**
     * Replaces the default response builder factory, subject to the cast noted on the field.
     */
    public void setDataNodeBuilderFactory(DataNodeBuilderFactory dataNodeBuilderFactory) {
        this.dataNodeBuilderFactory = dataNodeBuilderFactory;
    }

    /**
     * Load a descriptor
     *
     * @param configuration The descriptor configuration document
     * @return The descriptor
     * @throws InvalidDescriptorException
     */
    public Descriptor loadDescriptor(Document configuration) throws InvalidDescriptorException {
        // Every failure is rewrapped here with the invalidDescriptor key and the original text as
        // the "message" parameter. This includes the WebServiceException from parsing and the
        // service count check.
        try {
            // load the wsdl definition
            Definition definition = loadWsdlDefinition(configuration);

            // create an xml schema collection
            XmlSchemaCollection schemaCollection = new XmlSchemaCollection();

            // A WSDL with no types section leaves the schema collection empty, and lookups then
            // start from nothing.
            if (definition.getTypes() != null) {
                // read in the xml schemas
                List elements = definition.getTypes().getExtensibilityElements();
                // Each extensibility element of the types section is cast to Schema, so a
                // non-schema element there throws and aborts the whole load through the catch
                // below.
                elements.forEach(element -> schemaCollection.read(((Schema) element).getElement()));
            }

            // create our operations
            Map<String, Operation> operations = createOperations(definition, schemaCollection);

            // create the descriptor
            return new Descriptor(DescriptorType.WSDL, operations);
        } catch (Exception e) {
            throw new InvalidDescriptorException(e.getMessage(), "pb.external.webservices.server.invalidDescriptor",
                    "message", e.getMessage());
        }
    }

    /**
     * Builds the operation map keyed by resource. If two ports share a binding, or a binding
     * carries more than one SOAP binding element, they produce the same keys, and the later put
     * replaces the earlier one with its location and transport.
     */
    private Map<String, Operation> createOperations(Definition definition, XmlSchemaCollection schemaCollection)
            throws ExternalWSConfigurationException {
        // create our operations
        Map<String, Operation> operations = new HashMap<>();

        // get the only service
        Service service = getService(definition);

        // loop through each port
        for (Object portObj : service.getPorts().values()) {
            // Ports without a SOAP 1.1 or 1.2 address, such as HTTP bindings, produce no
            // operations.
            Port port = (Port) portObj;

            // get the soap location
            String locationURI = getLocationURI(port);
            if (locationURI == null) {
                continue;
            }

            Binding binding = port.getBinding();
            // loop through each binding extensibility element
            for (Object ex : binding.getExtensibilityElements()) {
                // Only SOAP 1.1 and SOAP 1.2 binding elements lead to operations; other
                // extensibility elements on the binding are ignored.
                if (!(ex instanceof SOAPBinding) && !(ex instanceof SOAP12Binding)) {
                    // we only care about soap bindings
                    continue;
                }
                // The transport is the SoapVersion string, SOAP 1.1 unless the element is a
                // SOAP12Binding.
                String transport = SoapVersion.SOAP_11.toString();
                if (ex instanceof SOAPBinding) {
                    transport = SoapVersion.SOAP_11.toString();
                } else if (ex instanceof SOAP12Binding) {
                    transport = SoapVersion.SOAP_12.toString();
                }

                // loop through each binding operation
                for (Object bo : binding.getBindingOperations()) {
                    // Stays null for an operation that built fully; otherwise it holds the
                    // exception message and the operation is still registered.
                    String validationError = null;
                    BindingOperation bindingOperation = (BindingOperation) bo;
                    Representation requestRepresentation = null;
                    Mapper soapHeadersMapper = null;
                    Representation responseRepresentation = null;
                    // One style check decides how both the request and the response are built for
                    // this operation.
                    boolean soapRpc = WsdlUtils.isRpc(definition, bindingOperation);

                    // The steps run in order: request, then headers, then response. A failure at
                    // any step leaves the later pieces null in the Request and Response built
                    // below.
                    try {
                        if (soapRpc) {
                            requestRepresentation = createRpcRequestRepresentation(definition, bindingOperation,
                                    schemaCollection);
                        } else {
                            requestRepresentation = createRequestRepresentation(bindingOperation, schemaCollection);
                        }

                        soapHeadersMapper = createSOAPHeaders(definition, bindingOperation, schemaCollection);

                        if (soapRpc) {
                            responseRepresentation = createRpcResponseRepresentation(definition, bindingOperation,
                                    schemaCollection);
                        } else {
                            responseRepresentation = createResponseRepresentation(bindingOperation, schemaCollection);
                        }
                    } catch (Exception e) {
                        // The message may be null, for example for a NullPointerException, so a
                        // null validation error alone does not prove the operation built.
                        validationError = e.getMessage();
                        logger.debug("Invalid operation: " + binding.getQName().getLocalPart() + "/"
                                + bindingOperation.getName(), e);
                    }


                    // SOAP requests carry no path, query or header parameters here, only the SOAP
                    // header mapper and the body representation.
                    Request request = new Request(Collections.emptyList(), Collections.emptyList(),
                            Collections.emptySet(), soapHeadersMapper, requestRepresentation);

                    // Each operation gets exactly one response, a 200 with an XML body.
                    Map<String, Response> responses = Collections.singletonMap("application/xml",
                            new Response(200, responseRepresentation));

                    // Every SOAP call is modelled as an HTTP POST.
                    Method method = new Method(HTTPMethod.POST, request, responses);
                    // For example, binding local name "QuoteSoap" and operation "GetQuote" give
                    // the resource key "QuoteSoap/GetQuote".
                    String resource = binding.getQName().getLocalPart() + "/" + bindingOperation.getName();
                    String soapAction = WsdlUtils.getSoapAction(bindingOperation);


                    // The method map has a single entry keyed by the method's own type.
                    Operation operation = new Operation(locationURI, resource, transport, soapAction,
                            Collections.singletonMap(method.getType(), method), validationError);

                    // now add the operation to the map
                    operations.put(operation.getResource(), operation);
                }
            }
        }

        return operations;
    }

    /**
     * Get the location URI for this port
     *
     * @param port The port
     * @return the location URI or null if it's not SOAP
     */
    private String getLocationURI(Port port) {
        // Returns the first SOAP 1.1 or 1.2 address on the port and ignores any later ones.
        for (Object portEE : port.getExtensibilityElements()) {
            if (portEE instanceof SOAPAddress) {
                return ((SOAPAddress) portEE).getLocationURI();
            } else if (portEE instanceof SOAP12Address) {
                return ((SOAP12Address) portEE).getLocationURI();
            }
        }
        return null;
    }

    /**
     * Get the one service, or throws an error if there isn't only one service
     *
     * @param definition The WSDL definition
     * @return The service
     * @throws InvalidDescriptorException If there isn't only one service
     */
    private Service getService(Definition definition) throws InvalidDescriptorException {
        // get the service
        if (definition.getAllServices().size() != 1) {
            // Zero services and more than one service are both rejected, and the actual count is
            // passed as the "count" parameter.
            throw new InvalidDescriptorException(
                    "Invalid number of services found: " + definition.getAllServices().size(),
                    "pb.external.webservices.server.wsdlFactory.invalidServicesFound", "count", definition.getAllServices().size());
        }
        // The size check above guarantees exactly one entry here.
        return (Service) definition.getAllServices().values().iterator().next();
    }

    /**
     * Document style: the request body is one schema element, taken from a message part's element
     * attribute.
     */
    private Representation createRequestRepresentation(BindingOperation bindingOperation,
                                                       XmlSchemaCollection schemaCollection) throws ExternalWSConfigurationException {
        Part part = null;

        // The message part to use is chosen from the abstract operation's input message.
        Message inputMessage = bindingOperation.getOperation().getInput().getMessage();
        // With several parts, the one used is the part that the binding's soap:body parts
        // attribute lists on its own. If that attribute is absent or lists more than one part,
        // part stays null and the dereference below throws, which becomes the operation's
        // validation error.
        if (inputMessage.getParts().size() > 1) {
            BindingInput bindingInput = bindingOperation.getBindingInput();
            for (Object extObject : bindingInput.getExtensibilityElements()) {
                if (extObject instanceof SOAPBody) {
                    SOAPBody soapBody = (SOAPBody) extObject;
                    if (soapBody.getParts() != null && soapBody.getParts().size() == 1) {
                        String partName = (String) soapBody.getParts().iterator().next();
                        part = inputMessage.getPart(partName);
                    }
                }
            }
        } else {
            // With a single part it is used directly. With zero parts, next() throws
            // NoSuchElementException.
            part = (Part) inputMessage.getParts().values().iterator().next();
        }

        // The part's element QName both finds the schema element for the mapper and names the
        // representation.
        QName requestElementName = part.getElementName();
        XmlSchemaElement requestElement = schemaCollection.getElementByQName(requestElementName);
        Mapper requestMapper = mapperFactory.create(requestElement);
        return new Representation("application/xml", requestMapper, requestElementName);
    }

    /**
     * The namespace is taken from soapbind:body of the binding and the element name from the binding operation.
     * The request object is an element wrapping the list of parameters of the operation.
     */
    private Representation createRpcRequestRepresentation(Definition definition, BindingOperation bindingOperation,
                                                          XmlSchemaCollection schemaCollection) throws ExternalWSConfigurationException {
        // For RPC style, the body namespace comes from soap:body on the binding input.
        String ns = WsdlUtils.getSoapBodyNamespace(bindingOperation.getBindingInput().getExtensibilityElements());

        if (ns == null) {
            // No namespace on soapbind:body should be considered a very bad practice but still allowed for compatibility reason
            ns = definition.getTargetNamespace();

            logger.debug("missing namespace on soapbind:body for RPC request, using targetNamespace instead (BP violation)");
        }

        // The wrapper element is named after the operation, so an operation "GetQuote" sends a
        // GetQuote element containing one child per part.
        String name = bindingOperation.getName();
        Part[] inputParts = WsdlUtils.getInputParts(bindingOperation);
        Mapper requestMapper = null;

        // create our body mappers
        List<MapperBuilder> builders = new ArrayList<>();

        // process each part
        QName messageName = bindingOperation.getOperation().getInput().getMessage().getQName();
        // Attachment parts are skipped. Every other part is resolved by its type attribute, not an
        // element, and mapped under the part's name.
        for (Part part : inputParts) {
            if (!WsdlUtils.isAttachmentInputPart(part, bindingOperation)) {
                QName typeName = part.getTypeName();

                XmlSchemaType type = schemaCollection.getTypeByQName(typeName);
                builders.add(mapperFactory.create(type, part.getName()));
            }
        }

        // wrap the parts in an element named after the operation
        XmlObjectMapperBuilder builder = new XmlObjectMapperBuilder(null, ns, name, true, true,
                builders, null, new FieldMap(name));

        // The mapper holds just the single wrapper builder. With no element available, the
        // representation is named by the input message QName.
        requestMapper = new XmlMapperImpl(Collections.singletonList(builder));


        return new Representation("application/xml", requestMapper, messageName);
    }

    /**
     * Collects one mapper builder per soap:header on the binding input. An operation without
     * headers still gets a mapper, one with an empty builder list.
     */
    private Mapper createSOAPHeaders(Definition definition, BindingOperation bindingOperation,
                                     XmlSchemaCollection schemaCollection) throws ExternalWSConfigurationException {
        List<MapperBuilder> builders = new ArrayList<>();
        // Header builders come from a fresh XmlMapperBuilderFactory rather than the injected
        // mapperFactory.
        XmlMapperBuilderFactory mapperBuilderFactory = new XmlMapperBuilderFactory();

        // TODO: doesn't support soap headers fault/headerfault

        BindingInput bindingInput = bindingOperation.getBindingInput();

        // process each soap header
        for (Object extObject : bindingInput.getExtensibilityElements()) {
            // Only headers on the input are read; output headers are not handled.
            if (extObject instanceof SOAPHeader) {
                SOAPHeader soapHeader = (SOAPHeader) extObject;

                QName messageName = soapHeader.getMessage();
                // The header names its own message and part, which may differ from the operation's
                // input message, so both are looked up in the whole definition.
                Message message = definition.getMessage(messageName);
                String partName = soapHeader.getPart();
                Part part = message.getPart(partName);

                QName requestElementName = part.getElementName();
                XmlSchemaElement headerElement = schemaCollection.getElementByQName(requestElementName);
                MapperBuilder<Node> builder = mapperBuilderFactory.create(headerElement);
                builders.add(builder);
            }
        }
        return new XmlMapperImpl(builders);
    }

    /**
     * Document style: the response is parsed from the single part's schema element.
     */
    private Representation createResponseRepresentation(BindingOperation bindingOperation,
                                                        XmlSchemaCollection schemaCollection) throws ExternalWSConfigurationException {
        // TODO: doesn't support headers (man or otherwise)

        Message responseMessage = bindingOperation.getOperation().getOutput().getMessage();
        // Exactly one output part is required. For example, two parts give the message
        // "...specified: 2" with size=2.
        if (responseMessage.getParts().size() != 1) {
            throw new ExternalWSConfigurationException(
                    "Only supported if 1 message response part is specified: " + responseMessage.getParts().size(),
                    "pb.external.webservices.server.oneMessageOnly",
                    Collections.singletonMap(SIZE, responseMessage.getParts().size()));
        }
        Part responsePart = (Part) responseMessage.getParts().values().iterator().next();

        QName responseElementName = responsePart.getElementName();
        XmlSchemaElement responseElement = schemaCollection.getElementByQName(responseElementName);

        // create our data node builders and the parser
        List<XmlDataNodeBuilder<DataNode, Node>> responseBuilders = dataNodeBuilderFactory.create(responseElement);
        XmlDataNodeParser responseNodeParser = new XmlDataNodeParser(responseBuilders);

        return new Representation("application/xml", responseNodeParser, responseElementName);
    }

    private Representation createRpcResponseRepresentation(Definition definition, BindingOperation bindingOperation,
                                                           XmlSchemaCollection schemaCollection) throws ExternalWSConfigurationException {
        // A missing binding output and a soap:body without a namespace both lead to the target
        // namespace fallback below.
        BindingOutput bindingOutput = bindingOperation.getBindingOutput();
        String ns = bindingOutput == null ? null : WsdlUtils.getSoapBodyNamespace(bindingOutput.getExtensibilityElements());

        if (ns == null) {
            ns = definition.getTargetNamespace();

            logger.debug("missing namespace on soapbind:body for RPC response, using targetNamespace instead (BP violation)");
        }

        // The RPC response wrapper is the operation name plus "Response", for example
        // "GetQuoteResponse".
        String name = bindingOperation.getName() + "Response";
        List<XmlDataNodeBuilder> responseBuilders = new ArrayList<XmlDataNodeBuilder>();
        List<XmlDataNodeBuilder> builders = new ArrayList<XmlDataNodeBuilder>();
        QName messageName = bindingOperation.getOperation().getOutput().getMessage().getQName();

        Part[] outputParts = WsdlUtils.getOutputParts(bindingOperation);

        for (Part part : outputParts) {
            if (!WsdlUtils.isAttachmentOutputPart(part, bindingOperation)) {
                QName typeName = part.getTypeName();
                XmlSchemaType type = schemaCollection.getTypeByQName(typeName);

                // Each non-attachment output part is resolved by its type and its builders are
                // added under the part name. This relies on the cast noted on the field.
                builders.addAll(((XmlDataNodeBuilderFactoryImpl) dataNodeBuilderFactory).create(type, part.getName()));
            }
        }

        // All part builders are nested inside one object builder for the wrapper element in the
        // soap:body namespace.
        responseBuilders.add(new XmlObjectDataNodeBuilder(ns, name, false, builders, new FieldMap(name)));
        XmlDataNodeParser responseNodeParser = new XmlDataNodeParser(responseBuilders);

        // As with RPC requests, the representation is named by the output message QName.
        return new Representation("application/xml", responseNodeParser, messageName);
    }

    /**
     * Parsing errors are thrown as the unchecked WebServiceException, which loadDescriptor catches
     * and rewraps.
     */
    private Definition loadWsdlDefinition(Document configuration) throws ExternalWSConfigurationException {
        WSDLFactory factory;

        try {
            factory = WSDLFactory.newInstance();
        } catch (WSDLException e) {
            // Failing to create a WSDL4J factory is also rethrown unchecked.
            throw new WebServiceException(e);
        }

        WSDLReader wsdlReader = factory.newWSDLReader();
        // Turning off verbose mode keeps the reader from printing progress, and enabling imports
        // makes it follow wsdl:import elements.
        wsdlReader.setFeature("javax.wsdl.verbose", false);
        wsdlReader.setFeature("javax.wsdl.importDocuments", true);

        try {
            // Passing a null base URI makes the reader work from the DOM document itself rather
            // than from a location.
            return wsdlReader.readWSDL(null, configuration);
        } catch (WSDLException e) {
            throw new WebServiceException("Error parsing WSDL document", e);
        }
    }
}
