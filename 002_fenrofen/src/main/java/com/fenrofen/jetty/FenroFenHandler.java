/*
 * Intercepts each top-level Jetty request before the wrapped handler and sends a description of it
 * to an RPC agent. The description covers headers, connection details and, for small form, JSON,
 * JavaScript or XML bodies, the body text. The agent's answer decides what happens next: 200
 * passes the request on, 406 returns an error, and no answer, any other code or a failure before
 * dispatch falls through to the wrapped handler. Captured bodies are replayed downstream through
 * PostReplayRequestWrapper, and agent-supplied headers are layered on with
 * HeaderDecoratorRequestWrapper. The pre-request and the agent's response are stored as request
 * attributes so postRequest, run from the finally block, can send an update keyed by the agent's
 * request ID or a report for notable responses. The RPC client is built in doStart from the
 * configured URI, version and timeouts, so those settings must be set before the handler starts.
 */
package com.fenrofen.jetty;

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
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLSession;
import javax.servlet.DispatcherType;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Request;
import org.eclipse.jetty.server.handler.HandlerWrapper;
import org.eclipse.jetty.util.IO;
import org.eclipse.jetty.util.Jetty;
import org.eclipse.jetty.util.StringUtil;
import org.eclipse.jetty.util.log.Log;
import org.eclipse.jetty.util.log.Logger;

public class FenroFenHandler extends HandlerWrapper
{
	private static final Logger LOG = Log.getLogger(FenroFenHandler.class);

	/**
	 * Upper bound in bytes on the declared Content-Length for a body to be captured and sent to
	 * the agent; 100000 is accepted, 100001 is not.
	 */
	private long maxPost = 100000;
	/**
	 * Response size in bytes above which postRequest reports the exchange when the agent gave no
	 * request ID; 512 * 1024 is 524288.
	 */
	private long maxSize = 512 * 1024;
	/**
	 * Duration limit that triggers the same report; it is compared with milliseconds measured from
	 * the request's Jetty timestamp.
	 */
	private Timeout maxTime = new Timeout(1, TimeUnit.SECONDS);
	/**
	 * The RPC settings are read only in doStart, so changing them after the handler has started
	 * does not affect the existing client.
	 */
	private Timeout rpcTimeout = new Timeout(100, TimeUnit.MILLISECONDS);
	private Timeout rpcIdleTimeout = new Timeout(10, TimeUnit.SECONDS);
	private int rpcVersion = 1;
	private URI rpcServerURI = URI.create("tcp://127.0.0.1:19850");
	
	/**
	 * Created in doStart; handle and postRequest use it directly, so the handler must be started
	 * before it receives requests.
	 */
	private RPCClient rpcClient;
	
	public long getMaxPost()
	{
		return maxPost;
	}

	public void setMaxPost(long maxPost)
	{
		this.maxPost = maxPost;
	}

	public long getMaxSize()
	{
		return maxSize;
	}

	public void setMaxSize(long maxSize)
	{
		this.maxSize = maxSize;
	}

	public URI getRpcServerURI()
	{
		return rpcServerURI;
	}

	public void setRpcServerURI(URI rpcServerURI)
	{
		this.rpcServerURI = rpcServerURI;
	}

	public Timeout getRpcTimeout()
	{
		return rpcTimeout;
	}

	public void setRpcTimeout(Timeout rpcTimeout)
	{
		this.rpcTimeout = rpcTimeout;
	}

	public Timeout getRpcIdleTimeout()
	{
		return rpcIdleTimeout;
	}

	public void setRpcIdleTimeout(Timeout rpcIdleTimeout)
	{
		this.rpcIdleTimeout = rpcIdleTimeout;
	}

	public int getRpcVersion()
	{
		return rpcVersion;
	}

	public void setRpcVersion(int rpcVersion)
	{
		this.rpcVersion = rpcVersion;
	}
	
	
	
	public Timeout getMaxTime()
	{
		return maxTime;
	}

	public void setMaxTime(Timeout maxTime)
	{
		this.maxTime = maxTime;
	}



	@Override
	public void handle(String target, Request request, HttpServletRequest httpServletRequest, HttpServletResponse httpServletResponse) throws IOException, ServletException
	{
		// Reassigned as wrappers are layered on, so later steps and the downstream handler see the
		// replayable body and any agent-added headers.
		HttpServletRequest currentRequest = httpServletRequest;

		// Forward, include and error dispatches, plus OPTIONS and CONNECT requests, return before
		// the try block, so postRequest never runs for them.
		if (!validDispatchType(request) || !validMethod(request.getMethod()))
		{
			if (LOG.isDebugEnabled())
			{
				LOG.debug("Skipping request {}", request);
			}

			getHandler().handle(target, request, currentRequest, httpServletResponse);
			return;
		}

		// The Jetty timestamp captured into the pre-request here is the start time for the
		// duration reported later.
		Headers headersIn = transformHeaders(request);
		RPCPreRequest rpcRequest = getRData(request, headersIn);

		// Only a positive declared length within maxPost qualifies, so a body of unknown length
		// (-1) is forwarded unread.
		if (validContentLength(request.getContentLength(), maxPost) && validContentType(request.getContentType()))
		{
			ByteArrayOutputStream postBody = new ByteArrayOutputStream();
			// Reading the stream consumes it, which is why the bytes are kept and handed to
			// PostReplayRequestWrapper for downstream readers.
			IO.copy(currentRequest.getInputStream(), postBody);

			String encoding = currentRequest.getCharacterEncoding();
			if (encoding == null)
				encoding = StandardCharsets.ISO_8859_1.name();

			String postString;
			try
			{
				// A charset name Java does not know falls back to ISO-8859-1 rather than failing
				// the request.
				postString = postBody.toString(encoding);
			}
			catch (UnsupportedEncodingException e)
			{
				postString = postBody.toString(StandardCharsets.ISO_8859_1);
			}
			rpcRequest.setPostBody(postString);

			currentRequest = new PostReplayRequestWrapper(currentRequest, postBody);
		}

		// Records whether the downstream handler was called, so the catch block can tell agent
		// failures from downstream failures and never invokes the handler twice.
		boolean passedOn = false;
		try
		{
			if (LOG.isDebugEnabled())
			{
				LOG.debug("Issuing RPCPreRequest");
			}
			
			// Set before the RPC call so postRequest still finds it if the call throws; without it
			// postRequest skips reporting.
			currentRequest.setAttribute(RPCPreRequest.class.getName(), rpcRequest);
			
			RPCPreRequestResponse rpcResponse = rpcClient.preRequest(rpcRequest);
			if (LOG.isDebugEnabled())
			{
				LOG.debug("RPCPreRequestResponse = {}", rpcResponse);
			}

			// no rpcResponse means agent error and fail open
			if (rpcResponse == null)
			{
				passedOn = true;
				getHandler().handle(target, request, currentRequest, httpServletResponse);
				return;
			}
			
			// Only a non-empty header set from the agent adds a wrapper layer.
			if (rpcResponse.getRequestHeaders() != null && rpcResponse.getRequestHeaders().size() > 0)
				currentRequest = new HeaderDecoratorRequestWrapper(currentRequest, rpcResponse.getRequestHeaders());

			// Wrappers delegate attributes to the underlying request, so postRequest can read this
			// back from currentRequest.
			currentRequest.setAttribute(RPCPreRequestResponse.class.getName(), rpcResponse);

			// Any code other than 200 or 406 throws, and the catch block turns that into passing
			// the request on.
			switch (rpcResponse.getWAFResponse())
			{
				case 200:
					passedOn = true;
					getHandler().handle(target, request, currentRequest, httpServletResponse);
					return;

				case 406:
					// A blocked request never reaches the downstream handler; the finally block
					// still reports the 406 outcome.
					httpServletResponse.sendError(406);
					break;

				default:
					LOG.warn("failing open, agent responded with invalid exit code " + rpcResponse.getWAFResponse());
					throw new RPCException("failing open, agent responded with invalid exit code " + rpcResponse.getWAFResponse());
			}

		}
		catch (Exception e)
		{
			// An exception raised before the request was passed on hands it to the downstream
			// handler; one from the downstream handler itself goes to the caller.
			if (passedOn)
			{
				if (e instanceof ServletException)
					throw (ServletException) e;
				if (e instanceof IOException)
					throw (IOException) e;
				throw (RuntimeException) e;
			}
			// Fail open: an agent error or unexpected code still lets the request through, with
			// whatever wrappers were applied so far.
			getHandler().handle(target, request, currentRequest, httpServletResponse);
			return;
		}
		finally
		{
			try
			{
				// Runs on every path through the try block, including blocked and failed-open
				// requests; its errors are only logged so they cannot replace the response or a
				// rethrown exception.
				postRequest(currentRequest, httpServletResponse);
			}
			catch (Exception e)
			{
				LOG.warn("Exception executing postRequest", e);
			}
		}
	}
	
	@Override
	protected void doStart() throws Exception
	{
		// Built before super.doStart, so the client exists by the time wrapped handlers start.
		rpcClient = new RPCClient(this.rpcServerURI, this.rpcVersion);
		rpcClient.setIdleTimeout(this.rpcIdleTimeout);
		rpcClient.setResponseTimeout(this.rpcTimeout);
		
		super.doStart();
	}

	private void postRequest(HttpServletRequest httpRequest, HttpServletResponse httpResponse)
	{
		// The end time is taken first so the measured duration excludes the time spent building
		// and sending the report.
		long end = System.currentTimeMillis();
		RPCPreRequest rpcReq = (RPCPreRequest) httpRequest.getAttribute(RPCPreRequest.class.getName());

		if (rpcReq == null)
			return;

		RPCPreRequestResponse rpcResp = (RPCPreRequestResponse) httpRequest.getAttribute(RPCPreRequestResponse.class.getName());

		long bytesOut;
		try
		{
			// A missing header makes parseLong throw, which is counted as zero, so responses
			// without Content-Length report size zero.
			bytesOut = Long.parseLong(httpResponse.getHeader("Content-Length"));
		}
		catch (Exception e)
		{
			bytesOut = 0;
		}

		if (bytesOut < 0)
			bytesOut = 0;

		// Example: a request stamped at 1000 that finishes at 2500 gives 1500 ms.
		long durationMillis = (end - rpcReq.getTimestampMillis());

		// With an agent-assigned ID only the outcome is sent as an update; without one, a full
		// report is sent only for notable responses.
		String requestID = rpcResp == null ? "" : rpcResp.getRequestID();
		if (StringUtil.isNotBlank(requestID))
		{
			RPCUpdateRequest update = new RPCUpdateRequest();
			update.setRequestID(requestID);
			update.setResponseCode(httpResponse.getStatus());
			update.setResponseSize(bytesOut);
			update.setResponseMillis(durationMillis);

			Headers headersOut = transformHeaders(httpResponse);

			update.setHeadersOut(headersOut);

			rpcClient.updateRequest(update);
		}
		else if (httpResponse.getStatus() >= 300 || bytesOut > maxSize || durationMillis > maxTime.toTimeoutMillis())
		{
			// Reached with no request ID when the status is 300 or above, the size exceeds
			// maxSize, or the duration exceeds maxTime; for example, 600000 bytes exceeds the
			// default 524288.
			RPCPostRequest postReq = new RPCPostRequest();
			postReq.setPreRequestIn(rpcReq);
			postReq.setNowMillis(System.currentTimeMillis());

			Headers headersOut = transformHeaders(httpResponse);

			postReq.setHeadersOut(headersOut);
			// -2 is sent when no pre-request response was stored, because the agent returned none
			// or the call failed.
			postReq.setWAFResponse(rpcResp == null ? -2 : rpcResp.getWAFResponse());
			postReq.setResponseCode(httpResponse.getStatus());
			postReq.setResponseSize(bytesOut);
			postReq.setResponseMillis(durationMillis);

			rpcClient.postRequest(postReq);
		}
	}


	private boolean validContentLength(int contentLength, long maxPost)
	{
		return contentLength > 0 && contentLength <= maxPost;
	}

	private RPCPreRequest getRData(Request request, Headers headersIn)
	{
		RPCPreRequest rdata = new RPCPreRequest(headersIn);
		rdata.setServerVersion("Jetty/" + Jetty.VERSION);
		rdata.setServerFlavor("java:jetty");
		rdata.setServerName(request.getServerName());
		rdata.setTimestampMillis(request.getTimeStamp());
		rdata.setNowMillis(System.currentTimeMillis());
		rdata.setRemoteAddr(request.getRemoteAddr());
		rdata.setMethod(request.getMethod());
		rdata.setScheme(request.getScheme());
		// The query string is appended so the agent sees the full target, e.g. /search with q=x
		// gives /search?q=x.
		rdata.setUri(request.getQueryString() == null ? request.getRequestURI() : request.getRequestURI() + "?" + request.getQueryString());
		rdata.setProtocol(request.getProtocol());
		if (request.isSecure())
		{
			// Jetty exposes the TLS session under this attribute; when it is absent, empty strings
			// are sent, so secure requests always carry TLS fields and plain ones carry none.
			SSLSession sslSession = (SSLSession) request.getAttribute("org.eclipse.jetty.servlet.request.ssl_session");

			if (sslSession != null)
			{
				rdata.setTLSProtocol(sslSession.getProtocol());
				rdata.setTLSCipher(sslSession.getCipherSuite());
			}
			else
			{
				rdata.setTLSProtocol("");
				rdata.setTLSCipher("");
			}
		}
		return rdata;
	}



	private Headers transformHeaders(HttpServletResponse response)
	{
		Headers headers = new Headers();

		// Each value of a repeated header is added separately so none are lost.
		for (String name : response.getHeaderNames())
		{
			if (!validHeaderName(name))
				continue;

			for (String value : response.getHeaders(name))
			{
				headers.addHeader(name, value);
			}
		}

		return headers;
	}

	private Headers transformHeaders(HttpServletRequest request)
	{
		Headers headers = new Headers();

		for (Enumeration<String> names = request.getHeaderNames(); names.hasMoreElements();)
		{
			String name = names.nextElement();
			// Servlet header lookup ignores case, so the lower-cased name finds the same values
			// while the original spelling is kept in the output.
			String lcName = name.toLowerCase(Locale.ENGLISH);
			
			for( Enumeration<String> values = request.getHeaders(lcName); values.hasMoreElements();)
			{
				String value = values.nextElement();
				headers.addHeader(name, value);
			}
		}

		return headers;

	}

	private boolean validHeaderName(String name) 
	{
		return true;
	}

	private boolean validDispatchType(Request request)
	{
		// Only the initial client dispatch is inspected, so a forward or error dispatch of the
		// same request is not sent to the agent again.
		return request.getDispatcherType() == DispatcherType.REQUEST;
	}

	private boolean validMethod(String method)
	{
		// Upper-casing first means "options" is skipped just like "OPTIONS".
		String ucMethod = method.toUpperCase(Locale.ENGLISH);
		return !(ucMethod.equals("OPTIONS") || ucMethod.equals("CONNECT"));
	}

	private boolean validContentType(String contentType)
	{

		// Without a content type the body is never captured.
		if (contentType == null)
			return false;

		String lcContentType = contentType.toLowerCase(Locale.ENGLISH);

		// Prefix checks cover form bodies whatever parameters follow; substring checks cover
		// variants, e.g. "application/json; charset=utf-8" and "text/xml" match while "text/plain"
		// does not.
		return lcContentType.startsWith("application/x-www-form-urlencoded") ||
				lcContentType.startsWith("multipart/form-data") ||
				lcContentType.contains("json") ||
				lcContentType.contains("javascript") ||
				lcContentType.contains("xml");
	}



	
}
