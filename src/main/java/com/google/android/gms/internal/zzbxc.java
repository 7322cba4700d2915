/*
 * Encodes and decodes a protocol buffer message with three fields: an int32 field 1, an int64
 * field 2 and a repeated int32 field 3. zzap reads wire tags in a loop. It keeps only enum values
 * in the accepted sets, drops the rest silently, and appends field 3 values read in either
 * unpacked or packed form. writeTo and computeSerializedSize must agree byte for byte, because
 * nano callers size the buffer from the size method and then write into it. equals and hashCode
 * treat a null and an empty set of unknown fields alike.
 */
package com.google.android.gms.internal;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.ExtendableMessageNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

public final class zzbxc extends ExtendableMessageNano<zzbxc> {
    /**
     * Field 1. The parser only ever assigns 0 to 3 here, though code may set any int directly.
     */
    public int zzcuM;
    /**
     * Field 2, read and written as a varint int64 with no range filter.
     */
    public long zzcuN;
    /**
     * Repeated field 3. Parsed values are kept only if they are -1000 or 0 to 15. It starts as the
     * shared empty array, and parsing replaces it with a new array instead of writing into it.
     */
    public int[] zzcuO;

    public zzbxc() {
        this.zzcuM = 0;
        this.zzcuN = 0;
        this.zzcuO = WireFormatNano.EMPTY_INT_ARRAY;
        // A cachedSize of -1 marks the encoded size as not yet computed, so the next size request
        // runs computeSerializedSize.
        this.cachedSize = -1;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof zzbxc)) {
            return false;
        }
        zzbxc other = (zzbxc) o;
        if (this.zzcuM != other.zzcuM) {
            return false;
        }
        if (this.zzcuN != other.zzcuN) {
            return false;
        }
        if (!InternalNano.equals(this.zzcuO, other.zzcuO)) {
            return false;
        }
        // A null and an empty unknown-field store count as equal, matching the same test in
        // hashCode.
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
        // Folds the class name, field 1, field 2 (high and low halves XORed) and the array
        // contents into a 31-multiplier chain. Two messages equal under equals therefore hash
        // alike.
        int hashCode = (((((((getClass().getName().hashCode() + 527) * 31) + this.zzcuM) * 31) + ((int) (this.zzcuN ^ (this.zzcuN >>> 32)))) * 31) + InternalNano.hashCode(this.zzcuO)) * 31;
        if (!(this.unknownFieldData == null || this.unknownFieldData.isEmpty())) {
            i = this.unknownFieldData.hashCode();
        }
        return hashCode + i;
    }

    @Override
    public void writeTo(CodedOutputByteBufferNano output) throws IOException {
        int i = 0;
        // Zero-valued scalars are skipped, and parsing an absent field leaves the default zero, so
        // a round trip keeps them.
        if (this.zzcuM != 0) {
            output.writeInt32(1, this.zzcuM);
        }
        if (this.zzcuN != 0) {
            output.writeInt64(2, this.zzcuN);
        }
        // Each element gets its own tag 24 (unpacked), even though the parser also accepts the
        // packed tag 26.
        if (this.zzcuO != null && this.zzcuO.length > 0) {
            while (i < this.zzcuO.length) {
                output.writeInt32(3, this.zzcuO[i]);
                i++;
            }
        }
        // Unknown fields and extensions are written after the known fields.
        super.writeTo(output);
    }

    /**
     * Merges wire data into this instance until end of input or an end-group tag. Scalars are
     * overwritten and field 3 values are appended to the existing array.
     */
    public zzbxc zzap(CodedInputByteBufferNano input) throws IOException {
        while (true) {
            int tag = input.readTag();
            switch (tag) {
                case 0:
                    return this;
                // Tag 8 is field 1 as a varint. A value outside 0 to 3 is consumed but dropped, so
                // zzcuM keeps its previous value.
                case 8:
                    int value = input.readInt32();
                    switch (value) {
                        case 0:
                        case 1:
                        case 2:
                        case 3:
                            this.zzcuM = value;
                            break;
                        default:
                            break;
                    }
                    break;
                case 16:
                    this.zzcuN = input.readInt64();
                    break;
                case 24:
                    // Counts how many tag-24 entries follow in a row, starting with the one just
                    // read, then rewinds. The tag of the first entry is already consumed, which is
                    // why later iterations read a tag first.
                    int arrayLength = WireFormatNano.getRepeatedFieldArrayLength(input, 24);
                    int[] newValues = new int[arrayLength];
                    int i = 0;
                    int j = 0;
                    while (i < arrayLength) {
                        if (i != 0) {
                            input.readTag();
                        }
                        int val24 = input.readInt32();
                        switch (val24) {
                            case -1000:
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
                                newValues[j] = val24;
                                j++;
                                break;
                            default:
                                break;
                        }
                        i++;
                    }
                    // Only accepted values are stored. For example, existing [2] plus read [5, 99,
                    // 7] gives j = 2 and merged [2, 5, 7].
                    if (j != 0) {
                        int currentLen = this.zzcuO == null ? 0 : this.zzcuO.length;
                        // When nothing was stored before and no value was dropped, the freshly
                        // read array is used as is, without copying.
                        if (currentLen == 0 && j == newValues.length) {
                            this.zzcuO = newValues;
                            break;
                        }
                        int[] merged = new int[(currentLen + j)];
                        if (currentLen != 0) {
                            System.arraycopy(this.zzcuO, 0, merged, 0, currentLen);
                        }
                        System.arraycopy(newValues, 0, merged, currentLen, j);
                        this.zzcuO = merged;
                        break;
                    }
                    break;
                // Tag 26 is field 3 in packed form: a byte length followed by consecutive varints.
                case 26:
                    // packed values: count the accepted ones first, then rewind and read them
                    int limit = input.pushLimit(input.readRawVarint32());
                    int oldPos = input.getPosition();
                    int count = 0;
                    while (input.getBytesUntilLimit() > 0) {
                        int val26 = input.readInt32();
                        switch (val26) {
                            case -1000:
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
                                count++;
                                break;
                            default:
                                break;
                        }
                    }
                    // With no accepted values, the block has already been consumed by the counting
                    // pass and the array is left unchanged.
                    if (count != 0) {
                        input.rewindToPosition(oldPos);
                        int arrLen = this.zzcuO == null ? 0 : this.zzcuO.length;
                        int[] arr = new int[(arrLen + count)];
                        if (arrLen != 0) {
                            System.arraycopy(this.zzcuO, 0, arr, 0, arrLen);
                        }
                        int idx = arrLen;
                        while (input.getBytesUntilLimit() > 0) {
                            int val2 = input.readInt32();
                            switch (val2) {
                                case -1000:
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
                                    arr[idx] = val2;
                                    idx++;
                                    break;
                                default:
                                    break;
                            }
                        }
                        this.zzcuO = arr;
                    }
                    input.popLimit(limit);
                    break;
                default:
                    // storeUnknownField returns false on an end-group tag, which ends this
                    // message. Any other unknown tag is kept and the loop continues.
                    if (!super.storeUnknownField(input, tag)) {
                        return this;
                    }
                    break;
            }
        }
    }

    @Override
    public MessageNano mergeFrom(CodedInputByteBufferNano input) throws IOException {
        // Dispatches the library's generic merge entry point to zzap.
        return zzap(input);
    }

    @Override
    protected int computeSerializedSize() {
        int computedValues;
        // The base size covers unknown fields and extensions, which writeTo emits after the known
        // fields.
        int size = super.computeSerializedSize();
        if (this.zzcuM != 0) {
            size += CodedOutputByteBufferNano.computeInt32Size(1, this.zzcuM);
        }
        if (this.zzcuN != 0) {
            size += CodedOutputByteBufferNano.computeInt64Size(2, this.zzcuN);
        }
        if (this.zzcuO != null && this.zzcuO.length > 0) {
            computedValues = 0;
            int i = 0;
            while (i < this.zzcuO.length) {
                computedValues += CodedOutputByteBufferNano.computeInt32SizeNoTag(this.zzcuO[i]);
                i++;
            }
            // Adds one tag byte per element, because tag 24 is below 128 and fits in one varint
            // byte. For example, [3, -1000] takes 1 + 10 value bytes (negative int32s encode as
            // 10-byte varints) plus 2 tag bytes, which is 13.
            size = (size + computedValues) + (this.zzcuO.length * 1);
        }
        return size;
    }
}
