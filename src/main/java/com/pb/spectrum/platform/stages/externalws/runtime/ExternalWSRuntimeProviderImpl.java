/*
 * Holds the registered invoker definitions by name and runs previews against the live service of a
 * definition. For each preview row, the request mapper, fed by the input parser factory, builds a
 * DOM or JSON body. The call goes out through the Apache HttpClient fluent API, and the response
 * is parsed by the definition's response parser and flattened into rows by the output mapper. Both
 * factories must be set before preview runs. Any failure other than ExternalWSRuntimeException is
 * wrapped under the invocation error key.
 */
package com.pb.spectrum.platform.stages.externalws.runtime;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.g1.dcg.stage.DataMap;
import com.g1.dcg.stage.metadata.StageInterface;
import com.pb.spectrum.platform.stages.externalws.api.BasicAuthenticationSecurityDefinition;
import com.pb.spectrum.platform.stages.externalws.api.RestWebServiceInvokerDefinition;
import com.pb.spectrum.platform.stages.externalws.api.SoapWebServiceInvokerDefinition;
import com.pb.spectrum.platform.stages.externalws.api.WSSecurityDefinition;
import com.pb.spectrum.platform.stages.externalws.api.WebServiceInvokerDefinition;
import com.pb.spectrum.platform.stages.externalws.api.runtime.ExternalWSPreview;
import com.pb.spectrum.platform.stages.externalws.api.runtime.ExternalWSRuntimeException;
import com.pb.spectrum.platform.stages.externalws.api.runtime.ExternalWSRuntimeProvider;
import com.pb.spectrum.platform.stages.externalws.api.runtime.InputParserFactory;
import com.pb.spectrum.platform.stages.externalws.api.runtime.OutputMapperFactory;
import com.pb.spectrum.platform.stages.externalws.config.descriptor.Parameter;
import com.pb.spectrum.platform.stages.externalws.mapping.mapper.Mapper;
import com.pb.spectrum.platform.stages.externalws.mapping.node.DataNodeParser;
import com.pb.spectrum.platform.stages.externalws.mapping.node.impl.NullDataNodeParser;
import com.pb.spectrum.platform.stages.externalws.mapping.node.impl.json.JsonDataNodeParser;
import com.pb.spectrum.platform.stages.externalws.mapping.node.impl.xml.XmlDataNodeParser;
import com.pb.spectrum.platform.stages.externalws.mapping.node.impl.xml.builder.XmlObjectDataNodeBuilder;

import java.io.StringReader;
import java.io.StringWriter;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.http.HttpResponse;
import org.apache.http.client.fluent.Request;
import org.apache.http.client.utils.URIBuilder;
import org.apache.http.entity.ContentType;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.ws.soap.SoapVersion;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/**
 * Keeps the registered definitions by name, and calls the service of a definition for a preview:
 * each input row becomes a SOAP or REST request, each response becomes output rows.
 */
public class ExternalWSRuntimeProviderImpl implements ExternalWSRuntimeProvider {
    private static final Logger logger = LoggerFactory.getLogger(ExternalWSRuntimeProviderImpl.class);

    /**
     * Message key of every runtime failure this class raises.
     */
    public static final String ERROR_KEY_INVOCATION = "pb.external.webservices.runtime.invocationError";
    /**
     * Namespace of the wsse:Security header and its UsernameToken.
     */
    public static final String WSSE_NAMESPACE = "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-secext-1.0.xsd";

    /**
     * Keyed by definition name; registering a second definition with the same name replaces the
     * first.
     */
    private final Map<String, WebServiceInvokerDefinition> definitions = new ConcurrentHashMap<>();
    /**
     * Parses REST response text into trees for a JSON response parser.
     */
    private final ObjectMapper objectMapper = new ObjectMapper();
    /**
     * Null until set; preview and map call it, so it must be set before either runs.
     */
    private InputParserFactory inputParserFactory;
    private OutputMapperFactory outputMapperFactory;

    public void setInputParserFactory(InputParserFactory inputParserFactory) {
        this.inputParserFactory = inputParserFactory;
    }

    public void setOutputMapperFactory(OutputMapperFactory outputMapperFactory) {
        this.outputMapperFactory = outputMapperFactory;
    }

    @Override
    public void register(WebServiceInvokerDefinition definition) {
        definitions.put(definition.getName(), definition);
        logger.info("Registered {}", definition.getName());
    }

    @Override
    public void unregister(String name) {
        // Removing a name that is not registered changes nothing, but is still logged.
        definitions.remove(name);
        logger.info("Unregistered {}", name);
    }

    public WebServiceInvokerDefinition get(String name) {
        // Null when no definition has this name.
        return definitions.get(name);
    }

    @Override
    @SuppressWarnings("unchecked")
    public List<Map<String, Object>> preview(ExternalWSPreview preview, StageInterface stageInterface) throws ExternalWSRuntimeException {
        // The definition carried by the preview is used, not one looked up among the registered
        // ones.
        WebServiceInvokerDefinition definition = preview.getDefinition();
        // Without a response parser, a NullDataNodeParser is used instead, and callRest then
        // passes it the raw response text.
        DataNodeParser responseParser = definition.getResponseParser() == null ? new NullDataNodeParser() : definition.getResponseParser();
        // The output mapper takes its builders from this parser, so it reads back exactly the
        // fields the parser filled.
        Mapper<List<DataMap>> outputMapper = outputMapperFactory.create(responseParser);
        List<Map<String, Object>> result = new ArrayList<>();
        try {
            for (Map<String, Object> input : preview.getRows()) {
                DataMap row = new DataMap();
                // A DataMap copy of the caller's row is what the input parser and the REST
                // parameters read.
                row.putAll(input);
                // Any definition that is not a SOAP one is cast to REST; another type fails with
                // ClassCastException, which is wrapped below.
                Object body = definition instanceof SoapWebServiceInvokerDefinition
                        ? callSoap((SoapWebServiceInvokerDefinition) definition, row)
                        : callRest((RestWebServiceInvokerDefinition) definition, row, responseParser);
                // One input row can give zero, one or many output rows.
                for (DataMap output : outputMapper.map(responseParser.parse(body))) {
                    Map<String, Object> outputRow = new LinkedHashMap<>();
                    // Each output row holds exactly the stage's output fields in their order, with
                    // null for fields the response lacked.
                    stageInterface.getOutputFields().forEach(field -> outputRow.put(field.getName(), output.get(field.getName())));
                    result.add(outputRow);
                }
            }
        } catch (ExternalWSRuntimeException e) {
            // Rethrown unchanged so its own message survives; only other exceptions are wrapped.
            throw e;
        } catch (Exception e) {
            throw new ExternalWSRuntimeException(e, ERROR_KEY_INVOCATION);
        }
        return result;
    }

    /**
     * Posts the envelope: the headers mapper's elements and a WS-Security UsernameToken in its
     * header, the request mapper's element in its body. Gives the response's SOAP body.
     */
    private Node callSoap(SoapWebServiceInvokerDefinition definition, DataMap row) throws Exception {
        // Transport text equal to SOAP_12's string selects SOAP 1.2; anything else, null included,
        // selects 1.1.
        SoapVersion version = SoapVersion.SOAP_12.toString().equals(definition.getTransport()) ? SoapVersion.SOAP_12 : SoapVersion.SOAP_11;
        String soapNamespace = version.getEnvelopeNamespaceUri();
        Document document = DocumentBuilderFactory.newDefaultNSInstance().newDocumentBuilder().newDocument();
        // The soap prefix is bound to the chosen version's envelope namespace.
        Element envelope = (Element) document.appendChild(document.createElementNS(soapNamespace, "soap:Envelope"));
        Element header = (Element) envelope.appendChild(document.createElementNS(soapNamespace, "soap:Header"));
        Element body = (Element) envelope.appendChild(document.createElementNS(soapNamespace, "soap:Body"));
        // Header elements from the headers mapper come before the wsse:Security element.
        append(header, definition.getHeadersMapper(), row);
        // WS-Security credentials go into the envelope, and execute leaves them out of any Basic
        // Authorization header.
        if (definition.getSecurity() instanceof WSSecurityDefinition) {
            WSSecurityDefinition security = (WSSecurityDefinition) definition.getSecurity();
            Element token = (Element) header.appendChild(document.createElementNS(WSSE_NAMESPACE, "wsse:Security"))
                    .appendChild(document.createElementNS(WSSE_NAMESPACE, "wsse:UsernameToken"));
            token.appendChild(document.createElementNS(WSSE_NAMESPACE, "wsse:Username")).setTextContent(security.getUsername());
            token.appendChild(document.createElementNS(WSSE_NAMESPACE, "wsse:Password")).setTextContent(security.getPassword());
        }
        append(body, definition.getRequestMapper(), row);

        // A missing action is sent as an empty one.
        String soapAction = definition.getSoapAction() == null ? "" : definition.getSoapAction();
        ContentType contentType = ContentType.create(version.getContentType(), StandardCharsets.UTF_8);
        Request request = Request.Post(definition.getUrl());
        // SOAP 1.1 sends the action in a quoted SOAPAction header, e.g. urn:get becomes "urn:get";
        // SOAP 1.2 carries it as the action parameter of the content type.
        if (version == SoapVersion.SOAP_11) {
            request.addHeader("SOAPAction", "\"" + soapAction + "\"");
        } else {
            contentType = contentType.withParameters(new BasicNameValuePair("action", soapAction));
        }
        request.bodyString(toString(document), contentType);
        HttpResponse response = execute(request, definition).returnResponse();
        // The response's declared charset is used when present; otherwise UTF-8.
        String text = EntityUtils.toString(response.getEntity(), StandardCharsets.UTF_8);

        Element responseBody;
        try {
            // If the reply is not an envelope with a Body, e.g. an HTML error page, the HTTP
            // status is checked first. An error status is then reported instead of the parse
            // failure, and the parse failure is rethrown only on a success status.
            Element responseEnvelope = parse(text).getDocumentElement();
            responseBody = XmlObjectDataNodeBuilder.elements(responseEnvelope, soapNamespace, "Body").get(0);
        } catch (Exception e) {
            checkStatus(response, text);
            throw e;
        }
        // Faults are checked before the status because a fault usually arrives with status 500, so
        // its reason is reported rather than the bare HTTP code.
        List<Element> faults = XmlObjectDataNodeBuilder.elements(responseBody, soapNamespace, "Fault");
        if (!faults.isEmpty()) {
            // SOAP 1.1 keeps the reason in faultstring and 1.2 in Reason/Text; the first such
            // element in any namespace is read.
            String reason = faults.get(0).getElementsByTagNameNS("*", version == SoapVersion.SOAP_11 ? "faultstring" : "Text")
                    .item(0).getTextContent();
            throw new ExternalWSRuntimeException("SOAP fault: " + reason, ERROR_KEY_INVOCATION);
        }
        checkStatus(response, text);
        // The Body element itself is returned, and XmlDataNodeParser's builders look among its
        // children.
        return responseBody;
    }

    /**
     * Calls the resource with the row's path, query and header parameters, and the request
     * mapper's body for the methods that send one. Gives the response read as its parser reads.
     */
    private Object callRest(RestWebServiceInvokerDefinition definition, DataMap row, DataNodeParser parser) throws Exception {
        String resource = definition.getResource();
        for (Parameter parameter : definition.getPathParameters()) {
            // Example: resource /users/{id} with id "a b" becomes /users/a+b, since URLEncoder
            // uses form encoding; a null value becomes the text null.
            resource = resource.replace("{" + parameter.getName() + "}",
                    URLEncoder.encode(String.valueOf(row.get(parameter.getName())), StandardCharsets.UTF_8));
        }
        // The base URL and resource are joined as they stand, so the slash between them must be in
        // one of the two.
        URIBuilder uri = new URIBuilder(definition.getUrl() + resource);
        for (Parameter parameter : definition.getQueryParameters()) {
            // Null query values are skipped; the others are added in definition order and encoded
            // by URIBuilder.
            if (row.get(parameter.getName()) != null) {
                uri.addParameter(parameter.getName(), String.valueOf(row.get(parameter.getName())));
            }
        }
        Request request;
        switch (definition.getMethod()) {
            case POST: request = Request.Post(uri.build()); break;
            case PUT: request = Request.Put(uri.build()); break;
            case PATCH: request = Request.Patch(uri.build()); break;
            case DELETE: request = Request.Delete(uri.build()); break;
            case HEAD: request = Request.Head(uri.build()); break;
            case OPTIONS: request = Request.Options(uri.build()); break;
            // GET also covers any other method value.
            default: request = Request.Get(uri.build());
        }
        for (Parameter parameter : definition.getHeaders()) {
            if (row.get(parameter.getName()) != null) {
                request.addHeader(parameter.getName(), String.valueOf(row.get(parameter.getName())));
            }
        }
        // A body is built whenever the definition has a request mapper, whatever the method.
        Object body = map(definition.getRequestMapper(), row);
        if (body != null) {
            // Example: with no media type, a DOM result is sent as application/xml and anything
            // else as application/json.
            String mediaType = definition.getMediaType() != null ? definition.getMediaType()
                    : body instanceof Node ? "application/xml" : "application/json";
            // A DOM node is serialized by the transformer; other results use toString, which gives
            // a Jackson tree's JSON text.
            request.bodyString(body instanceof Node ? toString((Node) body) : body.toString(), ContentType.parse(mediaType));
        }
        HttpResponse response = execute(request, definition).returnResponse();
        // A response without an entity, such as a HEAD reply, gives empty text.
        String text = response.getEntity() == null ? "" : EntityUtils.toString(response.getEntity(), StandardCharsets.UTF_8);
        // The status is checked before parsing, so an error body is never handed to the parser.
        checkStatus(response, text);

        // The response form follows the parser's class: a Document for XML, a tree for JSON, and
        // the raw text for any other parser.
        if (parser instanceof XmlDataNodeParser) {
            return parse(text);
        }
        return parser instanceof JsonDataNodeParser ? objectMapper.readTree(text) : text;
    }

    private void append(Element parent, Mapper mapper, DataMap row) throws ExternalWSRuntimeException {
        // The mapper's result must be a DOM node; without a mapper nothing is appended.
        Node mapped = (Node) map(mapper, row);
        if (mapped != null) {
            // importNode deep-copies the node into the envelope's document, since DOM refuses to
            // append a node owned by another document.
            parent.appendChild(parent.getOwnerDocument().importNode(mapped, true));
        }
    }

    /**
     * The request body (or headers) that a mapper writes for an input row, null without a mapper.
     */
    @SuppressWarnings("unchecked")
    private Object map(Mapper mapper, DataMap row) throws ExternalWSRuntimeException {
        // The input parser is built for this mapper, so the row becomes the data node that the
        // mapper's builders expect.
        return mapper == null ? null : mapper.map(inputParserFactory.create(mapper).parse(row));
    }

    private org.apache.http.client.fluent.Response execute(Request request, WebServiceInvokerDefinition definition) throws Exception {
        // Only plain Basic authentication sets the header here; WS-Security credentials travel in
        // the SOAP envelope instead.
        if (definition.getSecurity() instanceof BasicAuthenticationSecurityDefinition
                && !(definition.getSecurity() instanceof WSSecurityDefinition)) {
            BasicAuthenticationSecurityDefinition security = (BasicAuthenticationSecurityDefinition) definition.getSecurity();
            String credentials = security.getUsername() + ":" + security.getPassword();
            // Example: user u and password p give u:p, sent as Basic dTpw.
            request.addHeader("Authorization", "Basic " + Base64.getEncoder().encodeToString(credentials.getBytes(StandardCharsets.UTF_8)));
        }
        return request.execute();
    }

    private static void checkStatus(HttpResponse response, String text) throws ExternalWSRuntimeException {
        // Any status of 400 or above is an error, and its message carries the code and the
        // response text.
        if (response.getStatusLine().getStatusCode() >= 400) {
            throw new ExternalWSRuntimeException("HTTP " + response.getStatusLine().getStatusCode() + ": " + text,
                    ERROR_KEY_INVOCATION);
        }
    }

    private static Document parse(String text) throws Exception {
        // Namespace-aware parsing fills getLocalName and getNamespaceURI, which elements() needs
        // to match.
        return DocumentBuilderFactory.newDefaultNSInstance().newDocumentBuilder().parse(new InputSource(new StringReader(text)));
    }

    private static String toString(Node node) throws Exception {
        StringWriter writer = new StringWriter();
        // The identity transformer writes the node as text, with an XML declaration by default.
        TransformerFactory.newInstance().newTransformer().transform(new DOMSource(node), new StreamResult(writer));
        return writer.toString();
    }
}
