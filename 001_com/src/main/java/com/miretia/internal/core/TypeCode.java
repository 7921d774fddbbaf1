/*
 * Classifies a boxed value into a fixed kind by its runtime class, so callers can switch on the
 * kind instead of testing types.
 */
package com.miretia.internal.core;

import java.math.BigDecimal;
import java.time.LocalDateTime;

/**
 * Kind of a cell value; OBJECT stands for any other type.
 */
public enum TypeCode {
    EMPTY,
    BOOLEAN,
    CHARACTER,
    BYTE,
    SHORT,
    INTEGER,
    LONG,
    FLOAT,
    DOUBLE,
    BIG_DECIMAL,
    STRING,
    LOCAL_DATE_TIME,
    OBJECT;

    /**
     * Null maps to EMPTY, and any unlisted class, such as java.util.Date or BigInteger, maps to
     * OBJECT; since instanceof is used, a BigDecimal subclass still maps to BIG_DECIMAL.
     */
    public static TypeCode of(Object value) {
        if (value == null) return EMPTY;
        if (value instanceof Boolean) return BOOLEAN;
        if (value instanceof Character) return CHARACTER;
        if (value instanceof Byte) return BYTE;
        if (value instanceof Short) return SHORT;
        if (value instanceof Integer) return INTEGER;
        if (value instanceof Long) return LONG;
        if (value instanceof Float) return FLOAT;
        if (value instanceof Double) return DOUBLE;
        if (value instanceof BigDecimal) return BIG_DECIMAL;
        if (value instanceof String) return STRING;
        if (value instanceof LocalDateTime) return LOCAL_DATE_TIME;
        return OBJECT;
    }
}
