/*
 * Servlet filter that asks an external agent over RPC whether each HTTP request may proceed, then
 * reports on the response after the application has run. doFilter lets non-HTTP traffic,
 * non-REQUEST dispatches, OPTIONS, CONNECT and an excluded path prefix pass through without any
 * agent call. For every other request it builds an RPCPreRequest from the headers and connection
 * details, and adds the body when the body is small and a form, JSON, JavaScript or XML type. A
 * verdict of 200 runs the chain and 406 sends an error. A missing verdict, or any failure before
 * the chain runs, lets the request through. Both the pre-request and the verdict are stored as
 * request attributes, which postRequest reads in a finally block to send an update or post-request
 * RPC.
 */
package com.fenrofen.servlet.filter;

import com.fenrofen.jetty.PostReplayRequestWrapper;
import com.fenrofen.rpc.Headers;
import com.fenrofen.rpc.RPCException;
import com.fenrofen.rpc.RPCPostRequest;
import com.fenrofen.rpc.RPCPreRequest;
import com.fenrofen.rpc.RPCPreRequestResponse;
import com.fenrofen.rpc.RPCUpdateRequest;
import com.fenrofen.rpc.client.RPCClient;
import com.fenrofen.rpc.util.Timeout;
import com.fenrofen.shared.HeaderDecoratorRequestWrapper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import javax.servlet.DispatcherType;
import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Main signal sciences servlet filter. An RPCPreRequest is issued to the agent
 * for every request and a response code is received in return. The filter
 * then determines whether to return a 406 error code to the client or process the
 * request normally.
 * 
 */
public class SigSciFilter implements Filter {
    private ServletContext context;
    private final static Logger logger = LoggerFactory.getLogger( SigSciFilter.class );
    /**
     * Largest request body, in bytes, that is buffered and sent to the agent. Longer bodies, and
     * bodies of unknown length, reach the application unread by the filter.
     */
    private long maxPost               = 100000; // default to 100kb
    /**
     * Response size in bytes above which postRequest reports the response; init reads it from the
     * maxResponseSize parameter.
     */
    private long maxSize               = 524288; // default to 512kb
    /**
     * Responses that take longer than this are reported by postRequest; init reads maxResponseTime
     * in whole seconds.
     */
    private Timeout maxTime            = new Timeout( 1, TimeUnit.SECONDS ); // default to 1s
    /**
     * Passed to the RPC client as its response timeout, which caps how long each agent call may
     * block a request thread.
     */
    private Timeout rpcTimeout         = new Timeout( 100, TimeUnit.MILLISECONDS );
    private int     rpcVersion         = 0; // default to 0
    private URI     rpcServerURI       = URI.create("unix:/var/run/sigsci.sock"); // default 
    private String  accessKeyId;
    /**
     * Created in init and closed in destroy; doFilter and postRequest both require init to have
     * completed first.
     */
    private RPCClient rpcClient;
    /**
     * Path prefix whose requests skip the agent entirely; null turns exclusion off.
     */
    private String  excludePath        = null; // default to null

    // getters and setters

    public String getAccessKeyId() {
        return this.accessKeyId;
    }

    public void setAccessKeyId( String accessKeyId ) {
        this.accessKeyId = accessKeyId;
    }

    public long getMaxPost() {
        return this.maxPost;
    }

    public void setMaxPost( long maxPost ) {
        this.maxPost = maxPost;
    }

    public long getMaxSize() {
        return this.maxSize;
    }

    public void setMaxSize( long maxSize ) {
        this.maxSize = maxSize;
    }

    public URI getRpcServerURI() {
        return this.rpcServerURI;
    }

    public void setRpcServerURI( URI rpcServerURI ) {
        this.rpcServerURI = rpcServerURI;
    }

    public Timeout getRpcTimeout() {
        return this.rpcTimeout;
    }

    public void setRpcTimeout( Timeout rpcTimeout ) {
        this.rpcTimeout = rpcTimeout;
    }

    public int getRpcVersion() {
        return this.rpcVersion;
    }

    public void setRpcVersion( int rpcVersion ) {
        this.rpcVersion = rpcVersion;
    }

    public Timeout getMaxTime() {
        return this.maxTime;
    }    

    public void setMaxTime( Timeout maxTime ) {
        this.maxTime = maxTime;
    }
    
    public String getExcludePath() {
        return this.excludePath;
    }

    public void setExcludePath( String excludePath ) {
        this.excludePath = excludePath;
    }

    // methods
    
    @Override
    public void init(FilterConfig filterConfig) throws ServletException {
        context = filterConfig.getServletContext();
        context.log("Initializing Signal Sciences Filter");

        // Each init parameter replaces its default only when it is non-blank. A non-numeric value
        // makes parseLong or parseInt throw NumberFormatException out of init, so the filter fails
        // to start.
        String mxPost = filterConfig.getInitParameter("maxPost");
        if (!SigSciUtils.isBlank(mxPost)) {
            this.maxPost = Long.parseLong(mxPost);
        }

        String mxResponseSize = filterConfig.getInitParameter("maxResponseSize");
        if (!SigSciUtils.isBlank(mxResponseSize)) {
            this.maxSize = Long.parseLong(mxResponseSize);
        }

        String serverURI = filterConfig.getInitParameter("rpcServerURI");
        if (!SigSciUtils.isBlank(serverURI)) {
            // A malformed URI is logged and the earlier value, normally the unix socket default,
            // is kept.
            try {
                this.rpcServerURI = new URI(serverURI);
            } catch (URISyntaxException ex) {
                logger.error( "The serverURI specified is in an incorrect format - {}" +
                        "Falling back to default", ex.getMessage() );
            }
        }

        String rpcVer = filterConfig.getInitParameter("rpcVersion");
        if (!SigSciUtils.isBlank(rpcVer)) {
            this.rpcVersion = Integer.parseInt(rpcVer);
        }

        String mxResponseTime = filterConfig.getInitParameter("maxResponseTime");
        if (!SigSciUtils.isBlank(mxResponseTime)) {
            // Example: a maxResponseTime of 2 becomes a 2 second limit, which postRequest compares
            // as 2000 ms.
            this.maxTime = new Timeout( Long.parseLong( mxResponseTime ), TimeUnit.SECONDS );
        }

        String callTimeout = filterConfig.getInitParameter("rpcTimeout");
        if (!SigSciUtils.isBlank(callTimeout)) {
            // Example: an rpcTimeout of 250 lets each agent call wait at most 250 ms before the
            // filter fails open.
            this.rpcTimeout = new Timeout( Long.parseLong(callTimeout), TimeUnit.MILLISECONDS );
        }
        
        String exPath = filterConfig.getInitParameter("excludePath");
        if (!SigSciUtils.isBlank(exPath)) {
            this.excludePath = exPath;
        }
        
        // initialize the rpc client
        try {
            // Any failure here, including a relative URI that RPCClient rejects, is wrapped in a
            // ServletException, so the container does not put the filter into service.
            rpcClient = new RPCClient( rpcServerURI, rpcVersion );
            rpcClient.setResponseTimeout(rpcTimeout);            
        } catch (Throwable t) {
            logger.error("RPC Client failed to initialize");
            throw new ServletException(t);
        }

        context.log("Signal Sciences Filter initialized");
    }

    @Override
    public void destroy() {
        // Closes the agent connections that are still open and stops the client's worker threads.
        rpcClient.close();
    }

    @Override
    public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws
            IOException, ServletException {
        // Non-HTTP requests pass through untouched, with no agent call and no report afterwards,
        // because the finally block below is never reached.
        if (!(request instanceof HttpServletRequest && response instanceof HttpServletResponse)) {
            if (logger.isDebugEnabled()) {
                logger.debug("SigSciFilter only support HTTP Requests and Response");
            }
            chain.doFilter( request, response );
            return;
        }
        HttpServletRequest httpRequest = (HttpServletRequest) request;
        HttpServletResponse httpResponse = (HttpServletResponse) response;

        // Don't process the request if it's not of these valid types
        if (!validDispatchType( httpRequest ) || !validMethod(httpRequest.getMethod())) {
            if (logger.isDebugEnabled()) {
                logger.debug("Skipping request {}", httpRequest.toString());
            }
            chain.doFilter( request, response );
            return;
        }
        
        // the excluded path is matched from the start of the decoded, normalized request path
        String path = httpRequest.getContextPath() + httpRequest.getServletPath()
                + (httpRequest.getPathInfo() == null ? "" : httpRequest.getPathInfo());
        // This is a plain prefix match, so an excludePath of /health also skips /healthcheck.
        if (excludePath != null && path.startsWith(excludePath)) {
            if (logger.isDebugEnabled()) {
                logger.debug("Skipping request to excluded path {}", httpRequest.getRequestURI());
            }
            chain.doFilter( request, response );
            return;            
        }
        
        // Parse the request headers into the Request headers
        Headers headersIn = transformHeaders( httpRequest );
        // Parse the request into an RPCPreRequest object to send to the agent
        RPCPreRequest rpcRequest = getRData( httpRequest, headersIn );

        // Buffers the body only when the declared length is between 1 and maxPost and the content
        // type is one the agent inspects. A request of unknown length reports -1 and is never
        // buffered.
        if (validContentLength( httpRequest.getContentLength(), maxPost ) && 
                validContentType( httpRequest.getContentType() )) {
            // If valid get the request body
            ByteArrayOutputStream postBody = new ByteArrayOutputStream();
            // Reading the body consumes the input stream. That is why the request is replaced
            // below by a wrapper that replays the captured bytes to the application.
            SigSciUtils.copyStream( httpRequest.getInputStream(), postBody );
            // get the encoding
            String encoding = httpRequest.getCharacterEncoding();
            // When no charset is declared the bytes are decoded as ISO-8859-1. That charset maps
            // every byte to exactly one character, so decoding cannot fail.
            if (encoding == null) {
                encoding = StandardCharsets.ISO_8859_1.name();
            }
            String postString;
            try {
                postString = postBody.toString( encoding );
            } catch (UnsupportedEncodingException e) {
                // An unsupported charset name falls back to the same ISO-8859-1 decoding instead
                // of dropping the body.
                postString = postBody.toString( StandardCharsets.ISO_8859_1 );
            }
            // set the request body on the RPCPreRequest
            rpcRequest.setPostBody( postString );
            // Causes servlet to replay body instead of reading it
            httpRequest = new PostReplayRequestWrapper( httpRequest, postBody );
        }

        // Marks that control has entered the filter chain. The catch block uses it to tell an
        // application exception, which must propagate, from a failure on the agent side, which
        // must fail open.
        boolean passedOn = false;
        try {
            // send the rpcRequest to the agent and receive a response
            if (logger.isDebugEnabled()) {
                logger.debug("Issuing RPCPreRequest");
            }
            // Stored before the RPC so that postRequest, running in the finally block, can see
            // that a pre-request was attempted.
            httpRequest.setAttribute( RPCPreRequest.class.getName(), rpcRequest);
            RPCPreRequestResponse rpcResponse = rpcClient.preRequest( rpcRequest );
            if (logger.isDebugEnabled()) {
            	logger.debug( "RPCPreRequestResponse = {}", rpcResponse );
            }
            // preRequest returns null on timeout or on any RPC failure. The verdict attribute then
            // stays unset, so postRequest sends nothing for this request.
            if (rpcResponse == null) {
                // if a response wasn't returned fail open 
                passedOn = true;
                chain.doFilter( httpRequest, response );
                return;
            }
            // Headers returned by the agent are layered onto the request through a wrapper before
            // the application sees it.
            if (rpcResponse.getRequestHeaders() != null && rpcResponse.getRequestHeaders().size() > 0) {
            	// the response was not null, so apply request header modifications to the request
            	httpRequest = new HeaderDecoratorRequestWrapper( httpRequest, 
            			rpcResponse.getRequestHeaders());
            }
            // postRequest reports only when this attribute is present, and it is set only after a
            // verdict has arrived.
            httpRequest.setAttribute( RPCPreRequestResponse.class.getName(), rpcResponse);
            // determine the action to take on the response
            switch (rpcResponse.getWAFResponse()) {
                case 200:
                    // proceed normally
                    passedOn = true;
                    chain.doFilter( httpRequest, response );
                    return;
                // The application is not invoked; the finally block still reports this response to
                // the agent through postRequest.
                case 406:
                    // Do not process the request
                    httpResponse.sendError( 406 );
                    return;
                // Any other code, for example 403, throws RPCException. The catch below logs it
                // and runs the chain, so an unrecognized verdict still lets the request through.
                default:
                    logger.warn( "failing open, agent responded with invalid exit code " +
                            rpcResponse.getWAFResponse() );
                    throw new RPCException( "failing open, agent responded with invalid exit code " +
                            rpcResponse.getWAFResponse() );
            }
        } catch (Throwable t) {
            // Once passedOn is set, the only code that has run since is the application chain. Its
            // exception is therefore rethrown with its own type rather than swallowed.
            if (passedOn) {
                // the error came from the application itself
                if (t instanceof IOException) throw (IOException) t;
                if (t instanceof ServletException) throw (ServletException) t;
                if (t instanceof Error) throw (Error) t;
                throw (RuntimeException) t;
            }
            // Failures before the chain ran, including an unexpected verdict, are logged. The
            // chain then runs with the most recent request object, which may already carry the
            // replay or header wrapper.
            logger.error( "An error occurred during the sigsci module and agent " + 
                                    "communication, failing open. {}", t.getMessage() );
            chain.doFilter( httpRequest, response );
            return;
        } finally {
            // send the rpcPostRequest
            postRequest( httpRequest, httpResponse );
        }
    }

    private boolean validMethod( String method ) {
        // Method names are compared without regard to case, using a fixed locale so that the
        // default locale's case rules cannot change the result.
        String ucMethod = method.toUpperCase( Locale.ENGLISH );
        if (ucMethod.equals( "OPTIONS" )) {
            return false;
        }
        if (ucMethod.equals( "CONNECT" )) {
            return false;
        }

        return true;
    }

    /**
     * Only the initial client dispatch is inspected; forward, include, async and error dispatches
     * of a request pass through unchecked.
     */
    private boolean validDispatchType( ServletRequest request ) {
        // Don't process the request if it's not of these valid types
        if (request.getDispatcherType() != DispatcherType.REQUEST) {
            return false;
        }

        return true;
    }

    private Headers transformHeaders( HttpServletRequest request ) {
        Headers headers = new Headers();
        Enumeration<String> names = request.getHeaderNames();
        while (names.hasMoreElements()) {
            String name = names.nextElement();
            String lcName = name.toLowerCase( Locale.ENGLISH );
            // Values are looked up by the lower-cased name, which works because servlet header
            // lookup ignores case. They are recorded under the name as the container reported it,
            // with one entry per value of a repeated header.
            Enumeration<String> values = request.getHeaders( lcName );
            while (values.hasMoreElements()) {
                String value = values.nextElement();
                headers.addHeader( name, value );
            }

        }
        return headers;
    }

    /**
     * Names come from the response API, so only headers that were set through HttpServletResponse
     * are reported to the agent.
     */
    private Headers transformHeaders( HttpServletResponse response ) {
        Headers headers = new Headers();

        Collection<String> names = response.getHeaderNames();
        for (String name : names) {
            for (String value : response.getHeaders( name )) {
                headers.addHeader( name, value );
            }
        }
        
        return headers;
    }
    
    private RPCPreRequest getRData( HttpServletRequest request, Headers headersIn ) {
        RPCPreRequest rdata = new RPCPreRequest( headersIn );
        rdata.setServerVersion( request.getServletContext().getServerInfo());
        rdata.setServerFlavor( request.getServletContext().getServerInfo());
        rdata.setServerName( request.getServerName());
        // Marks when the filter began handling the request; postRequest subtracts it from its end
        // time to get the response duration.
        rdata.setNowMillis( System.currentTimeMillis());
        rdata.setRemoteAddr( request.getRemoteAddr());
        rdata.setMethod( request.getMethod());
        rdata.setScheme( request.getScheme());
        // Example: /search with the query q=a becomes /search?q=a; without a query, the bare
        // request URI is sent.
        rdata.setUri( request.getQueryString() == null ? request.getRequestURI() :
                request.getRequestURI() + "?" + request.getQueryString() );
        rdata.setProtocol( request.getProtocol());
        // The cipher suite is read from the container's standard request attribute only for secure
        // HTTPS requests; otherwise empty strings are sent.
        if (request.isSecure() && request.getScheme().equalsIgnoreCase( "https" )) {
            rdata.setTLSProtocol( "" );
            rdata.setTLSCipher( (String) request.getAttribute( "javax.servlet.request.cipher_suite" ));
        } else {
            rdata.setTLSProtocol( "" );
            rdata.setTLSCipher( "" );
        }
        try {
            // getDateHeader returns -1 when the Date header is absent and throws
            // IllegalArgumentException when it cannot be parsed. Both cases fall back to the
            // current time.
            long requestTime = request.getDateHeader( "Date" );
            if (requestTime < 0) {
                requestTime = System.currentTimeMillis();
            }
            rdata.setTimestampMillis( requestTime );
        } catch (IllegalArgumentException ex) {
            rdata.setTimestampMillis( System.currentTimeMillis() );
        }
        
        return rdata;
    }

    private boolean validContentType( String contentType ) {
    	// A request without a content type is never buffered.
    	if (contentType == null) {
    		return false;
    	}
        String lcContentType = contentType.toLowerCase( Locale.ENGLISH );
        // Form types are matched by prefix and the rest by substring. For example,
        // application/json; charset=utf-8 and application/vnd.api+json match, while text/plain
        // does not.
        if (lcContentType.startsWith( "application/x-www-form-urlencoded" ) ||
                lcContentType.startsWith( "multipart/form-data" ) ||
                lcContentType.contains( "json" ) ||
                lcContentType.contains( "javascript" ) ||
                lcContentType.contains( "xml" )) {
            return true;
        }
        return false;
    }

    private boolean validContentLength( int contentLength, long maxPost ) {
        // Example with the default maxPost of 100000: a length of 100000 passes, while 100001 and
        // -1 for an unknown length both fail.
        return (contentLength > 0 && contentLength <= maxPost);
    }

    /**
     * Runs from doFilter's finally block after the application, or the 406 error, has produced the
     * response. It sends nothing unless both a pre-request and an agent verdict were recorded on
     * the request.
     */
    private void postRequest( HttpServletRequest httpRequest, HttpServletResponse httpResponse ) {
        // measure time taken and other details of the response
        long end = System.currentTimeMillis();
        long bytesOut = 0;
        // get the request and response components needed for the post request call
        // from the recorded attributes on the http request.
        RPCPreRequest rpcReq = (RPCPreRequest) httpRequest.getAttribute( RPCPreRequest.class.getName() );
        if (rpcReq == null) {
            // the pre-request was not attempted, so just return and dont try
            // any post-request properties (maybe we failed open, etc)
            return;
        }
        RPCPreRequestResponse rpcResp = (RPCPreRequestResponse) httpRequest.getAttribute(
                RPCPreRequestResponse.class.getName() );
        if (rpcResp == null) {
            return;
        }
        try {
            // parseLong throws on a missing header (null) or a non-numeric value, which leaves
            // bytesOut at 0. A response without an explicit Content-Length header is therefore
            // reported with size 0.
            bytesOut = Long.parseLong( httpResponse.getHeader( "Content-Length" ) );
        } catch (Exception ex) {
            // a missing or malformed Content-Length leaves the size at zero
        }
        if (bytesOut < 0) {
            bytesOut = 0;
        }
        // Example: a nowMillis of 1000 and an end of 1350 give a duration of 350 ms.
        long durationMillis = end - rpcReq.getNowMillis();
        
        // with a request id from the agent an UpdateRequest is sent instead of a PostRequest
        String requestID = rpcResp.getRequestID();
        if (!SigSciUtils.isBlank(requestID)){
            RPCUpdateRequest update = new RPCUpdateRequest();
            update.setRequestID( requestID );
            update.setResponseCode( httpResponse.getStatus() );
            update.setResponseSize( bytesOut );
            update.setResponseMillis( durationMillis );
            Headers headersOut = transformHeaders( httpResponse );
            update.setHeadersOut( headersOut );
            
            // An update is sent for every request that carries an id, whatever its status, size or
            // time, and the post-request checks below are skipped.
            rpcClient.updateRequest( update );
            return;
        }
        boolean sendPostRequest = false;
        // Without a request id, a post-request is sent only for notable responses: a status of 300
        // or above, a size above maxSize, or a duration above maxTime.
        if (httpResponse.getStatus() >= 300) {
            sendPostRequest = true;
        }
        if (bytesOut > maxSize) {
            sendPostRequest = true;
        }
        // Example with the defaults: a 200 response of 2048 bytes that takes 350 ms triggers
        // nothing, while the same response taking 1500 ms exceeds the 1000 ms limit and is
        // reported.
        if (durationMillis > maxTime.toTimeoutMillis()) {
            sendPostRequest = true;
        }
        if (sendPostRequest) {
            // send postRequest with metrics
            RPCPostRequest postReq = new RPCPostRequest();
            // The original pre-request is attached so the agent receives the request details
            // together with the response metrics.
            postReq.setPreRequestIn( rpcReq );
            postReq.setNowMillis( System.currentTimeMillis() );
            
            Headers headersOut = transformHeaders( httpResponse );
            postReq.setHeadersOut( headersOut );
            postReq.setWAFResponse( rpcResp.getWAFResponse() );
            postReq.setResponseCode( httpResponse.getStatus() );
            postReq.setResponseSize( bytesOut );
            postReq.setResponseMillis( durationMillis );

                rpcClient.postRequest( postReq );
        }
    }

}
