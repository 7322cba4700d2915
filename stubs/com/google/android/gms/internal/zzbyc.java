// Stands in for Play services' internal protocol-buffer runtime: output buffer (javanano CodedOutputByteBufferNano).
package com.google.android.gms.internal;

import com.google.protobuf.nano.CodedOutputByteBufferNano;

import java.io.IOException;

public final class zzbyc {
    final CodedOutputByteBufferNano out;

    zzbyc(CodedOutputByteBufferNano out) {
        this.out = out;
    }

    public void zzJ(int field, int value) throws IOException {
        out.writeInt32(field, value);
    }

    public void zzb(int field, long value) throws IOException {
        out.writeInt64(field, value);
    }

    public void zzq(int field, String value) throws IOException {
        out.writeString(field, value);
    }

    public void zzb(int field, byte[] value) throws IOException {
        out.writeBytes(field, value);
    }

    public void zza(int field, zzbyj value) throws IOException {
        out.writeMessage(field, value);
    }

    public static int zzL(int field, int value) {
        return CodedOutputByteBufferNano.computeInt32Size(field, value);
    }

    public static int zzf(int field, long value) {
        return CodedOutputByteBufferNano.computeInt64Size(field, value);
    }

    public static int zzrl(int value) {
        return CodedOutputByteBufferNano.computeInt32SizeNoTag(value);
    }

    public static int zzr(int field, String value) {
        return CodedOutputByteBufferNano.computeStringSize(field, value);
    }

    public static int zzc(int field, byte[] value) {
        return CodedOutputByteBufferNano.computeBytesSize(field, value);
    }

    public static int zzc(int field, zzbyj value) {
        return CodedOutputByteBufferNano.computeMessageSize(field, value);
    }
}
