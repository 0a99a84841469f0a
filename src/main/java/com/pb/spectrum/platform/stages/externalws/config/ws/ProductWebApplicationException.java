/*
 * Wraps product errors as JAX-RS WebApplicationExceptions whose response entity is a
 * LocalizedErrorInfo, so the client receives the localized message, key and parameters along with
 * the status. The constructors chain into three superclass calls, and those given no status code
 * use 500.
 */
package com.pb.spectrum.platform.stages.externalws.config.ws;

import com.pb.spectrum.api.LocalizedErrorInfo;
import com.pb.spectrum.api.ProductLocalizedException;

import java.io.Serializable;
import java.util.Map;

import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Response;

public class ProductWebApplicationException extends WebApplicationException {

    public static final int HTTP_CODE = 500; //Internal server error

    public ProductWebApplicationException(ProductLocalizedException e) {
        this(e, e.getLocalizedErrorInfo(), HTTP_CODE);
    }

    /**
     * Builds the LocalizedErrorInfo from message, key and params, then uses the caller's status
     * code.
     */
    public ProductWebApplicationException(String message, String key, int httpCode, Map<String, Serializable> params) {
        this(new LocalizedErrorInfo(message, key, params), httpCode);
    }

    public ProductWebApplicationException(String message, String key, Map<String, Serializable> params) {
        this(new LocalizedErrorInfo(message, key, params), Response.Status.INTERNAL_SERVER_ERROR.getStatusCode());
    }

    public ProductWebApplicationException(LocalizedErrorInfo error) {
        super(error.getMessage(), Response.status(Response.Status.INTERNAL_SERVER_ERROR).entity(error).build());
    }

    public ProductWebApplicationException(LocalizedErrorInfo error, int httpCode) {
        super(error.getMessage(), Response.status(httpCode).entity(error).build());
    }

    public ProductWebApplicationException(Throwable e, LocalizedErrorInfo error) {
        this(e, error, HTTP_CODE);
    }

    public ProductWebApplicationException(Throwable e, LocalizedErrorInfo error, int httpCode) {
        // The exception message comes from the cause, while the response entity carries the
        // separate localized info; a ProductLocalizedException passed to the first constructor
        // supplies both.
        super(e.getMessage(), e, Response.status(httpCode).entity(error).build());
    }
}
