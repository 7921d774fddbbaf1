package com.miretia.spreadsheet.internal.openxml;

import com.miretia.internal.openxml.xml.XmlElement;
import com.miretia.spreadsheet.internal.openxml.preservation.PreservationStore;

import java.io.IOException;

/**
 * Base of the readers of one XML package part: loads the part and hands its root to the hooks.
 */
public abstract class XmlPartReader {

    private final String partName;
    private final OpenXmlPackage pkg;
    private PartRelationships relationships = new PartRelationships();

    protected XmlPartReader(String partName, OpenXmlPackage pkg) {
        this.partName = partName;
        this.pkg = pkg;
    }

    /** Whether the part's relationships are read. */
    protected abstract boolean readsRelationships();

    /** The store that keeps what the reader does not load. */
    protected abstract PreservationStore getPreservationStore();

    /** Called after the root was read. */
    protected abstract void afterRead();

    /** Reads the root element. */
    protected abstract void readRoot(XmlElement root) throws IOException;

    public void load() throws IOException {
        byte[] xml = pkg.readPart(partName);
        if (xml == null) {
            throw new IOException("Part '" + partName + "' not found.");
        }
        if (readsRelationships()) {
            relationships = PartRelationships.read(pkg, partName);
        }
        XmlElement.parse(xml, com.miretia.internal.core.Lambdas.unchecked(this::readRoot));
        afterRead();
    }

    protected PartRelationships getRelationships() {
        return relationships;
    }

    protected OpenXmlPackage getPackage() {
        return pkg;
    }

    protected String getPartName() {
        return partName;
    }

    /** The XML of an element as it is kept for preservation. */
    protected String toPreservedXml(String xml) {
        return xml;
    }
}
