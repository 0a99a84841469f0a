/*
 * Models a WADL doc element, keeping only a private title.
 */
package com.pb.spectrum.platform.stages.externalws.config.descriptor.wadl;

public class Doc {
    private String title;
}
