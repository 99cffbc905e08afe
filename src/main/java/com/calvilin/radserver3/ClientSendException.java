package com.calvilin.radserver3;

import java.io.IOException;
import java.io.Serializable;

/**
 * ClientSendException indicates that the proxy client was unable to send data.
 */
public class ClientSendException extends IOException implements Serializable {

    /**
     * Being an IOException, handlers catching IOException also catch this.
     */
    public ClientSendException(String detail) {
        super(detail);
    }

    public ClientSendException() {
        super();
    }
}
