/*
 * Encodes and decodes a protocol buffer message of eight scalar fields: an int32 field 1, an int64
 * field 2, and int32 fields 3 to 8. zzaq keeps field 1 only for values 0 to 18 and fields 3 to 8
 * only for values 0 to 2, ignoring anything else while still consuming it. writeTo skips zero
 * values, and computeSerializedSize must count exactly the bytes writeTo emits, since buffers are
 * sized from it. equals and hashCode compare every field plus unknown-field data, treating null
 * and empty unknown data alike.
 */
package com.google.android.gms.internal;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.ExtendableMessageNano;
import com.google.protobuf.nano.MessageNano;

import java.io.IOException;

public final class zzbxd extends ExtendableMessageNano<zzbxd> {
    /**
     * Field 1. The parser only assigns values 0 to 18.
     */
    public int zzcuM;
    /**
     * zzcuP through zzcuU are fields 3 to 8. The parser only assigns each one 0, 1 or 2.
     */
    public int zzcuP;
    public int zzcuQ;
    public int zzcuR;
    public int zzcuS;
    public int zzcuT;
    public int zzcuU;
    /**
     * Field 2, an int64 accepted with any value.
     */
    public long zzcuN;

    public zzbxd() {
        this.zzcuM = 0;
        this.zzcuN = 0;
        this.zzcuP = 0;
        this.zzcuQ = 0;
        this.zzcuR = 0;
        this.zzcuS = 0;
        this.zzcuT = 0;
        this.zzcuU = 0;
        // A cachedSize of -1 means the serialized size has not been computed yet.
        this.cachedSize = -1;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof zzbxd)) {
            return false;
        }
        zzbxd other = (zzbxd) o;
        if (this.zzcuM != other.zzcuM) {
            return false;
        }
        if (this.zzcuN != other.zzcuN) {
            return false;
        }
        if (this.zzcuP != other.zzcuP) {
            return false;
        }
        if (this.zzcuQ != other.zzcuQ) {
            return false;
        }
        if (this.zzcuR != other.zzcuR) {
            return false;
        }
        if (this.zzcuS != other.zzcuS) {
            return false;
        }
        if (this.zzcuT != other.zzcuT) {
            return false;
        }
        if (this.zzcuU != other.zzcuU) {
            return false;
        }
        // A null or empty unknown-field store on both sides counts as equal, so a parsed message
        // with no unknowns equals a freshly built one.
        if (this.unknownFieldData == null || this.unknownFieldData.isEmpty()) {
            if (other.unknownFieldData == null || other.unknownFieldData.isEmpty()) {
                return true;
            }
            return false;
        }
        if (!this.unknownFieldData.equals(other.unknownFieldData)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        int i = 0;
        // The chain order (M, N, then P to U) follows the field numbers, not the declaration
        // order. Every field that equals compares feeds in.
        int hashCode = (((((((((((((((((getClass().getName().hashCode() + 527) * 31) + this.zzcuM) * 31) + ((int) (this.zzcuN ^ (this.zzcuN >>> 32)))) * 31) + this.zzcuP) * 31) + this.zzcuQ) * 31) + this.zzcuR) * 31) + this.zzcuS) * 31) + this.zzcuT) * 31) + this.zzcuU) * 31;
        if (!(this.unknownFieldData == null || this.unknownFieldData.isEmpty())) {
            i = this.unknownFieldData.hashCode();
        }
        return hashCode + i;
    }

    @Override
    public void writeTo(CodedOutputByteBufferNano output) throws IOException {
        // A zero value is never written. Because parsing leaves a missing field at zero, a round
        // trip reproduces the same state.
        if (this.zzcuM != 0) {
            output.writeInt32(1, this.zzcuM);
        }
        if (this.zzcuN != 0) {
            output.writeInt64(2, this.zzcuN);
        }
        if (this.zzcuP != 0) {
            output.writeInt32(3, this.zzcuP);
        }
        if (this.zzcuQ != 0) {
            output.writeInt32(4, this.zzcuQ);
        }
        if (this.zzcuR != 0) {
            output.writeInt32(5, this.zzcuR);
        }
        if (this.zzcuS != 0) {
            output.writeInt32(6, this.zzcuS);
        }
        if (this.zzcuT != 0) {
            output.writeInt32(7, this.zzcuT);
        }
        if (this.zzcuU != 0) {
            output.writeInt32(8, this.zzcuU);
        }
        super.writeTo(output);
    }

    /**
     * Reads tags until end of input or an end-group tag and overwrites each recognised field.
     * Calling it again merges onto the existing values.
     */
    public zzbxd zzaq(CodedInputByteBufferNano input) throws IOException {
        while (true) {
            int tag = input.readTag();
            switch (tag) {
                case 0:
                    return this;
                // Tag 8 is field 1 as a varint. A value outside 0 to 18 is read and discarded, so
                // the old value stays.
                case 8:
                    int kind_value = input.readInt32();
                    switch (kind_value) {
                        case 0:
                        case 1:
                        case 2:
                        case 3:
                        case 4:
                        case 5:
                        case 6:
                        case 7:
                        case 8:
                        case 9:
                        case 10:
                        case 11:
                        case 12:
                        case 13:
                        case 14:
                        case 15:
                        case 16:
                        case 17:
                        case 18:
                            this.zzcuM = kind_value;
                            break;
                        default:
                            break;
                    }
                    break;
                // Tag 16 is field 2. There is no range check, and any long is stored.
                case 16:
                    this.zzcuN = input.readInt64();
                    break;
                // Tags 24, 32, 40, 48, 56 and 64 are fields 3 to 8 as varints, each with the same
                // 0-to-2 filter. For example, reading 5 under tag 40 leaves zzcuR unchanged.
                case 24:
                    int optA = input.readInt32();
                    switch (optA) {
                        case 0:
                        case 1:
                        case 2:
                            this.zzcuP = optA;
                            break;
                        default:
                            break;
                    }
                    break;
                case 32:
                    int optB = input.readInt32();
                    switch (optB) {
                        case 0:
                        case 1:
                        case 2:
                            this.zzcuQ = optB;
                            break;
                        default:
                            break;
                    }
                    break;
                case 40:
                    int optC = input.readInt32();
                    switch (optC) {
                        case 0:
                        case 1:
                        case 2:
                            this.zzcuR = optC;
                            break;
                        default:
                            break;
                    }
                    break;
                case 48:
                    int optD = input.readInt32();
                    switch (optD) {
                        case 0:
                        case 1:
                        case 2:
                            this.zzcuS = optD;
                            break;
                        default:
                            break;
                    }
                    break;
                case 56:
                    int optE = input.readInt32();
                    switch (optE) {
                        case 0:
                        case 1:
                        case 2:
                            this.zzcuT = optE;
                            break;
                        default:
                            break;
                    }
                    break;
                case 64:
                    int optF = input.readInt32();
                    switch (optF) {
                        case 0:
                        case 1:
                        case 2:
                            this.zzcuU = optF;
                            break;
                        default:
                            break;
                    }
                    break;
                default:
                    // Unknown tags are stored for re-emission. A false result means an end-group
                    // tag was reached, which ends this message.
                    if (!super.storeUnknownField(input, tag)) {
                        return this;
                    }
                    break;
            }
        }
    }

    @Override
    public MessageNano mergeFrom(CodedInputByteBufferNano input) throws IOException {
        // Routes the library's generic merge entry point to zzaq.
        return zzaq(input);
    }

    @Override
    protected int computeSerializedSize() {
        // Starts from the size of unknown fields and extensions so that the total matches writeTo.
        int size = super.computeSerializedSize();
        if (this.zzcuM != 0) {
            size += CodedOutputByteBufferNano.computeInt32Size(1, this.zzcuM);
        }
        if (this.zzcuN != 0) {
            size += CodedOutputByteBufferNano.computeInt64Size(2, this.zzcuN);
        }
        if (this.zzcuP != 0) {
            size += CodedOutputByteBufferNano.computeInt32Size(3, this.zzcuP);
        }
        if (this.zzcuQ != 0) {
            size += CodedOutputByteBufferNano.computeInt32Size(4, this.zzcuQ);
        }
        if (this.zzcuR != 0) {
            size += CodedOutputByteBufferNano.computeInt32Size(5, this.zzcuR);
        }
        if (this.zzcuS != 0) {
            size += CodedOutputByteBufferNano.computeInt32Size(6, this.zzcuS);
        }
        if (this.zzcuT != 0) {
            size += CodedOutputByteBufferNano.computeInt32Size(7, this.zzcuT);
        }
        // The early return gives the same total as adding to size and falling through.
        if (this.zzcuU != 0) {
            return size + CodedOutputByteBufferNano.computeInt32Size(8, this.zzcuU);
        }
        return size;
    }
}
