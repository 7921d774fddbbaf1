/*
 * Speaks MessagePack-RPC over one blocking socket channel: open connects and wraps the channel in
 * a packer and an unpacker, createRequest numbers a request, send writes it and recv reads the
 * next answer from the same stream. open must come before send or recv, because both use the
 * streams it creates.
 */
package com.fenrofen.rpc.client;

import com.fenrofen.rpc.RPCException;
import com.fenrofen.rpc.util.Timeout;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.net.URI;
import java.net.UnixDomainSocketAddress;
import java.nio.channels.Channels;
import java.nio.channels.SocketChannel;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.msgpack.core.MessagePack;
import org.msgpack.core.MessagePacker;
import org.msgpack.core.MessageUnpacker;
import org.msgpack.value.ArrayValue;
import org.msgpack.value.Value;

/**
 * A MessagePack-RPC connection to the agent on tcp://host:port or unix:/path. Requests are
 * [0, msgid, method, [payload]], answers [1, msgid, error, result]. close() may be called from
 * another thread and wakes a blocked recv().
 */
public class ClientConnection {
    /**
     * Static, so every connection in the JVM draws from one counter and message IDs differ across
     * connections.
     */
    private static final AtomicInteger MSGID = new AtomicInteger();
    /**
     * Volatile so that a close on another thread sees the channel set by open.
     */
    private volatile SocketChannel channel;
    private MessagePacker packer;
    private MessageUnpacker unpacker;
    private Timeout responseTimeout = new Timeout( 100, TimeUnit.MILLISECONDS );
    private Timeout idleTimeout = new Timeout( 10, TimeUnit.SECONDS );

    public void open( URI uri ) throws IOException {
        SocketAddress address = "unix".equals( uri.getScheme() ) ? UnixDomainSocketAddress.of( uri.getPath() )
                : new InetSocketAddress( uri.getHost(), uri.getPort() );
        channel = SocketChannel.open( address );
        packer = MessagePack.newDefaultPacker( Channels.newOutputStream( channel ) );
        unpacker = MessagePack.newDefaultUnpacker( Channels.newInputStream( channel ) );
    }

    public RawRequest createRequest( String method ) {
        // The mask keeps IDs non-negative after the counter wraps: Integer.MIN_VALUE &
        // Integer.MAX_VALUE is 0.
        return new RawRequest( MSGID.incrementAndGet() & Integer.MAX_VALUE, method );
    }

    public void send( RawRequest request ) throws IOException {
        packer.packArrayHeader( 4 ).packInt( 0 ).packInt( request.msgid ).packString( request.method );
        // The payload is the single element of the params array, and the one flush at the end
        // sends the whole request together.
        packer.packArrayHeader( 1 ).packValue( request.payload ).flush();
    }

    public Value recv() throws IOException, RPCException {
        // Blocks until a complete value arrives; an answer that is not an array throws a runtime
        // type-cast exception.
        ArrayValue response = unpacker.unpackValue().asArrayValue();
        if (!response.get( 2 ).isNilValue()) {
            throw new RPCException( "agent answered an error: " + response.get( 2 ) );
        }
        return response.get( 3 );
    }

    public void close() {
        try {
            if (channel != null) channel.close();
        } catch (IOException e) {
            // nothing left to release
        }
    }

    public Timeout getResponseTimeout() {
        return responseTimeout;
    }

    public void setResponseTimeout( Timeout responseTimeout ) {
        this.responseTimeout = responseTimeout;
    }

    public void setIdleTimeout( Timeout idleTimeout ) {
        this.idleTimeout = idleTimeout;
    }

    @Override
    public String toString() {
        return "ClientConnection[" + channel + "]";
    }
}
