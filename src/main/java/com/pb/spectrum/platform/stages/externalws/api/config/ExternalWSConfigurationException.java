/*
 * Configuration error that carries a message key and parameters for localized text; the
 * constructors differ only in how the parameter map is built.
 */
package com.pb.spectrum.platform.stages.externalws.api.config;

import com.pb.spectrum.api.ProductLocalizedException;

import java.io.Serializable;
import java.util.Collections;
import java.util.Map;

public class ExternalWSConfigurationException extends ProductLocalizedException {

    public ExternalWSConfigurationException(String message, String key) {
        // No parameters: an empty, immutable map.
        super(message, key, Collections.emptyMap());
    }

    public ExternalWSConfigurationException(String message, String key, String param, Serializable value) {
        // Exactly one parameter, e.g. param "name" with value "orders" gives {name=orders}.
        super(message, key, Collections.singletonMap(param, value));
    }

    public ExternalWSConfigurationException(String message, String key, Map<String, ? extends Serializable> params) {
        super(message, key, params);
    }

    public ExternalWSConfigurationException(Throwable cause, String key, Map<String, ? extends Serializable> params) {
        super(cause, key, params);
    }

    /**
     * Rewraps another localized exception under that exception's own key and parameters, so the
     * localized text does not change.
     */
    public ExternalWSConfigurationException(ProductLocalizedException cause) {
        super(cause, cause.getLocalizedErrorInfo().getKey(), cause.getLocalizedErrorInfo().getParams());
    }
}
