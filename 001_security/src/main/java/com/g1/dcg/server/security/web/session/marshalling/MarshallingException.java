/*
 * Checked exception that wraps the cause of a failed marshal or unmarshal of a session value.
 */
package com.g1.dcg.server.security.web.session.marshalling;

@SuppressWarnings("serial")
public class MarshallingException extends Exception {

    public MarshallingException(Throwable cause) {
        super(cause);
    }
}
