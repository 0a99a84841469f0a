/*
 * Keeps web-service invoker definitions under their names. list returns
 * WebServiceInvokerDescriptor summaries and get returns the full definition for a name. create,
 * update, delete and enable change what is stored, and importDefinition reads a definition from a
 * stream and returns it. Every operation reports problems as ExternalWSConfigurationException,
 * whose key and parameters drive the localized text.
 */
package com.pb.spectrum.platform.stages.externalws.config;

import com.pb.spectrum.platform.stages.externalws.api.WebServiceInvokerDefinition;
import com.pb.spectrum.platform.stages.externalws.api.WebServiceInvokerDescriptor;
import com.pb.spectrum.platform.stages.externalws.api.config.ExternalWSConfigurationException;

import java.io.InputStream;
import java.util.List;

public interface ExternalWSConfigurationManager {

    List<WebServiceInvokerDescriptor> list() throws ExternalWSConfigurationException;

    WebServiceInvokerDefinition get(String name) throws ExternalWSConfigurationException;

    void create(WebServiceInvokerDefinition invokerDefinition) throws ExternalWSConfigurationException;

    void update(WebServiceInvokerDefinition invokerDefinition) throws ExternalWSConfigurationException;

    void delete(String name) throws ExternalWSConfigurationException;

    void enable(String name, boolean enabled) throws ExternalWSConfigurationException;

    WebServiceInvokerDefinition importDefinition(InputStream inputStream, boolean overwrite) throws ExternalWSConfigurationException;
}
