/*
 * Enumerates the kinds of parsed formula nodes; only a reference kind exists.
 */
package com.miretia.internal.calculationengine.expressions;

public enum ExpressionType {
    REFERENCE
}
