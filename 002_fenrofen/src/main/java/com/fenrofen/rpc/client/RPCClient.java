/*
 * Sends single-argument RPC calls to a remote agent over a connection type chosen by the URI
 * scheme. preRequest, updateRequest and postRequest each wrap one named method around invoke.
 * invoke gets and opens a connection from the factory and records it in a shared list. It then
 * encodes the argument with MessagePack and hands the blocking send and receive to a pooled
 * worker, waiting no longer than the connection's response timeout. The three public methods log
 * every failure and return null or nothing instead of throwing. close shuts down every connection
 * still in the list and interrupts the worker pool.
 */
package com.fenrofen.rpc.client;

import com.fenrofen.rpc.RPCPostRequest;
import com.fenrofen.rpc.RPCPreRequest;
import com.fenrofen.rpc.RPCPreRequestResponse;
import com.fenrofen.rpc.RPCUpdateRequest;
import com.fenrofen.rpc.codec.MsgPackCodec;
import com.fenrofen.rpc.util.Timeout;

import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.msgpack.value.Value;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RPCClient implements AutoCloseable {
    private static final Logger LOG = LoggerFactory.getLogger(RPCClient.class);
    /**
     * Connections currently held by invoke, guarded by synchronizing on the list itself so that
     * close can reach them from another thread. Entries are added when a connection is obtained
     * and removed when it is released.
     */
    private final List<ClientConnection> activeConnections = new ArrayList<ClientConnection>();
    /**
     * Cached pool: each invoke hands its blocking exchange to a worker so the calling thread can
     * stop waiting once the timeout expires.
     */
    private final ExecutorService executor;
    private final URI remoteURI;
    private final int rpcVersion;
    /**
     * Both timeouts are optional; while null, getClientConnection leaves the connection's own
     * settings untouched.
     */
    private Timeout responseTimeout;
    private Timeout idleTimeout;
    
    /**
     * 
     * @param uri the Address of the socket protocol://unix/path-to/socket
     */
    public RPCClient( URI uri, int rpcVersion ) throws IOException {
        // A relative URI has no scheme, and the scheme is what selects the connection
        // implementation in getClientConnection.
        if (!uri.isAbsolute()) {
            throw new IllegalArgumentException("RPC Remote URI must be an absolute URI");
        }
        this.remoteURI = uri;
        this.rpcVersion = 0;
        this.executor = Executors.newCachedThreadPool();
                
        LOG.info( String.format( "Initialized RPCClient [%s] [rpc-version=%d]", uri.toASCIIString(), rpcVersion ) );
    }
    
    @Override
    public void close() {
        // The lock is held while closing so that invoke cannot add or remove a connection while
        // the list is being iterated.
        synchronized (activeConnections) {
            for( final ClientConnection conn : activeConnections ) {
                conn.close();
            }                
        }
        // shutdownNow interrupts workers still blocked in send or recv. Any later submit is
        // rejected with RejectedExecutionException, which the public methods catch and log.
        this.executor.shutdownNow();
    }
    
    public int getRpcVersion() {
        return this.rpcVersion;
    }
    
    public URI getRemoteURI() {
        return this.remoteURI;
    }
    
    /**
     * Takes effect only for connections obtained after this call, because timeouts are copied onto
     * each connection when it is created.
     */
    public void setIdleTimeout( final Timeout idleTimeout ) {
        this.idleTimeout = idleTimeout;
    }
    
    public void setResponseTimeout( final Timeout responseTimeout ) {
        this.responseTimeout = responseTimeout;
    }
        
    /**
     * RPC.PreRequest
     */
    public RPCPreRequestResponse preRequest( final RPCPreRequest request ) {
        try {
            final RPCPreRequestResponse result = new RPCPreRequestResponse();
            
            final Object args[] = new Object[1];
            args[0] = request;
            
            // invoke returns null on timeout, interruption or send failure, so null means there is
            // no usable answer. The filter treats a null result as no verdict.
            final Value value = invoke( "RPC.PreRequest", args );
            if (value == null) return null;
            
            if (LOG.isDebugEnabled()) {
                LOG.debug("fromValue {}", value);
            }
            // Fills the empty result object from the decoded MessagePack value. A decode error
            // goes to the catch below and also produces null.
            MsgPackCodec.fromValue(result, value);
            if (LOG.isDebugEnabled()) {
                LOG.debug("parse.result = {}", result);
            }
            return result;
        } catch (Exception e) {
            LOG.error( "RPC.PreRequest failed: {}", e );
            return null;
        }
    }
    
    /**
     * RPC.UpdateRequest
     */
    public void updateRequest( final RPCUpdateRequest request ) {
        try {
            final Object args[] = new Object[1];
            args[0] = request;            
            // The reply value is only logged; update and post calls return nothing to their
            // caller.
            final Value value = invoke( "RPC.UpdateRequest", args );
            if (LOG.isDebugEnabled()) {
                LOG.debug("fromValue {}", value);
            }
        } catch (Exception e) {
            LOG.error( "RPC.UpdateRequest failed: {}", e );
        }

    }
    
    /**
     * RPC.PostRequest
     */
    public void postRequest( final RPCPostRequest request ) {
        try {
            final Object args[] = new Object[1];
            args[0] = request;            
            final Value value = invoke( "RPC.PostRequest", args );
            if (LOG.isDebugEnabled()) {
                LOG.debug("fromValue {}", value);
            }
        } catch (Exception e) {
            LOG.error( "RPC.PostRequest failed: {}", e );
        }
    }
    
    protected Value invoke( final String method, final Object[] args ) throws Exception {
        // If opening fails, getClientConnection has already released the connection before it
        // throws, so nothing needs cleaning up here.
        final ClientConnection conn = getClientConnection();
        // Read from the connection rather than the field, so when no client timeout was set the
        // connection's own value applies.
        final Timeout timeout = conn.getResponseTimeout();
        final RawRequest request = conn.createRequest(method);
        // A failure while preparing the request releases the connection here before rethrowing,
        // because the finally block below is not reached yet.
        try {
            if (request == null) {
                throw new RuntimeException("Unable to create RawRequest: " + method );
            }
        
            // Only one payload value can be encoded, so callers wrap their single request object
            // in a one-element array.
            if (args.length != 1) {
                throw new UnsupportedOperationException("Implementation only supports 1 argument proxy methods: " + args.length);
            }
            request.setPayload( MsgPackCodec.toValue( args[0] )  );
        } catch (Exception e) {
            releaseClientConnection(conn);
            throw e;
        }
        
        LOG.debug("submitting {}({})", method, request );
        // A receive error is logged inside the worker and becomes a null result. A send error
        // escapes call and reaches future.get as an ExecutionException.
        Future<Value> future = executor.submit(new Callable<Value>() {
            @Override
            public Value call() throws Exception {
                LOG.debug("sending request");
                conn.send(request);
                LOG.debug("request sent");
                try {
                    LOG.debug("waiting response");
                    final Value result = conn.recv();
                    LOG.debug("response received {}", result);
                    return result;
                } catch (Exception e) {
                    LOG.warn("Error in future, {}, while waiting for response on {}", e, request );
                    return null;
                }
            }
        });
        try {
            LOG.debug("getting result {}({}) future={}", method, request, future);
            // Example: with a 100 ms timeout, get throws TimeoutException if the agent has not
            // answered within 100 ms, and the catch below closes the connection.
            Value result = future.get(timeout.toTimeoutMillis(), TimeUnit.MILLISECONDS );
            LOG.debug("result {}({}) = {}", method, request, result);
            return result;
        }
        catch (TimeoutException e) {
            // Every failure path closes the connection, logs, and then falls through to return
            // null after the finally block.
            conn.close();
            LOG.warn("Timeout {} while waiting for response on {}", timeout, request );
        }
        catch (InterruptedException e) {
            conn.close();
            LOG.warn("Interrupted {} while waiting for response on {}", timeout, request );
        }
        catch (CancellationException e) {
            conn.close();
            LOG.warn("Canceled {} while waiting for response on {}", timeout, request );
        }
        catch (ExecutionException e) {
            conn.close();
            LOG.warn("Execution error {} while waiting for response on {}", timeout, request );
        }
        catch (Exception e) {
            conn.close();
            LOG.warn("Unhandled error {} while waiting for response on {}", e, request );
        }
        finally {
            // Cancelling with interruption stops a worker still waiting after a timeout. The
            // release that follows runs on every path, so the connection always leaves
            // activeConnections.
            if (!future.isDone()) {
                future.cancel(true);
            }
            releaseClientConnection(conn);
        }
        
        return null;
    }
    
    protected void releaseClientConnection(ClientConnection conn) {
        // remove from the list of active connections
        synchronized( activeConnections ) {
            // The connection is removed before it is closed, so a concurrent client close() no
            // longer sees a connection this thread is shutting down.
            activeConnections.remove(conn);
        }
        
        // For any version other than 0, the connection is only dropped from the list and is not
        // closed here.
        if (rpcVersion == 0) {
            conn.close();
            return; // always close v0 client connections as they are one shot use;            
        }
        
    }
    
    protected ClientConnection getClientConnection () throws IOException {
        // The URI scheme picks the connection implementation, for example unix for the filter's
        // default socket URI.
        ClientConnection conn = ClientConnectionFactory.getClientConnection(remoteURI.getScheme());
        synchronized( activeConnections ) {
            // The connection is registered before it is opened so that close() can reach it even
            // while open is still in progress.
            activeConnections.add(conn);
            if (LOG.isDebugEnabled()) {
                LOG.debug("new connection: {}",conn);
            }
        }
        
        if (this.responseTimeout != null) {
            conn.setResponseTimeout(this.responseTimeout);
        }
        if (this.idleTimeout != null) {
            conn.setIdleTimeout(this.idleTimeout);
        }
        
        // On failure the connection is released (unregistered and, for version 0, closed) and the
        // exception is rethrown to invoke, then to the public method.
        try {
            conn.open(remoteURI);
        } catch (Exception e) {
            LOG.info( "failed to open connection to {}: {}", remoteURI, e );
            releaseClientConnection(conn);
            throw e;
        }
        if (LOG.isDebugEnabled()) {
            LOG.debug("connection: {}",conn);
        }

        return conn;
    }
}
