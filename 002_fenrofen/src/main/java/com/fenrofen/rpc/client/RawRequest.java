/*
 * Built only by ClientConnection.createRequest, which fixes msgid and method; setPayload attaches
 * the payload afterwards, and send packs it.
 */
package com.fenrofen.rpc.client;

import org.msgpack.value.Value;

/**
 * One MessagePack-RPC request: [0, msgid, method, [payload]].
 */
public class RawRequest {
    final int msgid;
    final String method;
    Value payload;

    RawRequest( int msgid, String method ) {
        this.msgid = msgid;
        this.method = method;
    }

    public void setPayload( Value payload ) {
        this.payload = payload;
    }

    @Override
    public String toString() {
        return method + "#" + msgid;
    }
}
