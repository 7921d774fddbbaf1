package com.miretia.spreadsheet.internal.openxml;

import com.miretia.internal.openxml.io.packaging.zzd;
import com.miretia.internal.openxml.xml.zza;

import java.io.IOException;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The relationships of one package part, by id.
 */
public final class PartRelationships {

    private final Map<String, zzd> relationships = new LinkedHashMap<>();

    /** Reads the relationships of the part (none when it has no .rels part). */
    static PartRelationships zzaInternal(zzah pkg, String partName) throws IOException {
        PartRelationships result = new PartRelationships();
        int slash = partName.lastIndexOf('/');
        byte[] xml = pkg.zzbInternal(partName.substring(0, slash + 1) + "_rels/" + partName.substring(slash + 1) + ".rels");
        if (xml != null) {
            zza.zzaInternal(xml, root -> {
                for (Iterator<zza> it = root.zzcInternal().zzaInternal(); it.hasNext(); ) {
                    zza r = it.next();
                    result.relationships.put(r.zzaInternal("Id"), new zzd(r.zzaInternal("Type"),
                            r.zzaInternal("Target"), "External".equals(r.zzaInternal("TargetMode"))));
                }
            });
        }
        return result;
    }

    /** The relationship with this id, or null (also for a null id). */
    public zzd zzcInternal(String id) {
        return id == null ? null : relationships.get(id);
    }

    /** The first relationship whose type ends with the suffix, or null. */
    zzd zzbInternal(String typeSuffix) {
        for (zzd r : relationships.values()) {
            if (r.zzbInternal() != null && r.zzbInternal().endsWith(typeSuffix)) {
                return r;
            }
        }
        return null;
    }
}
