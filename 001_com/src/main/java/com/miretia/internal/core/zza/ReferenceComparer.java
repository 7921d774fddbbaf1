package com.miretia.internal.core.zza;

/**
 * Equality by reference; collections made with it compare keys with ==.
 */
public final class ReferenceComparer {
}
