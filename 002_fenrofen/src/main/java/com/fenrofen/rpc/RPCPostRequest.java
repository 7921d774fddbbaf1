/*
 * Bean for RPC.PostRequest. MsgPackCodec.toValue turns each declared field into a map key by
 * upper-casing its first letter, so preRequestIn becomes PreRequestIn, while WAFResponse keeps its
 * name.
 */
package com.fenrofen.rpc;

/**
 * The request with its outcome, sent with RPC.PostRequest.
 */
public class RPCPostRequest {
    /**
     * Encoded recursively as a nested map of its own fields; null goes out as nil.
     */
    private RPCPreRequest preRequestIn;
    private long nowMillis;
    private Headers headersOut;
    private int WAFResponse;
    private int responseCode;
    private long responseSize;
    private long responseMillis;

    public void setPreRequestIn( RPCPreRequest preRequestIn ) { this.preRequestIn = preRequestIn; }
    public void setNowMillis( long nowMillis ) { this.nowMillis = nowMillis; }
    public void setHeadersOut( Headers headersOut ) { this.headersOut = headersOut; }
    public void setWAFResponse( int WAFResponse ) { this.WAFResponse = WAFResponse; }
    public void setResponseCode( int responseCode ) { this.responseCode = responseCode; }
    public void setResponseSize( long responseSize ) { this.responseSize = responseSize; }
    public void setResponseMillis( long responseMillis ) { this.responseMillis = responseMillis; }
}
