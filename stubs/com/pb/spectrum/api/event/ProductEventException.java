// Stand-in for the host platform's event dispatch failure.
package com.pb.spectrum.api.event;

public class ProductEventException extends Exception {
    public ProductEventException(Throwable cause) {
        super(cause.getMessage(), cause);
    }
}
