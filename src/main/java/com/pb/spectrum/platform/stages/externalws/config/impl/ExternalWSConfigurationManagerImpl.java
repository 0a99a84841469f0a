/*
 * Stores web service invoker definitions under their names and keeps two other systems in step
 * with the stored set: the product security manager, which holds one controlled entity per name,
 * and the product event manager, which gets synchronous register and unregister events. A register
 * event goes out when an enabled definition is created or updated. An unregister event goes out
 * when a previously enabled definition is updated, and on every delete. start must run before
 * anything else, since it registers the entity type, the controlled entity type and the Jackson
 * mix-ins that importDefinition relies on. Write methods carry transaction, permission and audit
 * annotations, and importDefinition reaches create and update through the injected self reference.
 */
package com.pb.spectrum.platform.stages.externalws.config.impl;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.pb.spectrum.api.audit.log.Audit;
import com.pb.spectrum.api.audit.log.AuditLogger;
import com.pb.spectrum.api.event.ProductEventException;
import com.pb.spectrum.api.event.ProductEventManager;
import com.pb.spectrum.api.persistence.EntityManager;
import com.pb.spectrum.api.persistence.Query;
import com.pb.spectrum.api.persistence.query.Select;
import com.pb.spectrum.api.persistence.query.StatementBuilder;
import com.pb.spectrum.api.security.ProductSecurityManager;
import com.pb.spectrum.api.security.ProductSecurityPermission;
import com.pb.spectrum.platform.stages.externalws.api.BasicAuthenticationSecurityDefinition;
import com.pb.spectrum.platform.stages.externalws.api.NullSecurityDefinition;
import com.pb.spectrum.platform.stages.externalws.api.RestWebServiceInvokerDefinition;
import com.pb.spectrum.platform.stages.externalws.api.SecurityDefinition;
import com.pb.spectrum.platform.stages.externalws.api.SoapWebServiceInvokerDefinition;
import com.pb.spectrum.platform.stages.externalws.api.WSSecurityDefinition;
import com.pb.spectrum.platform.stages.externalws.api.WebServiceInvokerDefinition;
import com.pb.spectrum.platform.stages.externalws.api.WebServiceInvokerDescriptor;
import com.pb.spectrum.platform.stages.externalws.api.config.DuplicateExternalWSConfigurationException;
import com.pb.spectrum.platform.stages.externalws.api.config.ExternalWSConfigurationException;
import com.pb.spectrum.platform.stages.externalws.api.marshal.BasicAuthenticationSecurityDefinitionMixin;
import com.pb.spectrum.platform.stages.externalws.api.marshal.NullSecurityDefinitionMixin;
import com.pb.spectrum.platform.stages.externalws.api.marshal.RestWebServiceInvokerDefinitionMixin;
import com.pb.spectrum.platform.stages.externalws.api.marshal.SecurityDefinitionMixin;
import com.pb.spectrum.platform.stages.externalws.api.marshal.SoapWebServiceInvokerDefinitionMixin;
import com.pb.spectrum.platform.stages.externalws.api.marshal.WSSecurityDefinitionMixin;
import com.pb.spectrum.platform.stages.externalws.api.marshal.WebServiceInvokerDefinitionMixin;
import com.pb.spectrum.platform.stages.externalws.config.ExternalWSConfigurationManager;
import com.pb.spectrum.platform.stages.externalws.config.impl.event.ExternalWSRegisterEvent;
import com.pb.spectrum.platform.stages.externalws.config.impl.event.ExternalWSUnregisterEvent;
import com.pb.spectrum.platform.stages.externalws.mapping.FieldMap;
import com.pb.spectrum.platform.stages.externalws.mapping.mapper.marshal.FieldMapMixin;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.security.access.prepost.PostFilter;
import org.springframework.security.access.prepost.PreAuthorize;
import org.springframework.transaction.annotation.Transactional;

public class ExternalWSConfigurationManagerImpl implements ExternalWSConfigurationManager {
    private static final Logger logger = LoggerFactory.getLogger(ExternalWSConfigurationManagerImpl.class);

    /**
     * Message key used only when importDefinition hits a JSON syntax error; MESSAGE and NAME below
     * are the parameter-map keys placed in thrown configuration exceptions.
     */
    public static final String ERROR_KEY_INVALID_DEFINITION = "pb.external.webservices.errors.invalidDefinition";
    public static final String MESSAGE = "message";
    public static final String NAME = "name";

    private ObjectMapper objectMapper;
    private EntityManager entityManager;
    private ProductSecurityManager productSecurityManager;
    private ProductEventManager productEventManager;
    /**
     * Used only by importDefinition; if it is never set, importDefinition fails with a
     * NullPointerException after parsing.
     */
    private ExternalWSConfigurationManager self;

    public void setObjectMapper(ObjectMapper objectMapper) {
        this.objectMapper = objectMapper;
    }

    public void setEntityManager(EntityManager entityManager) {
        this.entityManager = entityManager;
    }

    public void setProductSecurityManager(ProductSecurityManager productSecurityManager) {
        this.productSecurityManager = productSecurityManager;
    }

    public void setProductEventManager(ProductEventManager productEventManager) {
        this.productEventManager = productEventManager;
    }

    public void setSelf(ExternalWSConfigurationManager self) {
        this.self = self;
    }

    /**
     * The controlled entity type string registered here must match the one in every hasPermission
     * expression and in the create/delete controlled entity calls, or permission checks and
     * cleanup will target a different type.
     */
    public void start() {
        // persistent entities
        entityManager.registerEntity(PersistentWebServiceInvokerDefinition.class);

        // product security
        productSecurityManager.registerControlledEntityType("External Web Services.Connection",
                new ProductSecurityPermission[] {
                        ProductSecurityPermission.CREATE,
                        ProductSecurityPermission.DELETE,
                        ProductSecurityPermission.READ,
                        ProductSecurityPermission.WRITE });

        // Mix-ins attach Jackson annotations to these API types without touching their classes;
        // objectMapper.readValue in importDefinition depends on them to map JSON onto definitions,
        // security definitions and field maps.
        objectMapper.addMixIn(WebServiceInvokerDefinition.class, WebServiceInvokerDefinitionMixin.class);
        objectMapper.addMixIn(SoapWebServiceInvokerDefinition.class, SoapWebServiceInvokerDefinitionMixin.class);
        objectMapper.addMixIn(RestWebServiceInvokerDefinition.class, RestWebServiceInvokerDefinitionMixin.class);
        objectMapper.addMixIn(SecurityDefinition.class, SecurityDefinitionMixin.class);
        objectMapper.addMixIn(NullSecurityDefinition.class, NullSecurityDefinitionMixin.class);
        objectMapper.addMixIn(BasicAuthenticationSecurityDefinition.class, BasicAuthenticationSecurityDefinitionMixin.class);
        objectMapper.addMixIn(WSSecurityDefinition.class, WSSecurityDefinitionMixin.class);
        objectMapper.addMixIn(FieldMap.class, FieldMapMixin.class);

        logger.info("Started");
    }

    public void stop() {
        logger.info("Stopped");
    }

    @Override
    @PostFilter("hasPermission(filterObject.name, 'External Web Services.Connection', 'READ')")
    public List<WebServiceInvokerDescriptor> list() throws ExternalWSConfigurationException {
        // Selects every stored definition with no condition and reduces each to a descriptor of
        // name, url, type and enabled flag; the PostFilter then drops entries whose name the
        // caller cannot READ, so the result can be shorter than the stored count.
        Select select = entityManager.createStatementBuilder().select(PersistentWebServiceInvokerDefinition.class);
        Query<PersistentWebServiceInvokerDefinition> query = entityManager.createQuery(select);

        return query.execute().asList().stream().map(definition -> new WebServiceInvokerDescriptor(definition.getName(), definition.getUrl(), definition.getType(), definition.isEnabled())).collect(Collectors.toList());
    }

    /**
     * Unlike list, this restricts the query to enabled rows and returns the full definitions; the
     * same READ post-filter applies per name.
     */
    @PostFilter("hasPermission(filterObject.name, 'External Web Services.Connection', 'READ')")
    public List<WebServiceInvokerDefinition> listEnabledDefinitions() throws ExternalWSConfigurationException {
        Select select = entityManager.createStatementBuilder().select(PersistentWebServiceInvokerDefinition.class).where(StatementBuilder.and(StatementBuilder.eq("enabled", true)));
        Query<PersistentWebServiceInvokerDefinition> query = entityManager.createQuery(select);

        return query.execute().asList().stream().map(PersistentWebServiceInvokerDefinition::getDefinition).collect(Collectors.toList());
    }


    @Override
    // Requires READ on the External Web Service Name
    @PreAuthorize("hasPermission(#name, 'External Web Services.Connection', 'READ')")
    public WebServiceInvokerDefinition get(String name) throws ExternalWSConfigurationException {
        // Looks the name up as the entity key; an unknown name yields null rather than an
        // exception.
        PersistentWebServiceInvokerDefinition definition = entityManager.find(PersistentWebServiceInvokerDefinition.class, name);
        return definition != null ? definition.getDefinition() : null;
    }

    @Override
    @Transactional
    // Requires CREATE on the External Web Service Name
    @PreAuthorize("hasPermission(#invokerDefinition.name, 'External Web Services.Connection', 'CREATE')")
    @Audit(
            module = "External Web Services",
            level = AuditLogger.Level.INFO,
            event = "Create",
            exceptionConvertsToError = true,
            objectId = "#invokerDefinition.name",
            objectType = "External Web Service",
            tags = { "Configuration", "External Web Service" },
            message = "Create External Web Service Entity"
    )
    public void create(WebServiceInvokerDefinition invokerDefinition) throws ExternalWSConfigurationException {
        // Asserts only run with assertions enabled; otherwise a null argument fails with a
        // NullPointerException at getName below.
        assert invokerDefinition != null : "invokerDefinition cannot be null";

        // The duplicate check runs before anything is persisted or dispatched, so an existing name
        // leaves storage, listeners and security entities untouched.
        if(entityManager.find(PersistentWebServiceInvokerDefinition.class, invokerDefinition.getName()) != null) {
            throw new DuplicateExternalWSConfigurationException(invokerDefinition.getName(), "WebServiceInvokerDefinition already exists");
        }

        try {
            // Create the persistent definition wrapper
            PersistentWebServiceInvokerDefinition persistentDefinition = new PersistentWebServiceInvokerDefinition(invokerDefinition);
            entityManager.persist(persistentDefinition);

            // Disabled definitions are stored but not announced. The second event argument is
            // false here and true in update.
            if (invokerDefinition.isEnabled()) {
                productEventManager.dispatchSynch(new ExternalWSRegisterEvent(invokerDefinition, false));
            }

            // The controlled entity is created only after persist and dispatch succeed; if the
            // event dispatch throws, control jumps to the catch and this line is skipped.
            productSecurityManager.createControlledEntity("External Web Services.Connection", invokerDefinition.getName());

        } catch (ProductEventException e) {
            // Event failures are rethrown as a configuration exception carrying the persistence
            // message key and the cause's message.
            throw new ExternalWSConfigurationException(e, "pb.external.webservices.server.webservicePersistenceException", Collections.singletonMap(MESSAGE, e.getMessage()));
        }
    }

    @Override
    @Transactional
    // Requires WRITE on the External Web Service Name
    @PreAuthorize("hasPermission(#invokerDefinition.name, 'External Web Services.Connection', 'WRITE')")
    @Audit(
            module = "External Web Services",
            level = AuditLogger.Level.INFO,
            event = "Update",
            exceptionConvertsToError = true,
            objectId = "#invokerDefinition.name",
            objectType = "External Web Service",
            tags = { "Configuration", "External Web Service" },
            message = "Update External Web Service Entity"
    )
    public void update(WebServiceInvokerDefinition invokerDefinition) throws ExternalWSConfigurationException {
        assert invokerDefinition != null : "invokerDefinition cannot be null";

        try {
            // Loads the stored version to learn whether it was enabled; an unknown name throws
            // with the name as parameter, so update never creates a new definition.
            WebServiceInvokerDefinition existingDefinition = get(invokerDefinition.getName());
            if (existingDefinition == null) {
                throw new ExternalWSConfigurationException("Unable to load external web service definition: " + invokerDefinition.getName(), "pb.external.webservices.server.unableToLoadDefinition", Collections.singletonMap(NAME, invokerDefinition.getName()));
            }

            // Unregister-old then register-new keeps listeners matched to the stored state:
            // enabled to disabled sends only unregister, disabled to enabled only register, and
            // enabled to enabled sends both in that order.
            if (existingDefinition.isEnabled()) {
                productEventManager.dispatchSynch(new ExternalWSUnregisterEvent(existingDefinition.getName()));
            }

            // Create the persistent definition wrapper
            PersistentWebServiceInvokerDefinition persistentDefinition = new PersistentWebServiceInvokerDefinition(invokerDefinition);
            // A fresh wrapper built from the incoming definition is persisted rather than
            // modifying the stored entity.
            entityManager.persist(persistentDefinition);

            if (invokerDefinition.isEnabled()) {
                productEventManager.dispatchSynch(new ExternalWSRegisterEvent(invokerDefinition, true));
            }

        } catch (ProductEventException e) {
            throw new ExternalWSConfigurationException(e, "pb.external.webservices.server.webservicePersistenceException", Collections.singletonMap(MESSAGE, e.getMessage()));
        }
    }

    @Override
    @Transactional
    // Requires DELETE on the External Web Service Name
    @PreAuthorize("hasPermission(#name, 'External Web Services.Connection', 'DELETE')")
    @Audit(
            module = "External Web Services",
            level = AuditLogger.Level.INFO,
            event = "Delete",
            exceptionConvertsToError = true,
            objectId = "#name",
            objectType = "External Web Service",
            tags = { "Configuration", "External Web Service" },
            message = "Delete External Web Service Entity"
    )
    public void delete(String name) throws ExternalWSConfigurationException {
        try {

            // No existence check is made: the unregister event is sent and the controlled entity
            // is deleted even when the definition was disabled.
            entityManager.remove(PersistentWebServiceInvokerDefinition.class, name);
            productEventManager.dispatchSynch(new ExternalWSUnregisterEvent(name));
            productSecurityManager.deleteControlledEntity("External Web Services.Connection", name);

        } catch (ProductEventException e) {
            Map<String, Serializable> params = new HashMap<>();
            params.put(NAME, name);
            params.put(MESSAGE, e.getMessage());
            // Both the name and the cause's message are passed to the delete-specific message key.
            throw new ExternalWSConfigurationException(e, "pb.external.webservices.server.webservicePersistenceDeleteException", params);
        }
    }

    @Override
    @Transactional
    // Requires WRITE on the External Web Service Name (there is no ENABLE)
    @PreAuthorize("hasPermission(#name, 'External Web Services.Connection', 'WRITE')")
    @Audit(
            module = "External Web Services",
            level = AuditLogger.Level.INFO,
            event = "Update",
            exceptionConvertsToError = true,
            objectId = "#name",
            objectType = "External Web Service",
            tags = { "Configuration", "External Web Service" },
            message = "Enable/Disable External Web Service Entity"
    )
    public void enable(String name, boolean enabled) throws ExternalWSConfigurationException {
        // An unknown name is silently ignored. Otherwise the flag is set on the loaded definition
        // and update is called on this instance, so update's unregister/register logic runs. For
        // example, disabling an enabled definition sends one unregister and no register.
        WebServiceInvokerDefinition definition = get(name);
        if (definition != null) {
            definition.setEnabled(enabled);
            update(definition);
        }
    }

    @Override
    @Transactional
    public WebServiceInvokerDefinition importDefinition(InputStream inputStream, boolean overwrite) throws ExternalWSConfigurationException {
        try {
            // JsonParseException is a subtype of IOException, so its catch must come first; syntax
            // errors get the invalid-definition key with the raw message, while other read
            // failures, such as mapping errors, fall to the unmarshal key.
            WebServiceInvokerDefinition definition = objectMapper.readValue(inputStream, WebServiceInvokerDefinition.class);
            WebServiceInvokerDefinition existingDefinition = get(definition.getName());

            // Through the bean, so that the permission checks and audit of create and update apply.
            if(existingDefinition != null && overwrite) {
                self.update(definition);
            } else {
                self.create(definition);
            }
            // Returns the parsed definition object that was passed to create or update.
            return definition;

        } catch(JsonParseException e) {
            throw new ExternalWSConfigurationException(e.getMessage(), ERROR_KEY_INVALID_DEFINITION);
        } catch (IOException e) {
            throw new ExternalWSConfigurationException(e, "pb.external.webservices.server.unableToUnmarshalJson", Collections.singletonMap(MESSAGE, e.getMessage()));
        }
    }

}
