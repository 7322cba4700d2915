// Stands in for Play services' internal protocol-buffer runtime: message base (javanano MessageNano).
package com.google.android.gms.internal;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;

import java.io.IOException;

public abstract class zzbyj extends MessageNano {
    protected volatile int zzcwL = -1;

    public static final <T extends zzbyj> T zza(T message, byte[] data) throws zzbyi {
        try {
            return MessageNano.mergeFrom(message, data);
        } catch (InvalidProtocolBufferNanoException e) {
            throw new zzbyi(e);
        }
    }

    @Override
    public int getCachedSize() {
        if (zzcwL < 0) {
            getSerializedSize();
        }
        return zzcwL;
    }

    @Override
    public int getSerializedSize() {
        zzcwL = zzu();
        return zzcwL;
    }

    protected int zzu() {
        return 0;
    }

    @Override
    public void writeTo(CodedOutputByteBufferNano output) throws IOException {
        zza(new zzbyc(output));
    }

    public void zza(zzbyc output) throws IOException {
    }

    @Override
    public MessageNano mergeFrom(CodedInputByteBufferNano input) throws IOException {
        return zzb(new zzbyb(input));
    }

    public abstract zzbyj zzb(zzbyb input) throws IOException;
}
