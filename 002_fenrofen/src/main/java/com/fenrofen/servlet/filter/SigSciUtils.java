/*
 * isBlank is true for null, empty or whitespace-only text; copyStream returns the byte count and
 * closes neither stream.
 */
package com.fenrofen.servlet.filter;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

class SigSciUtils {

    static boolean isBlank( String s ) {
        return s == null || s.isBlank();
    }

    static long copyStream( InputStream in, OutputStream out ) throws IOException {
        return in.transferTo( out );
    }
}
