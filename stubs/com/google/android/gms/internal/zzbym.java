// Stands in for Play services' internal protocol-buffer runtime: wire-format constants (javanano WireFormatNano).
package com.google.android.gms.internal;

import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

public final class zzbym {
    public static final int[] zzcwQ = WireFormatNano.EMPTY_INT_ARRAY;
    public static final byte[] zzcwW = WireFormatNano.EMPTY_BYTES;

    public static int zzb(zzbyb input, int tag) throws IOException {
        return WireFormatNano.getRepeatedFieldArrayLength(input.in, tag);
    }
}
