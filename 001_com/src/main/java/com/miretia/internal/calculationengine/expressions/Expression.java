package com.miretia.internal.calculationengine.expressions;

/**
 * A node of a parsed formula.
 */
public abstract class Expression {

    public abstract ExpressionType getType();
}
