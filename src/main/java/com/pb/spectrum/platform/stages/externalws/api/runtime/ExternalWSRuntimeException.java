/*
 * Runtime error whose localized text always receives a "message" parameter: either the given
 * message or the cause's message.
 */
package com.pb.spectrum.platform.stages.externalws.api.runtime;

import com.pb.spectrum.api.ProductLocalizedException;

import java.util.Collections;

public class ExternalWSRuntimeException extends ProductLocalizedException {

    public ExternalWSRuntimeException(String message, String key) {
        super(message, key, Collections.singletonMap("message", message));
    }

    public ExternalWSRuntimeException(Throwable cause, String key) {
        // cause.getMessage() may be null, and singletonMap then stores a null value.
        super(cause, key, Collections.singletonMap("message", cause.getMessage()));
    }
}
