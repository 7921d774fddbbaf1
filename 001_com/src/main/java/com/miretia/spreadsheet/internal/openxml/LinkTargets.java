package com.miretia.spreadsheet.internal.openxml;

import java.net.URI;
import java.net.URISyntaxException;

/**
 * Link target helpers.
 */
public final class LinkTargets {

    /** The file name of a link target: "file:///C:/a%20b.png" gives "C:/a b.png"; other targets stay as they are. */
    public static String toFileName(String target) {
        try {
            URI uri = new URI(target);
            if (uri.getScheme() == null || "file".equalsIgnoreCase(uri.getScheme())) {
                String path = uri.getPath();
                if (uri.getAuthority() != null) {
                    return "//" + uri.getAuthority() + path;
                }
                return path.matches("/[A-Za-z]:.*") ? path.substring(1) : path;
            }
        } catch (URISyntaxException e) {
            // not a URI: a plain file name
        }
        return target;
    }
}
