/*
 * Walks a JSON byte array with Jackson's streaming parser and reports each object, array and
 * scalar to a JsonSink, which decides whether to descend into a container, skip it or stop. The
 * parse and parseFirst entry points wrap codecs in a sink and hand it to parseInto, which opens
 * the parser, moves onto the first token and starts readObject. readObject, readTokens, readField
 * and readArray then recurse, each leaving the parser on the token just after the value it
 * consumed. A false answer from a sink's value or end callback raises StopParsingException, which
 * parseInto swallows so the caller still receives the partly filled sink. Format errors carry
 * message prefixes that decodeString unpacks from the table built in the static block and caches.
 */
package com.S.O.S.cache;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

import org.jetbrains.annotations.ApiStatus;

/**
 * Streams JSON through Jackson tokens into a {@link JsonSink}.
 */
@ApiStatus.Internal
public final class JsonStreamReader {

    /**
     * Delegates with a null filter key.
     */
    public static Object parse(byte[] resourceBytes, ByteCodec codec) throws Throwable {
        return parse(resourceBytes, codec, null);
    }

    /**
     * Builds a KeyedSink from the filter key and codec, runs the whole parse into it and returns
     * that sink's result field.
     */
    public static Object parse(byte[] resourceBytes, ByteCodec codec, String filterKey) throws Throwable {
        return parseInto(resourceBytes, new KeyedSink(filterKey, codec)).result;
    }

    /** Overload taking several codecs. */
    public static Object parseFirst(byte[] resourceBytes, ByteCodec keyedCodec, ByteCodec... otherCodecs) throws Throwable {
        // The keyed codec and the remaining codecs go into one MultiCodecSink, and its result() is
        // read once parsing ends or stops.
        return parseInto(resourceBytes, new MultiCodecSink(otherCodecs, keyedCodec)).result();
    }

    /**
     * The sink passed in is returned as is, so results are read from that instance. Only an input
     * whose first token is an object can be walked, because readObject rejects anything else.
     */
    public static <T extends JsonSink> T parseInto(byte[] resourceBytes, T sink) throws Throwable {
        boolean normal = FlowFlags.normal();
        try {
            JsonParser parser = new JsonFactory().createParser(resourceBytes);
            try {
                // When the input holds no token at all, nextToken returns null, readObject is not
                // called and the sink comes back with no callbacks made.
                if (normal && parser.nextToken() != null) {
                    readObject(null, parser, sink);
                }
            } catch (Throwable e) {
                // Every Throwable lands here, StopParsingException included, so the parser is
                // closed before the outer catch sees it. A failure while closing is attached as
                // suppressed, so the original error is the one rethrown.
                if (!normal || parser != null) {
                    try {
                        parser.close();
                    } catch (Throwable closeError) {
                        e.addSuppressed(closeError);
                    }
                }
                throw e;
            }
            // Success path: closes the parser after the top-level object has been read.
            if (!normal || parser != null) {
                parser.close();
            }
        } catch (StopParsingException stop) {
            // the sink asked to stop; return what it has collected
        }
        // Reached both after a full parse and after a sink-requested stop; format and I/O errors
        // do not reach here.
        return sink;
    }

    /**
     * Precondition: the parser sits on START_OBJECT. On return it sits on the token after the
     * matching END_OBJECT. fieldName is null for the top-level object and for objects that are
     * array elements.
     */
    private static void readObject(String fieldName, JsonParser parser, JsonSink sink) throws IOException {
        boolean normal = FlowFlags.normal();

        // Expect opening brace
        JsonToken current = parser.currentToken();
        if (!normal || current != JsonToken.START_OBJECT) {
            throwUnexpected(current);
            return;
        }

        // startObject decides whether to descend. When it returns false, skipChildren jumps to the
        // matching END_OBJECT with no callbacks for the contents, yet endObject below is still
        // called for that object.
        if (sink.startObject(fieldName)) {
            // Move to first field or END_OBJECT
            parser.nextToken();
            readTokens(parser, sink);
        } else {
            // Skip this object's content
            parser.skipChildren();
        }

        // Confirm closing brace
        current = parser.currentToken();
        if (current == JsonToken.END_OBJECT) {
            // Only after endObject agrees does the parser advance, which keeps the postcondition
            // that the caller finds the next token waiting.
            if (sink.endObject(fieldName)) {
                parser.nextToken();
                return;
            }
            // A false endObject ends the whole parse: the exception unwinds every recursive frame
            // back to parseInto.
            throw new StopParsingException();
        }
        throwUnexpected(current);
    }

    /**
     * Reads the fields of an object until its closing token.
     * The caller consumes that closing token.
     */
    private static void readTokens(JsonParser parser, JsonSink sink) throws IOException {
        boolean normal = FlowFlags.normal();
        // Each pass handles one field, and readField leaves the parser on the next FIELD_NAME or
        // the closing token. For {"a":1,"b":[2]}: FIELD_NAME a gives value("a","1"); FIELD_NAME b
        // enters readArray, which calls startArray("b"), value(null,"2") and endArray("b");
        // END_OBJECT then returns to readObject.
        do {
            JsonToken current = parser.currentToken();

            if (current == JsonToken.FIELD_NAME) {
                // The name is captured before nextToken, because the parser's current position
                // moves to the value afterwards.
                String fieldName = parser.getCurrentName();
                // Move past field name to its value
                parser.nextToken();
                // Read this value (could be object, array, scalar)
                readField(fieldName, parser, sink);
                if (!normal) {
                    return;
                }
                // In a do-while, continue jumps to the loop condition rather than the top of the
                // body.
                continue;
            }

            // END_ARRAY is accepted here as well; readObject then checks for END_OBJECT itself and
            // raises the error on a mismatch.
            if (normal && (current == JsonToken.END_OBJECT || current == JsonToken.END_ARRAY)) {
                return;  // caller will consume END token
            }
            // Any other token where a field name or closing brace is expected becomes a
            // JsonFormatException.
            throwUnexpected(current);
        } while (normal);
    }

    /**
     * Called when the parser is positioned AT the field's value token.
     * Reads the value and advances past it.
     */
    private static void readField(String fieldName, JsonParser parser, JsonSink sink) throws IOException {
        // Precondition: the parser sits on the value token. Postcondition: it sits on the token
        // following the whole value.
        boolean inverted = FlowFlags.inverted();
        JsonToken current = parser.currentToken();
        if (!inverted) {
            // Scalars cover strings, numbers, booleans and null. getText gives their textual form:
            // string content without quotes, numbers as written, and the literal true, false or
            // null.
            if (current.isScalarValue()) {
                if (sink.value(fieldName, parser.getText())) {
                    // Advance past the scalar value token
                    parser.nextToken();
                    return;
                }
                // A false from sink.value stops the parse in the same way as a false from
                // endObject.
                throw new StopParsingException();
            }

            // Complex value: object or array
            if (current == JsonToken.START_OBJECT) {
                readObject(fieldName, parser, sink);
                return;
            }

            if (current == JsonToken.START_ARRAY) {
                readArray(fieldName, parser, sink);
                return;
            }
        } else if (current == JsonToken.START_OBJECT) {
            readArray(fieldName, parser, sink);
        }

        // Reached for any token that is neither a scalar nor the start of a container. The message
        // is a decoded prefix followed by the token's enum name.
        throwError(decodeString(-2033682120 - 28691, 2033682120 + 11981, (int) 61007976750282L) + current.name());
    }

    /**
     * Mirrors readObject for arrays. Elements are passed to the sink with a null field name, and
     * nested containers recurse through readField.
     */
    private static void readArray(String fieldName, JsonParser parser, JsonSink sink) throws IOException {
        boolean inverted = FlowFlags.inverted();
        JsonToken current = parser.currentToken();
        if (inverted || current != JsonToken.START_ARRAY) {
            throwUnexpected(current);
            return;
        }

        // If startArray returns false, the contents are skipped, but endArray is still called
        // below.
        if (sink.startArray(fieldName)) {
            // Advance past START_ARRAY to the first element
            parser.nextToken();
            // Terminates because each readField call advances past exactly one element, so the
            // loop ends on the array's closing token.
            while (parser.currentToken() != JsonToken.END_ARRAY) {
                readField(null, parser, sink);
            }
        } else {
            parser.skipChildren();
        }

        current = parser.currentToken();
        if (current == JsonToken.END_ARRAY) {
            // As with objects, a false endArray halts the parse instead of advancing.
            if (sink.endArray(fieldName)) {
                parser.nextToken();
                return;
            }
            throw new StopParsingException();
        }
        throwUnexpected(current);
    }

    /**
     * Builds the error message from a decoded prefix and the token's enum name, for example
     * START_ARRAY.
     */
    private static void throwUnexpected(JsonToken token) throws IOException {
        throwError(decodeString(1870237830 - 15462, -1870237830 - -28409, (int) 63103529714126L) + token.name());
    }

    /**
     * This is the single throw point for JsonFormatException. parseInto closes the parser and
     * rethrows it, whereas StopParsingException is swallowed there.
     */
    private static void throwError(String message) throws IOException {
        throw new JsonFormatException(message);
    }

    /**
     * Masked entries filled by the static block, one per slot.
     */
    private static final String[] stringPool;
    /**
     * Decoded strings, indexed like stringPool and filled lazily by decodeString.
     */
    private static final String[] stringCache;

    // Unpacks the masked string table: each entry is preceded by its length.
    static {
        // count advances once per chunk, so the packed data may hold no more chunks than the two
        // slots.
        String[] pool = new String[2];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        char chunkLength = '\u0011';
        // Starts at -1 because the loop increments before reading. The same increment later steps
        // over each length character.
        int offset = -1;
        while (true) {
            offset++;
            char[] chars = packed.substring(offset, offset + chunkLength).toCharArray();
            int i = 0;
            do {
                int mask;
                // The mask cycles over character positions with a period of seven, and each
                // character is XORed with 25 combined with that position's mask.
                switch (i % 7) {
                    case 0: mask=54;break;
                    case 1: mask=124;break;
                    case 2: mask=119;break;
                    case 3: mask=103;break;
                    case 4: mask=90;break;
                    case 5: mask=118;break;
                    default: mask=41;break;
                }
                chars[i] = (char) (chars[i] ^ (25 ^ mask));
                i++;
            } while (i < chars.length);
            // Interning makes an entry share one instance with any equal string.
            pool[count++] = new String(chars).intern();
            // After a chunk, offset points at the next length character. Reaching the end of the
            // packed data ends unpacking.
            if ((offset += chunkLength) >= packedLength) {
                break;
            }
            chunkLength = packed.charAt(offset);
        }
        stringPool = pool;
        stringCache = new String[2];
    }

    /**
     * Maps the three arguments to a table slot, returns the cached string if present, and
     * otherwise unmasks the pool entry with two rolling keys and caches the result.
     */
    private static String decodeString(int indexKey, int charKey, int seed) {
        // The arguments are mixed only by XOR and a mask, and the resulting slot must be 0 or 1 to
        // fit the two-entry arrays.
        int key = (indexKey ^ seed ^ 0x55EF) & 0xFFFF;
        if (stringCache[key] != null) {
            return stringCache[key];
        }

        // The first character's low byte selects k from the fixed 256-case table below. That
        // character is itself decoded in the loop like all the others.
        char[] data = stringPool[key].toCharArray();
        int k = 0;
        switch (data[0]&255) {
            case 0: k=37;break;
            case 1: k=242;break;
            case 2: k=139;break;
            case 3: k=112;break;
            case 4: k=151;break;
            case 5: k=12;break;
            case 6: k=202;break;
            case 7: k=89;break;
            case 8: k=240;break;
            case 9: k=120;break;
            case 10: k=158;break;
            case 11: k=251;break;
            case 12: k=122;break;
            case 13: k=180;break;
            case 14: k=137;break;
            case 15: k=20;break;
            case 16: k=82;break;
            case 17: k=246;break;
            case 18: k=76;break;
            case 19: k=196;break;
            case 20: k=163;break;
            case 21: k=241;break;
            case 22: k=248;break;
            case 23: k=117;break;
            case 24: k=50;break;
            case 25: k=173;break;
            case 26: k=16;break;
            case 27: k=10;break;
            case 28: k=95;break;
            case 29: k=106;break;
            case 30: k=227;break;
            case 31: k=121;break;
            case 32: k=168;break;
            case 33: k=232;break;
            case 34: k=253;break;
            case 35: k=192;break;
            case 36: k=149;break;
            case 37: k=64;break;
            case 38: k=204;break;
            case 39: k=237;break;
            case 40: k=99;break;
            case 41: k=208;break;
            case 42: k=199;break;
            case 43: k=45;break;
            case 44: k=108;break;
            case 45: k=101;break;
            case 46: k=61;break;
            case 47: k=32;break;
            case 48: k=245;break;
            case 49: k=210;break;
            case 50: k=134;break;
            case 51: k=65;break;
            case 52: k=172;break;
            case 53: k=40;break;
            case 54: k=200;break;
            case 55: k=128;break;
            case 56: k=104;break;
            case 57: k=105;break;
            case 58: k=153;break;
            case 59: k=252;break;
            case 60: k=87;break;
            case 61: k=216;break;
            case 62: k=110;break;
            case 63: k=52;break;
            case 64: k=130;break;
            case 65: k=7;break;
            case 66: k=222;break;
            case 67: k=185;break;
            case 68: k=24;break;
            case 69: k=31;break;
            case 70: k=125;break;
            case 71: k=133;break;
            case 72: k=229;break;
            case 73: k=6;break;
            case 74: k=212;break;
            case 75: k=119;break;
            case 76: k=236;break;
            case 77: k=94;break;
            case 78: k=233;break;
            case 79: k=194;break;
            case 80: k=34;break;
            case 81: k=218;break;
            case 82: k=161;break;
            case 83: k=116;break;
            case 84: k=13;break;
            case 85: k=225;break;
            case 86: k=5;break;
            case 87: k=68;break;
            case 88: k=81;break;
            case 89: k=239;break;
            case 90: k=35;break;
            case 91: k=11;break;
            case 92: k=42;break;
            case 93: k=118;break;
            case 94: k=80;break;
            case 95: k=53;break;
            case 96: k=129;break;
            case 97: k=66;break;
            case 98: k=18;break;
            case 99: k=74;break;
            case 100: k=159;break;
            case 101: k=107;break;
            case 102: k=23;break;
            case 103: k=55;break;
            case 104: k=231;break;
            case 105: k=170;break;
            case 106: k=213;break;
            case 107: k=27;break;
            case 108: k=127;break;
            case 109: k=93;break;
            case 110: k=224;break;
            case 111: k=17;break;
            case 112: k=115;break;
            case 113: k=206;break;
            case 114: k=181;break;
            case 115: k=235;break;
            case 116: k=124;break;
            case 117: k=1;break;
            case 118: k=150;break;
            case 119: k=54;break;
            case 120: k=62;break;
            case 121: k=98;break;
            case 122: k=157;break;
            case 123: k=255;break;
            case 124: k=15;break;
            case 125: k=56;break;
            case 126: k=126;break;
            case 127: k=145;break;
            case 128: k=100;break;
            case 129: k=2;break;
            case 130: k=177;break;
            case 131: k=49;break;
            case 132: k=83;break;
            case 133: k=38;break;
            case 134: k=244;break;
            case 135: k=25;break;
            case 136: k=182;break;
            case 137: k=41;break;
            case 138: k=148;break;
            case 139: k=138;break;
            case 140: k=167;break;
            case 141: k=193;break;
            case 142: k=209;break;
            case 143: k=250;break;
            case 144: k=219;break;
            case 145: k=59;break;
            case 146: k=69;break;
            case 147: k=201;break;
            case 148: k=3;break;
            case 149: k=160;break;
            case 150: k=75;break;
            case 151: k=169;break;
            case 152: k=197;break;
            case 153: k=48;break;
            case 154: k=144;break;
            case 155: k=187;break;
            case 156: k=44;break;
            case 157: k=220;break;
            case 158: k=84;break;
            case 159: k=186;break;
            case 160: k=221;break;
            case 161: k=184;break;
            case 162: k=205;break;
            case 163: k=189;break;
            case 164: k=162;break;
            case 165: k=114;break;
            case 166: k=188;break;
            case 167: k=171;break;
            case 168: k=143;break;
            case 169: k=228;break;
            case 170: k=230;break;
            case 171: k=90;break;
            case 172: k=113;break;
            case 173: k=85;break;
            case 174: k=136;break;
            case 175: k=103;break;
            case 176: k=175;break;
            case 177: k=71;break;
            case 178: k=70;break;
            case 179: k=226;break;
            case 180: k=155;break;
            case 181: k=142;break;
            case 182: k=72;break;
            case 183: k=217;break;
            case 184: k=22;break;
            case 185: k=147;break;
            case 186: k=109;break;
            case 187: k=91;break;
            case 188: k=174;break;
            case 189: k=132;break;
            case 190: k=79;break;
            case 191: k=243;break;
            case 192: k=102;break;
            case 193: k=179;break;
            case 194: k=30;break;
            case 195: k=77;break;
            case 196: k=39;break;
            case 197: k=254;break;
            case 198: k=78;break;
            case 199: k=165;break;
            case 200: k=19;break;
            case 201: k=215;break;
            case 202: k=164;break;
            case 203: k=247;break;
            case 204: k=123;break;
            case 205: k=0;break;
            case 206: k=26;break;
            case 207: k=211;break;
            case 208: k=223;break;
            case 209: k=195;break;
            case 210: k=73;break;
            case 211: k=146;break;
            case 212: k=140;break;
            case 213: k=43;break;
            case 214: k=97;break;
            case 215: k=29;break;
            case 216: k=183;break;
            case 217: k=135;break;
            case 218: k=249;break;
            case 219: k=58;break;
            case 220: k=191;break;
            case 221: k=21;break;
            case 222: k=141;break;
            case 223: k=178;break;
            case 224: k=111;break;
            case 225: k=238;break;
            case 226: k=190;break;
            case 227: k=156;break;
            case 228: k=96;break;
            case 229: k=46;break;
            case 230: k=67;break;
            case 231: k=63;break;
            case 232: k=9;break;
            case 233: k=166;break;
            case 234: k=28;break;
            case 235: k=152;break;
            case 236: k=8;break;
            case 237: k=4;break;
            case 238: k=207;break;
            case 239: k=51;break;
            case 240: k=154;break;
            case 241: k=33;break;
            case 242: k=14;break;
            case 243: k=234;break;
            case 244: k=36;break;
            case 245: k=198;break;
            case 246: k=176;break;
            case 247: k=88;break;
            case 248: k=131;break;
            case 249: k=92;break;
            case 250: k=86;break;
            case 251: k=57;break;
            case 252: k=214;break;
            case 253: k=60;break;
            case 254: k=203;break;
            default: k=47;break;
        }
        // carry starts from the low 8 bits of charKey ^ seed, and rot from bits 8 to 15. Each is
        // shifted down by k modulo 256.
        int carry = (charKey ^ seed) & 255;
        carry = (carry - k + 256) % 256;
        int rot = ((charKey ^ seed) & 65535) >>> 8;
        // Java's % keeps the sign of the dividend, so the extra +256 and second modulo bring a
        // negative difference back into 0..255.
        rot = ((rot - k) % 256 + 256) % 256;
        for (int m = 0; m < data.length; m++) {
            if (m % 2 == 0) {
                data[m] = (char) ((int) data[m] ^ carry);
                // The key is rotated left by 5 within 8 bits and mixed with the character just
                // decoded; for example carry 129 rotates to 48 before the XOR. Each key therefore
                // depends on earlier decoded characters of the same parity, so decoding must run
                // left to right.
                carry = ((carry << 5 | carry >>> 3) ^ data[m]) & 255;
            } else {
                data[m] = (char) ((int) data[m] ^ rot);
                rot = ((rot << 5 | rot >>> 3) ^ data[m]) & 255;
            }
        }

        // Stored so that later calls with the same slot skip decoding and get the same interned
        // instance.
        stringCache[key] = new String(data).intern();
        return stringCache[key];
    }

}
