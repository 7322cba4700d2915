/*
 * Encodes and decodes a protocol buffer message holding an int32 field 1, an int64 field 3 and a
 * repeated field 4 of nested zza messages. Each zza carries two strings and a byte array. Both
 * parsers loop over wire tags and store unrecognised ones as unknown fields. zzar appends each run
 * of field 4 entries to the existing array. Each writeTo emits only non-default values and skips
 * null array elements, and computeSerializedSize counts the same bytes so that buffers sized by it
 * fit exactly.
 */
package com.google.android.gms.internal;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.ExtendableMessageNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;
import java.util.Arrays;

public final class zzbxe extends ExtendableMessageNano<zzbxe> {
    /**
     * Field 4, a repeated embedded message. It starts as the shared empty array, and parsing
     * replaces it with a grown copy rather than writing into it.
     */
    public zza[] zzcuV;
    /**
     * Field 1. The parser only assigns 0 to 3.
     */
    public int zzcuM;
    /**
     * Field 3, encoded as an int64 varint with no range filter.
     */
    public long zzcuN;

    /**
     * Nested message with a string field 1 (zzaGP), a string field 2 (type) and a bytes field 3
     * (content).
     */
    public static final class zza extends ExtendableMessageNano<zza> {
        /**
         * A zero-length array built once on demand and shared by every empty zzbxe. volatile makes
         * the published reference visible to other threads.
         */
        private static volatile zza[] _emptyArray;
        public byte[] content;
        public String zzaGP;
        public String type;

        public zza() {
            this.zzaGP = "";
            this.type = "";
            this.content = WireFormatNano.EMPTY_BYTES;
            this.cachedSize = -1;
        }

        /**
         * Parses a whole byte array into a fresh instance and throws if the bytes are not a valid
         * message.
         */
        public static zza parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
            return MessageNano.mergeFrom(new zza(), data);
        }

        /**
         * Double-checked lazy initialisation: the unsynchronised check avoids the lock once the
         * array exists, and the second check under the lock stops two threads from each building
         * one.
         */
        public static zza[] emptyArray() {
            if (_emptyArray == null) {
                synchronized (InternalNano.LAZY_INIT_LOCK) {
                    if (_emptyArray == null) {
                        _emptyArray = new zza[0];
                    }
                }
            }
            return _emptyArray;
        }

        @Override
        public boolean equals(Object o) {
            if (o == this) {
                return true;
            }
            if (!(o instanceof zza)) {
                return false;
            }
            zza other = (zza) o;
            // The string comparisons are null-safe, so two null fields count as equal.
            if (this.zzaGP == null) {
                if (other.zzaGP != null) {
                    return false;
                }
            } else if (!this.zzaGP.equals(other.zzaGP)) {
                return false;
            }
            if (this.type == null) {
                if (other.type != null) {
                    return false;
                }
            } else if (!this.type.equals(other.type)) {
                return false;
            }
            if (!Arrays.equals(this.content, other.content)) {
                return false;
            }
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
            // The zzaGP hash is added to the class seed times 31, then type, content and unknown
            // data are folded in. All are null-safe, matching equals.
            int hashCode = ((((((this.zzaGP == null ? 0 : this.zzaGP.hashCode()) + ((getClass().getName().hashCode() + 527) * 31)) * 31) + (this.type == null ? 0 : this.type.hashCode())) * 31) + Arrays.hashCode(this.content)) * 31;
            if (!(this.unknownFieldData == null || this.unknownFieldData.isEmpty())) {
                i = this.unknownFieldData.hashCode();
            }
            return hashCode + i;
        }

        @Override
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            // A null or empty string is not written, so parsing the output leaves the field at its
            // "" default.
            if (!(this.zzaGP == null || this.zzaGP.equals(""))) {
                output.writeString(1, this.zzaGP);
            }
            if (!(this.type == null || this.type.equals(""))) {
                output.writeString(2, this.type);
            }
            // Arrays.equals compares contents, so any zero-length content is skipped, not only the
            // shared empty constant.
            if (!Arrays.equals(this.content, WireFormatNano.EMPTY_BYTES)) {
                output.writeBytes(3, this.content);
            }
            super.writeTo(output);
        }

        /**
         * Reads fields 1 to 3 (tags 10, 18 and 26, all length-delimited) until end of input or an
         * end-group tag. Repeated occurrences overwrite earlier ones.
         */
        public zza zzas(CodedInputByteBufferNano input) throws IOException {
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        return this;
                    case 10:
                        this.zzaGP = input.readString();
                        break;
                    case 18:
                        this.type = input.readString();
                        break;
                    case 26:
                        this.content = input.readBytes();
                        break;
                    default:
                        if (!super.storeUnknownField(input, tag)) {
                            return this;
                        }
                        break;
                }
            }
        }

        @Override
        public MessageNano mergeFrom(CodedInputByteBufferNano input) throws IOException {
            // Routes the generic merge entry point to zzas.
            return zzas(input);
        }

        @Override
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            if (!(this.zzaGP == null || this.zzaGP.equals(""))) {
                size += CodedOutputByteBufferNano.computeStringSize(1, this.zzaGP);
            }
            if (!(this.type == null || this.type.equals(""))) {
                size += CodedOutputByteBufferNano.computeStringSize(2, this.type);
            }
            // Empty content adds nothing, matching writeTo. Otherwise the tag, the length prefix
            // and the bytes are counted.
            if (Arrays.equals(this.content, WireFormatNano.EMPTY_BYTES)) {
                return size;
            }
            return size + CodedOutputByteBufferNano.computeBytesSize(3, this.content);
        }
    }

    public zzbxe() {
        this.zzcuM = 0;
        this.zzcuN = 0;
        // Uses the shared empty array, so a fresh message allocates nothing for field 4.
        this.zzcuV = zza.emptyArray();
        this.cachedSize = -1;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof zzbxe)) {
            return false;
        }
        zzbxe other = (zzbxe) o;
        if (this.zzcuM != other.zzcuM) {
            return false;
        }
        if (this.zzcuN != other.zzcuN) {
            return false;
        }
        // Arrays of nested messages are compared element by element through the library helper.
        if (!InternalNano.equals(this.zzcuV, other.zzcuV)) {
            return false;
        }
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
        int hashCode = (((((((getClass().getName().hashCode() + 527) * 31) + this.zzcuM) * 31) + ((int) (this.zzcuN ^ (this.zzcuN >>> 32)))) * 31) + InternalNano.hashCode(this.zzcuV)) * 31;
        if (!(this.unknownFieldData == null || this.unknownFieldData.isEmpty())) {
            i = this.unknownFieldData.hashCode();
        }
        return hashCode + i;
    }

    @Override
    public void writeTo(CodedOutputByteBufferNano output) throws IOException {
        int i = 0;
        if (this.zzcuM != 0) {
            output.writeInt32(1, this.zzcuM);
        }
        if (this.zzcuN != 0) {
            // zzcuN goes out as field 3, not 2, and the parser reads it under tag 24 to match.
            output.writeInt64(3, this.zzcuN);
        }
        if (this.zzcuV != null && this.zzcuV.length > 0) {
            while (i < this.zzcuV.length) {
                zza element = this.zzcuV[i];
                // Null entries are skipped, so they vanish after a round trip.
                // computeSerializedSize skips them in the same way.
                if (element != null) {
                    output.writeMessage(4, element);
                }
                i++;
            }
        }
        super.writeTo(output);
    }

    /**
     * Merges wire data into this message. Field 1 is filtered to 0 to 3, field 3 is overwritten,
     * and field 4 entries are appended after any existing ones.
     */
    public zzbxe zzar(CodedInputByteBufferNano input) throws IOException {
        while (true) {
            int tag = input.readTag();
            switch (tag) {
                case 0:
                    return this;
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
                // Tag 24 is field 3 as a varint.
                case 24:
                    this.zzcuN = input.readInt64();
                    break;
                // Tag 34 is field 4, with each entry being a length-prefixed zza.
                case 34:
                    // Counts consecutive tag-34 entries from the current one, then rewinds, so the
                    // array is grown once per run.
                    int arrLen = WireFormatNano.getRepeatedFieldArrayLength(input, 34);
                    int current = this.zzcuV == null ? 0 : this.zzcuV.length;
                    int newArrLen = arrLen + current;
                    zza[] newArr = new zza[newArrLen];
                    if (current != 0) {
                        System.arraycopy(this.zzcuV, 0, newArr, 0, current);
                    }
                    int i = current;
                    // Reads every entry but the last, consuming the next tag between entries. For
                    // example, with 1 existing and a run of 3, indices 1 and 2 are filled here and
                    // index 3 is filled after the loop.
                    while (i < newArr.length - 1) {
                        newArr[i] = new zza();
                        input.readMessage(newArr[i]);
                        input.readTag();
                        i++;
                    }
                    // The last entry is read without consuming a following tag, so the outer
                    // loop's readTag sees whatever comes next.
                    zza tail = new zza();
                    newArr[i] = tail;
                    input.readMessage(tail);
                    this.zzcuV = newArr;
                    break;
                default:
                    if (!super.storeUnknownField(input, tag)) {
                        return this;
                    }
                    break;
            }
        }
    }

    @Override
    public MessageNano mergeFrom(CodedInputByteBufferNano input) throws IOException {
        return zzar(input);
    }

    @Override
    protected int computeSerializedSize() {
        int size = super.computeSerializedSize();
        if (this.zzcuM != 0) {
            size += CodedOutputByteBufferNano.computeInt32Size(1, this.zzcuM);
        }
        if (this.zzcuN != 0) {
            size += CodedOutputByteBufferNano.computeInt64Size(3, this.zzcuN);
        }
        // With no field 4 entries, only the scalars and unknown data count.
        if (this.zzcuV == null || this.zzcuV.length <= 0) {
            return size;
        }
        int i = 0;
        while (i < this.zzcuV.length) {
            zza element = this.zzcuV[i];
            if (element != null) {
                // computeMessageSize includes the tag and the length prefix, matching what
                // writeMessage emits.
                size += CodedOutputByteBufferNano.computeMessageSize(4, element);
            }
            i++;
        }
        return size;
    }
}
