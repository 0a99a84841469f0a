/*
 * One status code with its body representation, fixed by the constructor; status is a plain int,
 * so it is never absent.
 */
package com.pb.spectrum.platform.stages.externalws.config.descriptor;

public class Response {
    private final int status;
    private final Representation representation;

    public Response(int status, Representation representation) {
        this.status = status;
        this.representation = representation;
    }

    public int getStatus() {
        return status;
    }

    public Representation getRepresentation() {
        return representation;
    }
}
