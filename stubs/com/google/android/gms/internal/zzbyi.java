// Stands in for Play services' internal protocol-buffer runtime: parse exception (javanano InvalidProtocolBufferNanoException).
package com.google.android.gms.internal;

import com.google.protobuf.nano.InvalidProtocolBufferNanoException;

public class zzbyi extends InvalidProtocolBufferNanoException {
    public zzbyi(InvalidProtocolBufferNanoException cause) {
        super(cause.getMessage());
        initCause(cause);
    }
}
