package com.pb.spectrum.platform.stages.externalws.api;

import java.io.Serializable;

/**
 * How a call of an outside web service proves who calls it.
 */
public abstract class SecurityDefinition implements Serializable {
}
