/*
 * Serves a request body that was already read into memory, so downstream code can read it through
 * the stream, a reader or the parameter methods. The stream is built once from the supplied bytes.
 * inputState is 0 until the stream (1) or reader (2) is handed out, and asking for the other one
 * afterwards throws IllegalStateException. Parameters merge the wrapped request's parameters with
 * a decoded form body and are cached after the first call.
 */
package com.fenrofen.jetty;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Map;

import javax.servlet.ServletInputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

import org.eclipse.jetty.http.HttpFields;
import org.eclipse.jetty.http.HttpMethod;
import org.eclipse.jetty.http.MimeTypes;
import org.eclipse.jetty.util.MultiMap;
import org.eclipse.jetty.util.UrlEncoded;
import org.eclipse.jetty.util.log.Log;
import org.eclipse.jetty.util.log.Logger;

/**
 * Jetty request wrapper that buffers the existing request input stream in memory to allow getParameter to be called and
 * still allow the real input stream to be read again by another downstream handler.
 */
public class PostReplayRequestWrapper extends HttpServletRequestWrapper
{
	private static final Logger LOG = Log.getLogger(PostReplayRequestWrapper.class);

	/**
	 * Built once, so every getInputStream call returns the same object and shares its read
	 * position.
	 */
	private final  FeedbackInputStream inputStream;
	private Map<String, String[]> parameterMap;

	private BufferedReader reader;
	private int inputState = 0;

	public PostReplayRequestWrapper(HttpServletRequest request, ByteArrayOutputStream bytes)
	{
		super(request);

		// A null buffer yields an empty body rather than an error.
		if(bytes == null) 
			bytes = new ByteArrayOutputStream();

		this.inputStream = new FeedbackInputStream(bytes.toByteArray());
	}


	@Override
	public ServletInputStream getInputStream() throws IOException {
		// Repeated calls are allowed once the stream is chosen; only an already opened reader
		// blocks it.
		if(inputState != 0 && inputState != 1)
			throw new IllegalStateException("Reader already opened");
		inputState = 1;
		return inputStream;
	}

	@Override
	public BufferedReader getReader() throws IOException
	{
		if(inputState != 0 && inputState != 2)
			throw new IllegalStateException("Stream already opened");

		// Repeat calls get the same reader so characters it has already buffered are not lost.
		if(inputState == 2)
			return reader;

		String encoding = getCharacterEncoding();
		if (encoding == null)
			encoding = StandardCharsets.ISO_8859_1.name();
		// getInputStream is called while inputState is still 0, so it passes its check; the state
		// becomes 2 only afterwards.
		reader = new BufferedReader(new InputStreamReader(getInputStream(), encoding));
		inputState = 2;
		return reader;
	}

	@Override
	public String getParameter(String key) {
		// A missing key and an empty value array both give null.
		String[] values = getParameterMap().get(key);

		return values != null && values.length > 0 ? values[0] : null;
	}

	@Override
	public String[] getParameterValues(String key) {
		return getParameterMap().get(key);
	}

	@Override
	public Enumeration<String> getParameterNames() {
		return Collections.enumeration(getParameterMap().keySet());
	}

	@Override
	public Map<String, String[]> getParameterMap() {
		// Built lazily once, so a later change of input state does not alter the cached result.
		if (this.parameterMap == null) {
			MultiMap<String> result = new MultiMap<>();
			Map<String, String[]> queryParams = super.getParameterMap();

			for (Map.Entry<String, String[]> entry : queryParams.entrySet()) {
				result.addValues(entry.getKey(), entry.getValue());
			}

			String contentType = getContentType();
			if (contentType != null && !contentType.isEmpty()) {
				// Strips parameters, so "application/x-www-form-urlencoded; charset=UTF-8" becomes
				// the bare type for the comparison.
				contentType = HttpFields.valueParameters(contentType, null);

				// The body is decoded only for form-encoded POST or PUT, and only while neither
				// the stream nor the reader has been handed out.
				if (MimeTypes.Type.FORM_ENCODED.is(contentType) && inputState == 0 && (HttpMethod.POST.is(getMethod()) || HttpMethod.PUT.is(getMethod()))) {
					try {
						MultiMap<String> contentParameters = new MultiMap<>();
						// Body values are added after the wrapped request's values, so for a key
						// present in both, getParameter returns the wrapped request's first value.
						UrlEncoded.decodeTo(getInputStream(), contentParameters, getCharacterEncoding(), -1, -1);
						result.addAllValues(contentParameters);
					} catch (IOException e) {
						// On a read failure the warning is logged and the map keeps only the
						// wrapped request's parameters.
						LOG.warn("Failed to read post body to build getParameterMap", e);
					}
				}
			}

			// Wrapped unmodifiable so callers cannot alter the cached map.
			this.parameterMap = Collections.unmodifiableMap(result.toStringArrayMap());
		}

		return this.parameterMap;
	}
}
