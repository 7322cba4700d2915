// Stands in for Play services' internal protocol-buffer runtime: input buffer (javanano CodedInputByteBufferNano).
package com.google.android.gms.internal;

import com.google.protobuf.nano.CodedInputByteBufferNano;

import java.io.IOException;

public final class zzbyb {
    final CodedInputByteBufferNano in;

    zzbyb(CodedInputByteBufferNano in) {
        this.in = in;
    }

    public int zzaeW() throws IOException {
        return in.readTag();
    }

    public long zzaeZ() throws IOException {
        return in.readInt64();
    }

    public int zzafa() throws IOException {
        return in.readInt32();
    }

    public String readString() throws IOException {
        return in.readString();
    }

    public byte[] readBytes() throws IOException {
        return in.readBytes();
    }

    public void zza(zzbyj message) throws IOException {
        in.readMessage(message);
    }

    public int zzaff() throws IOException {
        return in.readRawVarint32();
    }

    public int zzrf(int length) throws IOException {
        return in.pushLimit(length);
    }

    public void zzrg(int oldLimit) {
        in.popLimit(oldLimit);
    }

    public int zzafk() {
        return in.getBytesUntilLimit();
    }

    public int getPosition() {
        return in.getPosition();
    }

    public void zzrh(int position) {
        in.rewindToPosition(position);
    }
}
