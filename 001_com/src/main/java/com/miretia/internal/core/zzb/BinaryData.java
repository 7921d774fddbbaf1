/*
 * Wraps a byte array; getBytes returns the same array the constructor received.
 */
package com.miretia.internal.core.zzb;

/**
 * Binary data.
 */
public final class BinaryData {

    private final byte[] data;

    public BinaryData(byte[] data) {
        this.data = data;
    }

    public byte[] getBytes() {
        return data;
    }
}
