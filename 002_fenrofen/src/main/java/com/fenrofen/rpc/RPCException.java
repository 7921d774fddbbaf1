/*
 * Checked exception that ClientConnection.recv throws when the agent's answer carries a non-nil
 * error.
 */
package com.fenrofen.rpc;

public class RPCException extends Exception {
    private static final long serialVersionUID = 1L;

    public RPCException( String message ) {
        super( message );
    }
}
