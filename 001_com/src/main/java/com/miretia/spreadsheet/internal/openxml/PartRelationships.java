package com.miretia.spreadsheet.internal.openxml;

import com.miretia.internal.openxml.io.packaging.Relationship;
import com.miretia.internal.openxml.xml.XmlElement;

import java.io.IOException;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The relationships of one package part, by id.
 */
public final class PartRelationships {

    private final Map<String, Relationship> relationships = new LinkedHashMap<>();

    /** Reads the relationships of the part (none when it has no .rels part). */
    static PartRelationships read(OpenXmlPackage pkg, String partName) throws IOException {
        PartRelationships result = new PartRelationships();
        int slash = partName.lastIndexOf('/');
        byte[] xml = pkg.readPart(partName.substring(0, slash + 1) + "_rels/" + partName.substring(slash + 1) + ".rels");
        if (xml != null) {
            XmlElement.parse(xml, root -> {
                for (Iterator<XmlElement> it = root.getChildElements().iterator(); it.hasNext(); ) {
                    XmlElement r = it.next();
                    result.relationships.put(r.getAttribute("Id"), new Relationship(r.getAttribute("Type"),
                            r.getAttribute("Target"), "External".equals(r.getAttribute("TargetMode"))));
                }
            });
        }
        return result;
    }

    /** The relationship with this id, or null (also for a null id). */
    public Relationship get(String id) {
        return id == null ? null : relationships.get(id);
    }

    /** The first relationship whose type ends with the suffix, or null. */
    Relationship findByType(String typeSuffix) {
        for (Relationship r : relationships.values()) {
            if (r.getType() != null && r.getType().endsWith(typeSuffix)) {
                return r;
            }
        }
        return null;
    }
}
