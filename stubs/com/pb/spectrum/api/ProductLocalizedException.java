// Stand-in for the host platform's exception that carries a LocalizedErrorInfo.
package com.pb.spectrum.api;

import java.io.Serializable;
import java.util.Map;

public class ProductLocalizedException extends Exception {
    private final LocalizedErrorInfo localizedErrorInfo;

    public ProductLocalizedException(String message, String key, Map<String, ? extends Serializable> params) {
        super(message);
        localizedErrorInfo = new LocalizedErrorInfo(message, key, params);
    }

    public ProductLocalizedException(Throwable cause, String key, Map<String, ? extends Serializable> params) {
        super(cause.getMessage(), cause);
        localizedErrorInfo = new LocalizedErrorInfo(cause.getMessage(), key, params);
    }

    public LocalizedErrorInfo getLocalizedErrorInfo() {
        return localizedErrorInfo;
    }
}
