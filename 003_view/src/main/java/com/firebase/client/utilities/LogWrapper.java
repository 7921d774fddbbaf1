/*
 * Wraps a java.util.logging logger per component; debug messages go out at FINE level.
 */
package com.firebase.client.utilities;

import java.util.logging.Logger;

public class LogWrapper {
    private final Logger logger;

    public LogWrapper(String component) {
        this.logger = Logger.getLogger(component);
    }

    public void debug(String message) {
        this.logger.fine(message);
    }
}
