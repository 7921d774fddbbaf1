/*
 * Bean for RPC.PreRequest, encoded by MsgPackCodec.toValue with every declared field as a key,
 * whether set or not: a String never set goes out as nil and a long as 0. Keys are the field names
 * with the first letter upper-cased, as postBody to PostBody.
 */
package com.fenrofen.rpc;

/**
 * The request as sent to the agent with RPC.PreRequest.
 */
public class RPCPreRequest {
    private String serverVersion;
    private String serverFlavor;
    private String serverName;
    private long timestampMillis;
    private long nowMillis;
    private String remoteAddr;
    private String method;
    private String scheme;
    private String uri;
    private String protocol;
    private String TLSProtocol;
    private String TLSCipher;
    private String postBody;
    /**
     * Fixed at construction, so the incoming headers are the one part no setter can replace;
     * encoded as an array of [name, value] pairs.
     */
    private final Headers headersIn;

    public RPCPreRequest( Headers headersIn ) {
        this.headersIn = headersIn;
    }

    public void setServerVersion( String serverVersion ) { this.serverVersion = serverVersion; }
    public void setServerFlavor( String serverFlavor ) { this.serverFlavor = serverFlavor; }
    public void setServerName( String serverName ) { this.serverName = serverName; }
    /**
     * Only the two timestamps have getters, so they are the only values that can be read back
     * after the bean is filled.
     */
    public long getTimestampMillis() { return timestampMillis; }
    public void setTimestampMillis( long timestampMillis ) { this.timestampMillis = timestampMillis; }
    public long getNowMillis() { return nowMillis; }
    public void setNowMillis( long nowMillis ) { this.nowMillis = nowMillis; }
    public void setRemoteAddr( String remoteAddr ) { this.remoteAddr = remoteAddr; }
    public void setMethod( String method ) { this.method = method; }
    public void setScheme( String scheme ) { this.scheme = scheme; }
    public void setUri( String uri ) { this.uri = uri; }
    public void setProtocol( String protocol ) { this.protocol = protocol; }
    public void setTLSProtocol( String TLSProtocol ) { this.TLSProtocol = TLSProtocol; }
    public void setTLSCipher( String TLSCipher ) { this.TLSCipher = TLSCipher; }
    public void setPostBody( String postBody ) { this.postBody = postBody; }
}
