package com.miretia.internal.core.zzb;

/**
 * Binary data.
 */
public final class zzj {

    private final byte[] data;

    public zzj(byte[] data) {
        this.data = data;
    }

    public byte[] zzaInternal() {
        return data;
    }
}
