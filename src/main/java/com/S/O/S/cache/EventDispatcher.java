/*
 * Keeps the set of license handlers for one session context, tracks which one is current, and
 * releases the previous handler when the current one changes. The constructor builds a fixed list
 * of four handlers and trims it by configuration flags, so the collection is fixed once
 * construction ends. Callers switch handlers through setCurrentHandler, which can first push the
 * handler's result into a ResultHandler and routes any HandlerException to the log and to the
 * error reporter reached through the shared FlagHelper. Log text comes from a static string table
 * that the static initializer fills and decryptString decodes lazily, one entry at a time.
 */
package com.S.O.S.cache;

import com.product.account.license.Result;
import com.product.core.license.Config;
import com.product.core.license.Handler;
import com.product.core.license.LicenseItem;
import com.product.core.license.ResultHandler;
import com.S.O.S.pluginui.LicenseChecker;

import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class EventDispatcher {
    /**
     * Session handler passed in at construction; getContext, getName, getDescription and
     * getCreatedDate all read through it.
     */
    @NotNull
    private final Handler context;
    /**
     * Handlers kept after construction-time filtering; built only from List.of or Stream.toList,
     * so the collection cannot be modified.
     */
    @NotNull
    private final Collection<LicenseItem<?>> handlers;
    /**
     * Volatile so a handler set on one thread is seen by readers on others; null means no handler
     * is selected.
     */
    @Nullable
    private volatile LicenseItem<?> currentHandler;
    /**
     * Shared state passed in by the caller and also handed to several of the handlers;
     * setCurrentHandler uses it to report handler errors.
     */
    final FlagHelper flags;
    /**
     * Holds the 14 raw entries produced by the static initializer; decryptString reads them by
     * index.
     */
    private static final String[] ENCRYPTED_STRINGS;
    /**
     * Same size as the raw table and filled lazily, so each entry is decoded at most once and
     * later calls reuse the result.
     */
    private static final String[] DECRYPTED_CACHE;

    // Unpacks the two encoded string blocks; each chunk is preceded by its length.
    static {
        String[] strings = new String[14];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        // The first chunk's length is set here; every later length is read from the packed text
        // itself.
        int chunkLength = 3;
        int key = 110;
        boolean lastPass = false;
        int pos = -1;
        while (true) {
            pos++;
            // Takes the chunkLength characters that follow the current position.
            char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
            for (int j = 0; j < chars.length; j++) {
                // The mask depends on the character's position within its chunk, so it repeats
                // every seven characters; positions 0 and 7 get the same mask.
                chars[j] = (char) (chars[j] ^ (key ^ chunkMask(j)));
            }
            strings[count++] = new String(chars).intern();
            pos += chunkLength;
            if (pos < packedLength) {
                chunkLength = packed.charAt(pos);
            } else if (lastPass) {
                break;
            } else {
                // the second block uses another key
                packed = "";
                packedLength = packed.length();
                chunkLength = '\n';
                key = 124;
                // Starts at -1 because the loop increments pos before reading, so reading resumes
                // at index 0 of the new block.
                pos = -1;
                lastPass = true;
            }
        }
        ENCRYPTED_STRINGS = strings;
        DECRYPTED_CACHE = new String[14];
    }

    EventDispatcher(FlagHelper pluginState, @NotNull Handler sessionContext) {
        this.flags = pluginState;
        this.context = sessionContext;
        // The four candidates are created in this order, and filtering keeps that order, which
        // decides which entry findHandler returns first.
        List<LicenseItem<?>> pluginHandlers = List.of(new TicketClient(sessionContext, pluginState), new Session(pluginState, sessionContext), new PrefsUpdateCache(sessionContext, pluginState), new Checker(sessionContext));
        // When ticket clients are turned off in the config, every TicketClient is removed and the
        // other three handlers stay.
        if (!sessionContext.getConfig().isTicketClientEnabled()) {
            pluginHandlers = pluginHandlers.stream().filter(EventDispatcher::isFilterHandler).toList();
        }

        // Runs after the ticket-client filter, so with both flags off only PrefsUpdateCache and
        // Checker remain.
        if (!sessionContext.getConfig().isSessionEnabled()) {
            pluginHandlers = pluginHandlers.stream().filter(EventDispatcher::isLoaderHandler).toList();
        }

        // Checked last and overrides both filters: an open-source config always ends with no
        // handlers, so findHandler returns null for every class.
        if (LicenseChecker.isOpenSourceKind(sessionContext.getConfig())) {
            pluginHandlers = List.of();
        }

        this.handlers = pluginHandlers;
    }

    @NotNull
    public Config getContext() {
        // Returns the config of the session handler, not the handler itself; getSession returns
        // the handler.
        return this.context.getConfig();
    }

    @NotNull
    public String getName() {
        return this.getContext().getName();
    }

    @NotNull
    public String getDescription() {
        return this.getContext().getDescription();
    }

    @NotNull
    public Date getCreatedDate() {
        // Delegates to the session handler, not to the config that getName and getDescription
        // read.
        return this.getSession().getCreatedDate();
    }

    @NotNull
    public Handler getSession() {
        return this.context;
    }

    @Nullable
    public Result getCurrentResult() {
        // Reads the volatile field once into a local, so the null check and getResult use the same
        // handler even if another thread replaces it in between.
        LicenseItem<?> handler = this.getCurrentHandler();
        return handler != null ? handler.getResult() : null;
    }

    @Nullable
    public LicenseItem<?> getCurrentHandler() {
        return this.currentHandler;
    }

    /**
     * When forceUpdate is true, a ResultHandler receives its own current result before the swap's
     * cleanup. When forceUpdate is false, only the field changes and the previous handler is
     * released.
     */
    public void setCurrentHandler(@Nullable LicenseItem<?> handler, boolean forceUpdate) {
        LicenseItem<?> previousHandler = this.currentHandler;
        this.currentHandler = handler;
        // A null handler or one that is not a ResultHandler skips the update even when forceUpdate
        // is true.
        if (forceUpdate && handler instanceof ResultHandler) {
            Result result = handler.getResult();

            try {
                ((ResultHandler) handler).handleResult(result);
            } catch (HandlerException uhe) {
                // The cast keeps only the low 32 bits of the long; decryptString receives that int
                // as its salt.
                long seed = 41099018613450L;
                String message = uhe.getMessage();
                // A null exception message is replaced by a decoded fallback so the log line that
                // follows always has text to append.
                if (message == null) {
                    message = decryptString(-476570520 - -18795, 476570520 + 6990, (int) seed);
                }
                // Logs and reports, then carries on: a handler failure does not stop the swap or
                // the release of the previous handler.
                FlagHelper.LOG.error(decryptString(-476570520 - -18794, 476570520 - 9505, (int) seed) + message, uhe);
                this.flags.getErrorReporter().report(this.getContext(), uhe);
            }
        }

        // Setting the same handler again returns early, so it is not stopped or cleared, though a
        // forced update above has already run.
        if (previousHandler == handler) {
            return;
        }

        // release whatever the previous handler was holding
        if (previousHandler instanceof AbstractTicketClient) {
            ((AbstractTicketClient) previousHandler).stop();
        } else if (previousHandler instanceof PrefsUpdateCache) {
            ((PrefsUpdateCache) previousHandler).setState(null);
        } else if (previousHandler instanceof Session) {
            ((Session) previousHandler).setState(null);
        } else if (previousHandler instanceof Checker) {
            ((Checker) previousHandler).setState(null);
        }
    }

    @NotNull
    public Collection<LicenseItem<?>> getHandlers() {
        return this.handlers;
    }

    /**
     * Linear search in construction order; isAssignableFrom lets a superclass or interface match a
     * subclass instance, and the first match wins.
     */
    public <T extends LicenseItem<?>> T findHandler(Class<T> handlerClass) {
        Iterator<LicenseItem<?>> iterator = this.getHandlers().iterator();

        while (iterator.hasNext()) {
            LicenseItem<?> handler = iterator.next();
            if (handlerClass.isAssignableFrom(handler.getClass())) {
                return handlerClass.cast(handler);
            }
        }

        // Reached when no handler matches, including when the list is empty.
        return null;
    }

    // Keeps every handler except sessions.
    private static boolean isLoaderHandler(LicenseItem<?> handler) {
        return !(handler instanceof Session);
    }

    // Keeps every handler except ticket clients.
    private static boolean isFilterHandler(LicenseItem<?> handler) {
        return !(handler instanceof TicketClient);
    }

    /**
     * Mask chosen by index % 7; any remainder from 6 upward falls to the default.
     */
    private static int chunkMask(int index) {
        switch (index % 7) {
            case 0:
                return 24;
            case 1:
                return 123;
            case 2:
                return 81;
            case 3:
                return 109;
            case 4:
                return 22;
            case 5:
                return 51;
            default:
                return 78;
        }
    }

    // Decodes and caches one of the packed strings.
    private static String decryptString(int id, int seed, int salt) {
        // XORs the three values and keeps the low 16 bits to pick the table slot; the result must
        // fall inside the 14-entry table.
        int index = (id ^ salt ^ 0xffffd719) & 0xffff;
        if (DECRYPTED_CACHE[index] == null) {
            char[] chars = ENCRYPTED_STRINGS[index].toCharArray();
            // The low byte of the entry's first character selects an offset that shifts both
            // starting keys.
            int offset = byteMask(chars[0] & 0xff);
            int mixed = seed ^ salt;
            // Subtraction can go negative and is wrapped back into 0..255. For example, 10 - 30 =
            // -20 becomes 236.
            int evenKey = (mixed & 0xff) - offset;
            if (evenKey < 0) {
                evenKey += 256;
            }
            // Takes the second byte of the mixed value, bits 8 to 15, and wraps it the same way as
            // the even key.
            int oddKey = ((mixed & 0xffff) >>> 8) - offset;
            if (oddKey < 0) {
                oddKey += 256;
            }
            // Even and odd positions use separate keys. After each character, its key is rotated
            // right by 3 within a byte and XORed with the decoded character, so each result
            // depends on all earlier characters in its half. For example, a key of 1 rotates to 32
            // before the XOR.
            for (int j = 0; j < chars.length; j++) {
                if (j % 2 == 0) {
                    chars[j] = (char) (chars[j] ^ evenKey);
                    evenKey = ((evenKey >>> 3 | evenKey << 5) ^ chars[j]) & 0xff;
                } else {
                    chars[j] = (char) (chars[j] ^ oddKey);
                    oddKey = ((oddKey >>> 3 | oddKey << 5) ^ chars[j]) & 0xff;
                }
            }
            // Interning lets equal decoded strings share one instance; a later call for the same
            // slot returns this cached value without decoding again.
            DECRYPTED_CACHE[index] = new String(chars).intern();
        }
        return DECRYPTED_CACHE[index];
    }

    /**
     * Maps a byte value to an offset. Input is masked to 0..255, so only 255 reaches the default.
     */
    private static int byteMask(int value) {
        switch (value) {
            case 0: return 179;
            case 1: return 213;
            case 2: return 88;
            case 3: return 59;
            case 4: return 209;
            case 5: return 248;
            case 6: return 100;
            case 7: return 81;
            case 8: return 99;
            case 9: return 30;
            case 10: return 215;
            case 11: return 253;
            case 12: return 236;
            case 13: return 95;
            case 14: return 240;
            case 15: return 172;
            case 16: return 46;
            case 17: return 9;
            case 18: return 55;
            case 19: return 123;
            case 20: return 107;
            case 21: return 23;
            case 22: return 155;
            case 23: return 149;
            case 24: return 126;
            case 25: return 200;
            case 26: return 50;
            case 27: return 101;
            case 28: return 47;
            case 29: return 142;
            case 30: return 148;
            case 31: return 252;
            case 32: return 69;
            case 33: return 127;
            case 34: return 41;
            case 35: return 78;
            case 36: return 188;
            case 37: return 80;
            case 38: return 22;
            case 39: return 162;
            case 40: return 116;
            case 41: return 208;
            case 42: return 196;
            case 43: return 154;
            case 44: return 189;
            case 45: return 254;
            case 46: return 153;
            case 47: return 185;
            case 48: return 140;
            case 49: return 171;
            case 50: return 70;
            case 51: return 227;
            case 52: return 231;
            case 53: return 136;
            case 54: return 220;
            case 55: return 143;
            case 56: return 91;
            case 57: return 93;
            case 58: return 169;
            case 59: return 180;
            case 60: return 58;
            case 61: return 111;
            case 62: return 24;
            case 63: return 203;
            case 64: return 26;
            case 65: return 146;
            case 66: return 249;
            case 67: return 133;
            case 68: return 86;
            case 69: return 216;
            case 70: return 63;
            case 71: return 106;
            case 72: return 190;
            case 73: return 98;
            case 74: return 77;
            case 75: return 89;
            case 76: return 71;
            case 77: return 4;
            case 78: return 207;
            case 79: return 197;
            case 80: return 152;
            case 81: return 0;
            case 82: return 32;
            case 83: return 25;
            case 84: return 65;
            case 85: return 145;
            case 86: return 115;
            case 87: return 19;
            case 88: return 230;
            case 89: return 20;
            case 90: return 114;
            case 91: return 53;
            case 92: return 219;
            case 93: return 243;
            case 94: return 83;
            case 95: return 92;
            case 96: return 75;
            case 97: return 2;
            case 98: return 76;
            case 99: return 250;
            case 100: return 27;
            case 101: return 245;
            case 102: return 39;
            case 103: return 214;
            case 104: return 177;
            case 105: return 241;
            case 106: return 17;
            case 107: return 168;
            case 108: return 79;
            case 109: return 218;
            case 110: return 120;
            case 111: return 221;
            case 112: return 85;
            case 113: return 225;
            case 114: return 54;
            case 115: return 48;
            case 116: return 97;
            case 117: return 161;
            case 118: return 42;
            case 119: return 182;
            case 120: return 44;
            case 121: return 35;
            case 122: return 67;
            case 123: return 49;
            case 124: return 239;
            case 125: return 3;
            case 126: return 193;
            case 127: return 205;
            case 128: return 33;
            case 129: return 90;
            case 130: return 223;
            case 131: return 132;
            case 132: return 232;
            case 133: return 147;
            case 134: return 199;
            case 135: return 238;
            case 136: return 163;
            case 137: return 175;
            case 138: return 194;
            case 139: return 224;
            case 140: return 14;
            case 141: return 170;
            case 142: return 255;
            case 143: return 64;
            case 144: return 73;
            case 145: return 144;
            case 146: return 187;
            case 147: return 217;
            case 148: return 96;
            case 149: return 112;
            case 150: return 198;
            case 151: return 181;
            case 152: return 103;
            case 153: return 212;
            case 154: return 165;
            case 155: return 125;
            case 156: return 237;
            case 157: return 178;
            case 158: return 66;
            case 159: return 40;
            case 160: return 62;
            case 161: return 167;
            case 162: return 43;
            case 163: return 102;
            case 164: return 18;
            case 165: return 138;
            case 166: return 37;
            case 167: return 21;
            case 168: return 159;
            case 169: return 137;
            case 170: return 29;
            case 171: return 82;
            case 172: return 119;
            case 173: return 131;
            case 174: return 130;
            case 175: return 135;
            case 176: return 1;
            case 177: return 15;
            case 178: return 174;
            case 179: return 7;
            case 180: return 247;
            case 181: return 45;
            case 182: return 104;
            case 183: return 5;
            case 184: return 105;
            case 185: return 157;
            case 186: return 118;
            case 187: return 12;
            case 188: return 191;
            case 189: return 242;
            case 190: return 128;
            case 191: return 56;
            case 192: return 206;
            case 193: return 204;
            case 194: return 122;
            case 195: return 51;
            case 196: return 108;
            case 197: return 109;
            case 198: return 68;
            case 199: return 246;
            case 200: return 87;
            case 201: return 210;
            case 202: return 129;
            case 203: return 34;
            case 204: return 233;
            case 205: return 186;
            case 206: return 141;
            case 207: return 151;
            case 208: return 158;
            case 209: return 31;
            case 210: return 192;
            case 211: return 36;
            case 212: return 8;
            case 213: return 229;
            case 214: return 222;
            case 215: return 166;
            case 216: return 13;
            case 217: return 235;
            case 218: return 60;
            case 219: return 139;
            case 220: return 121;
            case 221: return 234;
            case 222: return 28;
            case 223: return 160;
            case 224: return 84;
            case 225: return 11;
            case 226: return 150;
            case 227: return 251;
            case 228: return 211;
            case 229: return 110;
            case 230: return 201;
            case 231: return 134;
            case 232: return 16;
            case 233: return 228;
            case 234: return 117;
            case 235: return 195;
            case 236: return 124;
            case 237: return 156;
            case 238: return 184;
            case 239: return 61;
            case 240: return 164;
            case 241: return 38;
            case 242: return 6;
            case 243: return 113;
            case 244: return 176;
            case 245: return 10;
            case 246: return 74;
            case 247: return 52;
            case 248: return 183;
            case 249: return 57;
            case 250: return 72;
            case 251: return 202;
            case 252: return 244;
            case 253: return 226;
            case 254: return 94;
            default: return 173;
        }
    }
}
