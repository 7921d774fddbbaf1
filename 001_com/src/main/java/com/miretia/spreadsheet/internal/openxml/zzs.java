package com.miretia.spreadsheet.internal.openxml;

import com.miretia.internal.core.zzu;
import com.miretia.internal.openxml.xml.zza;
import com.miretia.spreadsheet.internal.openxml.preservation.zze;

import java.io.IOException;

/**
 * Base of the readers of one XML package part: loads the part and hands its root to the hooks.
 */
public abstract class zzs {

    private final String partName;
    private final zzah pkg;
    private PartRelationships relationships = new PartRelationships();

    protected zzs(String partName, zzah pkg) {
        this.partName = partName;
        this.pkg = pkg;
    }

    /** Whether the part's relationships are read. */
    protected abstract boolean zzaInternal();

    /** The store that keeps what the reader does not load. */
    protected abstract zze zzbInternal();

    /** Called after the root was read. */
    protected abstract void zzcInternal();

    /** Reads the root element. */
    protected abstract void zzaInternal(zza root) throws IOException;

    public void zzhInternal() throws IOException {
        byte[] xml = pkg.zzbInternal(partName);
        if (xml == null) {
            throw new IOException("Part '" + partName + "' not found.");
        }
        if (zzaInternal()) {
            relationships = PartRelationships.zzaInternal(pkg, partName);
        }
        zza.zzaInternal(xml, com.miretia.internal.core.zzs.zzaInternal((zzu<zza, ?>) this::zzaInternal));
        zzcInternal();
    }

    protected PartRelationships zzfInternal() {
        return relationships;
    }

    protected zzah zzeInternal() {
        return pkg;
    }

    protected String zzdInternal() {
        return partName;
    }

    /** The XML of an element as it is kept for preservation. */
    protected String zzaInternal(String xml) {
        return xml;
    }
}
