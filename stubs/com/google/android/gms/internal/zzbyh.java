// Stands in for Play services' internal protocol-buffer runtime: equals/hashCode helpers (javanano InternalNano).
package com.google.android.gms.internal;

import com.google.protobuf.nano.InternalNano;

public final class zzbyh {
    public static final Object zzcwK = InternalNano.LAZY_INIT_LOCK;

    public static boolean equals(int[] a, int[] b) {
        return InternalNano.equals(a, b);
    }

    public static boolean equals(Object[] a, Object[] b) {
        return InternalNano.equals(a, b);
    }

    public static int hashCode(int[] a) {
        return InternalNano.hashCode(a);
    }

    public static int hashCode(Object[] a) {
        return InternalNano.hashCode(a);
    }
}
