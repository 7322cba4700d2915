// Stands in for Play services' internal protocol-buffer runtime: extendable message (javanano ExtendableMessageNano).
package com.google.android.gms.internal;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.ExtendableMessageNano;
import com.google.protobuf.nano.FieldArray;

import java.io.IOException;

public abstract class zzbyd<M extends zzbyd<M>> extends zzbyj {
    protected FieldArray zzcwC;

    @Override
    protected int zzu() {
        return new Unknown(zzcwC).getSerializedSize();
    }

    @Override
    public void zza(zzbyc output) throws IOException {
        new Unknown(zzcwC).writeTo(output.out);
    }

    protected final boolean zza(zzbyb input, int tag) throws IOException {
        Unknown unknown = new Unknown(zzcwC);
        boolean kept = unknown.store(input.in, tag);
        zzcwC = unknown.data();
        return kept;
    }

    private static final class Unknown extends ExtendableMessageNano<Unknown> {
        Unknown(FieldArray data) {
            unknownFieldData = data;
        }

        boolean store(CodedInputByteBufferNano input, int tag) throws IOException {
            return storeUnknownField(input, tag);
        }

        FieldArray data() {
            return unknownFieldData;
        }

        @Override
        public Unknown mergeFrom(CodedInputByteBufferNano input) {
            return this;
        }
    }
}
