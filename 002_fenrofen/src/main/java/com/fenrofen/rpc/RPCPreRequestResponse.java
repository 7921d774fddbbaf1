/*
 * MsgPackCodec.fromValue fills only int, String and Headers fields whose keys are present and
 * non-nil, so a missing WAFResponse stays 0 and missing strings stay null.
 */
package com.fenrofen.rpc;

/**
 * The agent's answer to RPC.PreRequest, filled by MsgPackCodec.fromValue.
 */
public class RPCPreRequestResponse {
    private int WAFResponse;
    private String requestID;
    private Headers requestHeaders;

    public int getWAFResponse() { return WAFResponse; }
    public String getRequestID() { return requestID; }
    public Headers getRequestHeaders() { return requestHeaders; }

    @Override
    public String toString() {
        // Shows the header count, 0 when there are none, but not the header values.
        return "RPCPreRequestResponse[WAFResponse=" + WAFResponse + ", RequestID=" + requestID
                + ", RequestHeaders=" + (requestHeaders == null ? 0 : requestHeaders.size()) + "]";
    }
}
