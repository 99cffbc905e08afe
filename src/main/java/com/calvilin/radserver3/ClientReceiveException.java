package com.calvilin.radserver3;

import java.io.IOException;
import java.io.Serializable;

/**
 * ClientReceiveException indicates that the proxy client was unable to receive data (socket error, timeout and so forth).
 */

public class ClientReceiveException extends IOException implements Serializable {

    /**
     * As an IOException, this is also caught by handlers catching IOException.
     */
    public ClientReceiveException(String detail) {
        super(detail);
    }

    public ClientReceiveException() {
        super();
    }
}
