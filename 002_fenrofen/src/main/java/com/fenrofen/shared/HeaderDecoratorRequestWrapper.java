/*
 * Merges the agent's extra headers into the request view. getHeaders appends, after the request's
 * own values, every agent value whose name matches case-insensitively; getHeader takes the first
 * entry of that merged list, and getHeaderNames joins both sets of names.
 */
package com.fenrofen.shared;

import com.fenrofen.rpc.Headers;

import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

/**
 * Adds the request headers the agent returned to those of the request, for the downstream handler.
 */
public class HeaderDecoratorRequestWrapper extends HttpServletRequestWrapper {
    private final Headers headers;

    public HeaderDecoratorRequestWrapper( HttpServletRequest request, Headers headers ) {
        super( request );
        this.headers = headers;
    }

    @Override
    public String getHeader( String name ) {
        // The request's own value comes first; for a header that only the agent sent, such as
        // X-SigSci-Tags, the agent's value is returned.
        Enumeration<String> values = getHeaders( name );
        return values.hasMoreElements() ? values.nextElement() : null;
    }

    @Override
    public Enumeration<String> getHeaders( String name ) {
        List<String> values = Collections.list( super.getHeaders( name ) );
        for (String[] header : headers) {
            if (header[0].equalsIgnoreCase( name )) values.add( header[1] );
        }
        return Collections.enumeration( values );
    }

    @Override
    public Enumeration<String> getHeaderNames() {
        // The set drops repeats only on an exact-case match, so X-A and x-a are both listed.
        Set<String> names = new LinkedHashSet<String>( Collections.list( super.getHeaderNames() ) );
        for (String[] header : headers) {
            names.add( header[0] );
        }
        return Collections.enumeration( names );
    }
}
