/*
 * Bean for RPC.UpdateRequest, keyed by the request ID the agent returned. Unlike the post request,
 * it carries no WAF response and no copy of the pre-request; requestID is encoded as RequestID.
 */
package com.fenrofen.rpc;

/**
 * The outcome of a request the agent gave an ID, sent with RPC.UpdateRequest.
 */
public class RPCUpdateRequest {
    private String requestID;
    private int responseCode;
    private long responseSize;
    private long responseMillis;
    private Headers headersOut;

    public void setRequestID( String requestID ) { this.requestID = requestID; }
    public void setResponseCode( int responseCode ) { this.responseCode = responseCode; }
    public void setResponseSize( long responseSize ) { this.responseSize = responseSize; }
    public void setResponseMillis( long responseMillis ) { this.responseMillis = responseMillis; }
    public void setHeadersOut( Headers headersOut ) { this.headersOut = headersOut; }
}
