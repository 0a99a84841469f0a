// Stand-in for the host platform's localized error description.
package com.pb.spectrum.api;

import java.io.Serializable;
import java.util.Map;

public class LocalizedErrorInfo implements Serializable {
    private final String message;
    private final String key;
    private final Map<String, ? extends Serializable> params;

    public LocalizedErrorInfo(String message, String key, Map<String, ? extends Serializable> params) {
        this.message = message;
        this.key = key;
        this.params = params;
    }

    public String getMessage() {
        return message;
    }

    public String getKey() {
        return key;
    }

    public Map<String, ? extends Serializable> getParams() {
        return params;
    }
}
