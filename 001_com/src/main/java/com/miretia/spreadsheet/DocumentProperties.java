/*
 * Keeps built-in properties in an enum-keyed map and custom properties in an insertion-ordered
 * map, and both getters hand out the live maps for callers to edit.
 */
package com.miretia.spreadsheet;

import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Built-in properties are kept as text; dates as "yyyy-MM-ddTHH:mm:ss".
 */
public final class DocumentProperties {
    /**
     * EnumMap iterates in the enum's declaration order, whatever the order of insertion.
     */
    private final Map<BuiltInDocumentProperties, String> builtIn = new EnumMap<>(BuiltInDocumentProperties.class);
    private final Map<String, Object> custom = new LinkedHashMap<>();

    public Map<BuiltInDocumentProperties, String> getBuiltIn() {
        return builtIn;
    }

    public Map<String, Object> getCustom() {
        return custom;
    }

    /**
     * Replaces any earlier value; EnumMap accepts null values, so a null is stored rather than
     * removing the entry.
     */
    public void setBuiltIn(BuiltInDocumentProperties name, String value) {
        builtIn.put(name, value);
    }
}
