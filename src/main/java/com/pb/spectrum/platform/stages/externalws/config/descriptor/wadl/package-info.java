/**
 * Places every JAXB-mapped class of this package in the WADL namespace, with namespace-qualified
 * elements.
 */
@XmlSchema(namespace = "http://wadl.dev.java.net/2009/02", elementFormDefault = XmlNsForm.QUALIFIED)
package com.pb.spectrum.platform.stages.externalws.config.descriptor.wadl;

import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;
