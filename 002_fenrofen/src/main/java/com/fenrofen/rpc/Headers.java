package com.fenrofen.rpc;

import java.util.ArrayList;

/**
 * Ordered list of header name/value pairs; a name appears once per value.
 */
public class Headers extends ArrayList<String[]> {
    private static final long serialVersionUID = 1L;

    public void addHeader( String name, String value ) {
        add( new String[] { name, value } );
    }
}
