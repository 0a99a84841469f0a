/*
 * Exposes JAX-RS resources under /webservices for external web-service invoker definitions:
 * listing, creating, updating, reading, deleting, enabling, importing and exporting them, plus
 * previewing a call and generating descriptors, stage interfaces, mappers and parsers from service
 * metadata. Each handler delegates to one of three injected collaborators and turns failures into
 * HTTP responses. The configuration manager handles stored definitions, the metadata manager
 * generates artifacts, and the runtime provider runs previews. In most handlers an
 * ExternalWSConfigurationException becomes a 500 carrying its own localized error info. Any other
 * throwable becomes a 500 with the unexpectedError key and the raw message under "error".
 */
package com.pb.spectrum.platform.stages.externalws.config.ws;

import com.g1.dcg.manager.Manager;
import com.g1.dcg.stage.metadata.StageInterface;
import com.pb.spectrum.api.LocalizedErrorInfo;
import com.pb.spectrum.api.security.ProductAclManager;
import com.pb.spectrum.api.security.ProductSecurityException;
import com.pb.spectrum.api.security.Securable;
import com.pb.spectrum.platform.stages.externalws.api.WebServiceInvokerDefinition;
import com.pb.spectrum.platform.stages.externalws.api.WebServiceInvokerDescriptor;
import com.pb.spectrum.platform.stages.externalws.api.config.DuplicateExternalWSConfigurationException;
import com.pb.spectrum.platform.stages.externalws.api.config.ExternalWSConfigurationException;
import com.pb.spectrum.platform.stages.externalws.api.runtime.ExternalWSPreview;
import com.pb.spectrum.platform.stages.externalws.api.runtime.ExternalWSRuntimeProvider;
import com.pb.spectrum.platform.stages.externalws.config.ExternalWSConfigurationManager;
import com.pb.spectrum.platform.stages.externalws.config.ExternalWSMetadataConfigurationManager;
import com.pb.spectrum.platform.stages.externalws.config.descriptor.Descriptor;
import com.pb.spectrum.platform.stages.externalws.config.impl.generator.SchemaDescriptor;
import com.pb.spectrum.platform.stages.externalws.mapping.mapper.Mapper;
import com.pb.spectrum.platform.stages.externalws.mapping.node.DataNodeParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.apache.commons.io.IOUtils;
import org.apache.http.client.fluent.Request;

@Path("/webservices")
@Manager
public class ExternalWSConfigurationJAXRSService {

    /**
     * Backs the stored-definition endpoints (list, create, update, get, delete, enable, import).
     * The metadata manager below serves descriptor, stage-interface, mapper and parser generation,
     * and also builds the stage interface for preview.
     */
    private ExternalWSConfigurationManager externalWSConfigurationManager;
    private ExternalWSMetadataConfigurationManager externalWSMetadataConfigurationManager;
    private ExternalWSRuntimeProvider externalWSRuntimeProvider;
    /**
     * Used only by setPermissions, to attach ACL permissions to the definitions returned by list.
     */
    private ProductAclManager productAclManager;


    /**
     * Setter injection; no handler null-checks the collaborators, so all four setters must run
     * before any request is served.
     */
    public void setExternalWSConfigurationManager(ExternalWSConfigurationManager externalWSConfigurationManager) {
        this.externalWSConfigurationManager = externalWSConfigurationManager;
    }

    public void setExternalWSMetadataConfigurationManager(
            ExternalWSMetadataConfigurationManager externalWSMetadataConfigurationManager) {
        this.externalWSMetadataConfigurationManager = externalWSMetadataConfigurationManager;
    }

    public void setExternalWSRuntimeProvider(ExternalWSRuntimeProvider externalWSRuntimeProvider) {
        this.externalWSRuntimeProvider = externalWSRuntimeProvider;
    }

    public void setProductAclManager(ProductAclManager productAclManager) {
        this.productAclManager = productAclManager;
    }

    /**
     * Returns every definition from the configuration manager after setPermissions has processed
     * each one. A failure in either step goes through the same handlers, so the client gets a 500
     * rather than a partial list.
     */
    @Path("/external")
    @GET
    @Produces(MediaType.APPLICATION_JSON)
    public List<WebServiceInvokerDescriptor> list() {
        try {
            List<WebServiceInvokerDescriptor> result = externalWSConfigurationManager.list();
            setPermissions(result);
            return result;
        }
        catch (ExternalWSConfigurationException e) {
            // Configuration failures send their own LocalizedErrorInfo as the response entity, so
            // the client sees the manager's localized key and parameters.
            throw new WebApplicationException(e, Response.status(Response.Status.INTERNAL_SERVER_ERROR).entity(e.getLocalizedErrorInfo()).build());
        }
        catch (Throwable t) {
            // Any other failure is wrapped with the generic unexpectedError key and the raw
            // message under "error". When getMessage() returns null, both the message and that
            // parameter are null.
            LocalizedErrorInfo localized = new LocalizedErrorInfo(t.getMessage(), "pb.server.error.unexpectedError", Collections.singletonMap("error", t.getMessage()));
            throw new WebApplicationException(t, Response.status(Response.Status.INTERNAL_SERVER_ERROR).entity(localized).build());
        }
    }

    /**
     * PUT on the collection stores a new definition. Only the two generic handlers exist here, so
     * anything the manager rejects surfaces as a 500 rather than a 400 or 409.
     */
    @Path("/external")
    @PUT
    @Consumes(MediaType.APPLICATION_JSON)
    public Response createDefinition(WebServiceInvokerDefinition definition) {
        try {
            externalWSConfigurationManager.create(definition);
            return Response.ok().build();
        }
        catch (ExternalWSConfigurationException e) {
            throw new WebApplicationException(e, Response.status(Response.Status.INTERNAL_SERVER_ERROR).entity(e.getLocalizedErrorInfo()).build());
        }
        catch (Throwable t) {
            LocalizedErrorInfo localized = new LocalizedErrorInfo(t.getMessage(), "pb.server.error.unexpectedError", Collections.singletonMap("error", t.getMessage()));
            throw new WebApplicationException(t, Response.status(Response.Status.INTERNAL_SERVER_ERROR).entity(localized).build());
        }
    }

    /**
     * POST to a named definition replaces it. It returns 404 when nothing is stored under the path
     * name, or when the body's name differs from that name. For example, POST /external/foo with a
     * body named bar gives 404 even if foo exists, so a definition cannot be renamed here.
     */
    @Path("/external/{name}")
    @POST
    @Consumes(MediaType.APPLICATION_JSON)
    public Response updateDefinition(@PathParam("name") String name, WebServiceInvokerDefinition definition) {
        try {
            // The || short-circuits: when get returns null, the body's name is never read. A
            // configuration exception thrown by get itself still ends as a 500.
            if (null == externalWSConfigurationManager.get(name) || !name.equals(definition.getName()))
                return Response.status(Response.Status.NOT_FOUND).build();

            externalWSConfigurationManager.update(definition);
            return Response.ok().build();
        }
        catch (ExternalWSConfigurationException e) {
            throw new WebApplicationException(e, Response.status(Response.Status.INTERNAL_SERVER_ERROR).entity(e.getLocalizedErrorInfo()).build());
        }
        catch (Throwable t) {
            LocalizedErrorInfo localized = new LocalizedErrorInfo(t.getMessage(), "pb.server.error.unexpectedError", Collections.singletonMap("error", t.getMessage()));
            throw new WebApplicationException(t, Response.status(Response.Status.INTERNAL_SERVER_ERROR).entity(localized).build());
        }
    }

    /**
     * Reads one definition; a null from the manager is answered with 404 and no entity.
     */
    @Path("/external/{name}")
    @GET
    @Produces(MediaType.APPLICATION_JSON)
    public WebServiceInvokerDefinition getDefinition(@PathParam("name") String name) {
        try {
            WebServiceInvokerDefinition result = externalWSConfigurationManager.get(name);
            if (result == null) {
                // Thrown inside the try; without the dedicated rethrow below, the Throwable
                // handler would wrap it into a 500 with the unexpectedError key.
                throw new WebApplicationException(Response.Status.NOT_FOUND);
            }
            return result;
        }
        catch (ExternalWSConfigurationException e) {
            throw new WebApplicationException(e, Response.status(Response.Status.INTERNAL_SERVER_ERROR).entity(e.getLocalizedErrorInfo()).build());
        }
        catch (WebApplicationException e) {
            // keep the 404 for an unknown name
            throw e;
        }
        catch (Throwable t) {
            LocalizedErrorInfo localized = new LocalizedErrorInfo(t.getMessage(), "pb.server.error.unexpectedError", Collections.singletonMap("error", t.getMessage()));
            throw new WebApplicationException(t, Response.status(Response.Status.INTERNAL_SERVER_ERROR).entity(localized).build());
        }
    }

    /**
     * Unlike update and get, this makes no existence check, so an unknown name yields 200 unless
     * the manager itself throws.
     */
    @Path("/external/{name}")
    @DELETE
    public Response deleteDefinition(@PathParam("name") String name) {
        try {
            externalWSConfigurationManager.delete(name);

            return Response.ok().build();
        }
        catch (ExternalWSConfigurationException e) {
            throw new WebApplicationException(e, Response.status(Response.Status.INTERNAL_SERVER_ERROR).entity(e.getLocalizedErrorInfo()).build());
        }
        catch (Throwable t) {
            LocalizedErrorInfo localized = new LocalizedErrorInfo(t.getMessage(), "pb.server.error.unexpectedError", Collections.singletonMap("error", t.getMessage()));
            throw new WebApplicationException(t, Response.status(Response.Status.INTERNAL_SERVER_ERROR).entity(localized).build());
        }
    }

    /**
     * The new flag is taken from the request body, not from the path or the query string, and
     * applied to the named definition.
     */
    @Path("/external/{name}/enable")
    @PUT
    public Response enableDefinition(@PathParam("name") String name, boolean enabled) {
        try {
            externalWSConfigurationManager.enable(name, enabled);
            return Response.ok().build();
        }
        catch (ExternalWSConfigurationException e) {
            throw new WebApplicationException(e, Response.status(Response.Status.INTERNAL_SERVER_ERROR).entity(e.getLocalizedErrorInfo()).build());
        }
        catch (Throwable t) {
            LocalizedErrorInfo localized = new LocalizedErrorInfo(t.getMessage(), "pb.server.error.unexpectedError", Collections.singletonMap("error", t.getMessage()));
            throw new WebApplicationException(t, Response.status(Response.Status.INTERNAL_SERVER_ERROR).entity(localized).build());
        }
    }

    /**
     * Builds a stage interface from the definition carried in the preview request, then passes
     * both to the runtime provider. The provider returns the result as a list of string-keyed
     * maps. Only the generic handler is present, so even a configuration exception is reported
     * with the unexpectedError key instead of its own localized info.
     */
    @POST
    @Path("/external/preview")
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    public List<Map<String, Object>> preview(ExternalWSPreview preview) {
        try {
            StageInterface stageInterface = externalWSMetadataConfigurationManager.generateStageInterface(preview.getDefinition());
            return externalWSRuntimeProvider.preview(preview, stageInterface);
        }
        catch (Throwable t) {
            LocalizedErrorInfo localized = new LocalizedErrorInfo(t.getMessage(), "pb.server.error.unexpectedError", Collections.singletonMap("error", t.getMessage()));
            throw new WebApplicationException(t, Response.status(Response.Status.INTERNAL_SERVER_ERROR).entity(localized).build());
        }
    }

    /**
     * Delegates to getDefinition, so it inherits the same 404 for an unknown name and the same 500
     * mapping for failures.
     */
    @GET
    @Path("/export/{name}")
    @Produces(MediaType.APPLICATION_JSON)
    public WebServiceInvokerDefinition exportDefinition(@PathParam("name") String name) {
        return getDefinition(name);
    }

    /**
     * Passes the raw octet-stream body to the manager, with overwrite taken from the path, as in
     * /import/true. A duplicate is answered with 409 and no entity instead of an error body.
     */
    @POST
    @Path("/import/{overwrite}")
    @Consumes(MediaType.APPLICATION_OCTET_STREAM)
    public Response importDefinition(InputStream attachmentInputStream, @PathParam("overwrite") boolean overwrite) {
        try {
            externalWSConfigurationManager.importDefinition(attachmentInputStream, overwrite);
            return Response.ok().build();
        }
        catch (DuplicateExternalWSConfigurationException e) {
            // This handler sits ahead of the broader ones, so a duplicate is reported as Conflict
            // rather than 500.
            return Response.status(Response.Status.CONFLICT).build();
        }
        catch (ExternalWSConfigurationException e) {
            throw new WebApplicationException(e, Response.status(Response.Status.INTERNAL_SERVER_ERROR).entity(e.getLocalizedErrorInfo()).build());
        }
        catch (Throwable t) {
            LocalizedErrorInfo localized = new LocalizedErrorInfo(t.getMessage(), "pb.server.error.unexpectedError", Collections.singletonMap("error", t.getMessage()));
            throw new WebApplicationException(t, Response.status(Response.Status.INTERNAL_SERVER_ERROR).entity(localized).build());
        }
    }

    /**
     * Fetches a service description from url using Apache HttpClient's fluent API and reads it as
     * text. It then returns the descriptor generated from that text together with the text itself.
     * A null url throws inside the try and so ends as a 500.
     */
    @GET
    @Path("/metadata/descriptor")
    @Produces(MediaType.APPLICATION_JSON)
    public ContentDescriptor readDescriptor(@QueryParam("url") URL url, @QueryParam("username") String username, @QueryParam("password") String password) throws IOException {
        InputStream inputStream = null;
        try {
            // Basic credentials are username:password in Base64; for example, u and p give u:p,
            // which encodes to dTpw. getBytes() here uses the platform default charset.
            byte[] encoded = Base64.getEncoder().encode((username + ":" + password).getBytes());

            // A null or empty username sends no Authorization header at all, whatever password
            // holds.
            if (username == null || username.isEmpty()) {
                // returnContent() buffers the body and throws for a non-success status, so an HTTP
                // error from the remote server ends in the generic 500 handler.
                inputStream = Request.Get(url.toURI()).execute().returnContent().asStream();
            }
            else {
                inputStream = Request.Get(url.toURI()).addHeader("Authorization", "Basic " + new String(encoded)).execute().returnContent().asStream();
            }

            StringWriter writer = new StringWriter();
            // The bytes are decoded as UTF-8 regardless of any charset the remote response
            // declares.
            IOUtils.copy(inputStream, writer, StandardCharsets.UTF_8);

            String contents = writer.toString();
            Descriptor descriptor = externalWSMetadataConfigurationManager.generateDescriptor(contents);

            return new ContentDescriptor(descriptor, contents);
        }
        catch (ExternalWSConfigurationException e) {
            throw new WebApplicationException(e, Response.status(Response.Status.INTERNAL_SERVER_ERROR).entity(e.getLocalizedErrorInfo()).build());
        }
        catch (Throwable t) {
            LocalizedErrorInfo localized = new LocalizedErrorInfo(t.getMessage(), "pb.server.error.unexpectedError", Collections.singletonMap("error", t.getMessage()));
            throw new WebApplicationException(t, Response.status(Response.Status.INTERNAL_SERVER_ERROR).entity(localized).build());
        }
        finally {
            // Runs on every path to release the stream. An IOException from close replaces
            // whatever result or exception was in flight, which is why the method declares
            // IOException.
            if (inputStream != null) {
                inputStream.close();
            }
        }
    }

    /**
     * Same descriptor generation as the GET variant, but the document text arrives as the request
     * body instead of being fetched from a URL.
     */
    @POST
    @Path("/metadata/descriptor")
    @Consumes(MediaType.APPLICATION_OCTET_STREAM)
    @Produces(MediaType.APPLICATION_JSON)
    public ContentDescriptor readDescriptor(String contents) {
        try {
            Descriptor descriptor = externalWSMetadataConfigurationManager.generateDescriptor(contents);

            return new ContentDescriptor(descriptor, contents);
        }
        catch (ExternalWSConfigurationException e) {
            throw new WebApplicationException(e, Response.status(Response.Status.INTERNAL_SERVER_ERROR).entity(e.getLocalizedErrorInfo()).build());
        }
        catch (Throwable t) {
            LocalizedErrorInfo localized = new LocalizedErrorInfo(t.getMessage(), "pb.server.error.unexpectedError", Collections.singletonMap("error", t.getMessage()));
            throw new WebApplicationException(t, Response.status(Response.Status.INTERNAL_SERVER_ERROR).entity(localized).build());
        }
    }

    /**
     * Generates a stage interface directly from a posted definition without storing it; preview
     * makes the same call before running.
     */
    @POST
    @Path("/metadata/stageInterface")
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    public StageInterface createStageInterface(WebServiceInvokerDefinition definition) {
        try {
            return externalWSMetadataConfigurationManager.generateStageInterface(definition);
        }
        catch (ExternalWSConfigurationException e) {
            throw new WebApplicationException(e, Response.status(Response.Status.INTERNAL_SERVER_ERROR).entity(e.getLocalizedErrorInfo()).build());
        }
        catch (Throwable t) {
            LocalizedErrorInfo localized = new LocalizedErrorInfo(t.getMessage(), "pb.server.error.unexpectedError", Collections.singletonMap("error", t.getMessage()));
            throw new WebApplicationException(t, Response.status(Response.Status.INTERNAL_SERVER_ERROR).entity(localized).build());
        }
    }

    /**
     * The single posted schema is wrapped in a one-element list because generateMappersFromSchema
     * accepts a list of schemas; only one schema can be sent per request here.
     */
    @POST
    @Path("/metadata/mappers/schema")
    @Consumes(MediaType.APPLICATION_OCTET_STREAM)
    @Produces(MediaType.APPLICATION_JSON)
    public SchemaDescriptor<Mapper> createMappers(String contents) {
        try {
            return externalWSMetadataConfigurationManager.generateMappersFromSchema(Collections.singletonList(contents));
        }
        catch (ExternalWSConfigurationException e) {
            throw new WebApplicationException(e, Response.status(Response.Status.INTERNAL_SERVER_ERROR).entity(e.getLocalizedErrorInfo()).build());
        }
        catch (Throwable t) {
            LocalizedErrorInfo localized = new LocalizedErrorInfo(t.getMessage(), "pb.server.error.unexpectedError", Collections.singletonMap("error", t.getMessage()));
            throw new WebApplicationException(t, Response.status(Response.Status.INTERNAL_SERVER_ERROR).entity(localized).build());
        }
    }

    /**
     * Same one-element wrapping as createMappers, but it produces parsers instead of mappers.
     */
    @POST
    @Path("/metadata/parsers/schema")
    @Consumes(MediaType.APPLICATION_OCTET_STREAM)
    @Produces(MediaType.APPLICATION_JSON)
    public SchemaDescriptor<DataNodeParser> createParsers(String contents) {
        try {
            return externalWSMetadataConfigurationManager.generateParsersFromSchema(Collections.singletonList(contents));
        }
        catch (ExternalWSConfigurationException e) {
            throw new WebApplicationException(e, Response.status(Response.Status.INTERNAL_SERVER_ERROR).entity(e.getLocalizedErrorInfo()).build());
        }
        catch (Throwable t) {
            LocalizedErrorInfo localized = new LocalizedErrorInfo(t.getMessage(), "pb.server.error.unexpectedError", Collections.singletonMap("error", t.getMessage()));
            throw new WebApplicationException(t, Response.status(Response.Status.INTERNAL_SERVER_ERROR).entity(localized).build());
        }
    }

    /**
     * Derives mappers from a sample document instead of a schema; the sample is passed as a plain
     * string, not wrapped in a list.
     */
    @POST
    @Path("/metadata/mappers/sample")
    @Consumes(MediaType.APPLICATION_OCTET_STREAM)
    @Produces(MediaType.APPLICATION_JSON)
    public SchemaDescriptor<Mapper> createMappersFromSample(String contents) {
        try {
            return externalWSMetadataConfigurationManager.generateMappersFromSample(contents);
        }
        catch (ExternalWSConfigurationException e) {
            throw new WebApplicationException(e, Response.status(Response.Status.INTERNAL_SERVER_ERROR).entity(e.getLocalizedErrorInfo()).build());
        }
        catch (Throwable t) {
            LocalizedErrorInfo localized = new LocalizedErrorInfo(t.getMessage(), "pb.server.error.unexpectedError", Collections.singletonMap("error", t.getMessage()));
            throw new WebApplicationException(t, Response.status(Response.Status.INTERNAL_SERVER_ERROR).entity(localized).build());
        }
    }

    /**
     * Parser counterpart of createMappersFromSample, handing the sample string straight to the
     * metadata manager.
     */
    @POST
    @Path("/metadata/parsers/sample")
    @Consumes(MediaType.APPLICATION_OCTET_STREAM)
    @Produces(MediaType.APPLICATION_JSON)
    public SchemaDescriptor<DataNodeParser> createParsersFromSample(String contents) {
        try {
            return externalWSMetadataConfigurationManager.generateParsersFromSample(contents);
        }
        catch (ExternalWSConfigurationException e) {
            throw new WebApplicationException(e, Response.status(Response.Status.INTERNAL_SERVER_ERROR).entity(e.getLocalizedErrorInfo()).build());
        }
        catch (Throwable t) {
            LocalizedErrorInfo localized = new LocalizedErrorInfo(t.getMessage(), "pb.server.error.unexpectedError", Collections.singletonMap("error", t.getMessage()));
            throw new WebApplicationException(t, Response.status(Response.Status.INTERNAL_SERVER_ERROR).entity(localized).build());
        }
    }

    /**
     * Sets permissions on each element in order. A ProductSecurityException stops the loop,
     * leaving earlier elements updated and later ones untouched, and list then answers with a 500.
     */
    private void setPermissions(List<? extends Securable> securables) throws ProductSecurityException {
        for (Securable securable : securables)
            productAclManager.setPermissions(securable);
    }

}
