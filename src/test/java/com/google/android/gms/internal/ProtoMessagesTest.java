/*
 * Round-trip tests for the nano-protobuf classes zzbxc, zzbxd, zzbxe and zzbxe.zza. For each test
 * the expected bytes are written field by field into the shared buf through out, and the message's
 * own serialization must match them byte for byte. The bytes are then parsed back into an empty
 * message and compared by equals and hashCode. out is reused with reset(), and written() copies
 * only up to its current position.
 */
package com.google.android.gms.internal;

import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;

import org.junit.Test;

import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.fail;

public class ProtoMessagesTest {
    /**
     * 512 bytes is more than any message here needs; writing past the end makes
     * CodedOutputByteBufferNano throw.
     */
    private final byte[] buf = new byte[512];
    private final CodedOutputByteBufferNano out = CodedOutputByteBufferNano.newInstance(buf);

    private byte[] written() {
        return Arrays.copyOf(buf, out.position());
    }

    /**
     * Because the comparison is by bytes, the expected writes must follow the class's own field
     * order and encoding exactly; the parsed copy is returned for further checks.
     */
    private static <T extends MessageNano> T roundTrip(T message, T empty, byte[] expected) throws Exception {
        byte[] bytes = MessageNano.toByteArray(message);
        assertArrayEquals(expected, bytes);
        T parsed = MessageNano.mergeFrom(empty, bytes);
        assertEquals(message, parsed);
        assertEquals(message.hashCode(), parsed.hashCode());
        return parsed;
    }

    @Test
    public void zzbxcRepeatedPackedAndUnknownFields() throws Exception {
        zzbxc m = new zzbxc();
        m.zzcuM = 3;
        m.zzcuN = -2L;
        m.zzcuO = new int[]{-1000, 0, 15};
        // Repeated field 3 is written unpacked, one tag per element; -1000 as an int32 is
        // sign-extended into a 10-byte varint.
        out.writeInt32(1, 3);
        out.writeInt64(2, -2L);
        out.writeInt32(3, -1000);
        out.writeInt32(3, 0);
        out.writeInt32(3, 15);
        roundTrip(m, new zzbxc(), written());

        out.reset();
        int[] packed = {7, -1000, 99, 15};
        // The packed length is the sum of the element sizes: 7, 99 and 15 take one byte each and
        // -1000 takes ten, giving 14.
        int size = 0;
        for (int v : packed) {
            size += CodedOutputByteBufferNano.computeInt32SizeNoTag(v);
        }
        out.writeInt32(3, 1);
        // Wire type 2 marks field 3 as length-delimited, so the parser must read the run of
        // varints that follows as packed elements.
        out.writeTag(3, 2);
        out.writeRawVarint32(size);
        for (int v : packed) {
            out.writeInt32NoTag(v);
        }
        // Fields 9 and 10 are given no member in the message; because known has parsed's zzcuO and
        // defaults elsewhere, its differing from parsed means the parse kept something from them.
        out.writeFixed32(9, 0x12345678);
        out.writeString(10, "kept");
        zzbxc parsed = MessageNano.mergeFrom(new zzbxc(), written());
        assertArrayEquals(new int[]{1, 7, -1000, 15}, parsed.zzcuO);

        zzbxc known = new zzbxc();
        known.zzcuO = parsed.zzcuO;
        assertNotEquals(known, parsed);
        // Serializing parsed again must carry those extra fields along, so the re-parse is equal
        // and gives identical bytes.
        zzbxc again = MessageNano.mergeFrom(new zzbxc(), MessageNano.toByteArray(parsed));
        assertEquals(parsed, again);
        assertArrayEquals(MessageNano.toByteArray(parsed), MessageNano.toByteArray(again));
    }

    @Test
    public void zzbxdAllFields() throws Exception {
        zzbxd m = new zzbxd();
        m.zzcuM = 18;
        // Long.MIN_VALUE is the largest varint case, using all ten bytes.
        m.zzcuN = Long.MIN_VALUE;
        m.zzcuP = 1;
        m.zzcuQ = 2;
        m.zzcuR = 1;
        m.zzcuS = 2;
        m.zzcuT = 1;
        m.zzcuU = 2;
        out.writeInt32(1, 18);
        out.writeInt64(2, Long.MIN_VALUE);
        // Fields 3 to 8 alternate 1, 2, 1, 2, 1, 2, matching zzcuP through zzcuU as set above.
        for (int field = 3; field <= 8; field++) {
            out.writeInt32(field, field % 2 == 1 ? 1 : 2);
        }
        roundTrip(m, new zzbxd(), written());
    }

    @Test
    public void zzbxeWithNestedMessages() throws Exception {
        zzbxe.zza a = new zzbxe.zza();
        // The é takes two bytes in UTF-8, so the string's length prefix is 7 for six characters.
        a.zzaGP = "power\u00e9";
        a.type = "image/png";
        a.content = new byte[]{0, -1, 42};
        out.writeString(1, "power\u00e9");
        out.writeString(2, "image/png");
        out.writeBytes(3, new byte[]{0, -1, 42});
        byte[] aBytes = written();
        roundTrip(a, new zzbxe.zza(), aBytes);
        assertEquals(a, zzbxe.zza.parseFrom(aBytes));

        zzbxe.zza b = new zzbxe.zza();
        b.type = "text";
        zzbxe m = new zzbxe();
        m.zzcuM = 2;
        m.zzcuN = 1234567890123L;
        m.zzcuV = new zzbxe.zza[]{a, b};
        out.reset();
        out.writeInt32(1, 2);
        // zzbxe writes zzcuN under field number 3, not 2 as the other two classes do.
        out.writeInt64(3, 1234567890123L);
        // Each element of zzcuV is its own length-delimited field 4 holding that nested message's
        // serialized bytes.
        out.writeBytes(4, aBytes);
        out.writeBytes(4, MessageNano.toByteArray(b));
        zzbxe parsed = roundTrip(m, new zzbxe(), written());
        assertEquals(2, parsed.zzcuV.length);
        assertArrayEquals(a.content, parsed.zzcuV[0].content);
    }

    @Test
    public void truncatedInputIsRejected() {
        // Any exception other than InvalidProtocolBufferNanoException escapes and fails the test,
        // and so does reaching fail().
        try {
            zzbxe.zza.parseFrom(new byte[]{10, 5, 'a'});
            fail();
        } catch (InvalidProtocolBufferNanoException expected) {
        }
    }
}
