package com.fenrofen.rpc.client;

public class ClientConnectionFactory {

    /**
     * A new, unopened connection for the "tcp" or "unix" scheme.
     */
    public static ClientConnection getClientConnection( String scheme ) {
        if (!"tcp".equals( scheme ) && !"unix".equals( scheme )) {
            throw new IllegalArgumentException( "Unsupported RPC scheme: " + scheme );
        }
        return new ClientConnection();
    }
}
