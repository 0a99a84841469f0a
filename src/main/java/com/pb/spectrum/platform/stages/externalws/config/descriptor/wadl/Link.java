/*
 * Represents a WADL link element; the class declares no members.
 */
package com.pb.spectrum.platform.stages.externalws.config.descriptor.wadl;

public class Link {
}
