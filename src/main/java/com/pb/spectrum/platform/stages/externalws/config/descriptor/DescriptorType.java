/*
 * The description kinds that WebServiceDescriptorFactory tells apart by root element.
 */
package com.pb.spectrum.platform.stages.externalws.config.descriptor;

public enum DescriptorType {
    WSDL, WADL
}
