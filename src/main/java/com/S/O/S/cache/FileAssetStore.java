package com.S.O.S.cache;

import com.app.core.license.Config;
import com.app.core.license.LicenseException;
import com.app.model.license.Result;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.util.text.Strings;
import com.intellij.util.EnvironmentUtil;
import com.jetbrains.ls.responses.EncodedAsset;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Date;
import java.util.StringTokenizer;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class FileAssetStore implements AssetStorage {

    private static final Logger LOG;
    private static final String  stringTableA;
    private static final String  stringTableB;
    private static final String  stringTableC;
    private static final String  stringTableD;
    private static final String[] decodedStringTable;
    private static final String[] decodedStringCache;

    static {
        long key = 86461804866882L;
        String[] table = new String[24];
        int count = 0;
        // The packed text holds length-prefixed chunks whose characters are masked by position
        String packed = "";
        int packedLength = "".length();
        char chunkLength = '\u0004';
        int pos = -1;
        boolean lastPart = false;
        while (true) {
            pos++;
            char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
            for (int i = 0; i < chars.length; i++) {
                int mask = switch (i % 7) {
                    case 0 -> 79;
                    case 1 -> 9;
                    case 2 -> 95;
                    case 3 -> 51;
                    case 4 -> 115;
                    case 5 -> 81;
                    default -> 28;
                };
                chars[i] = (char) (chars[i] ^ (63 ^ mask));
            }
            table[count++] = new String(chars).intern();
            if ((pos += chunkLength) < packedLength) {
                chunkLength = packed.charAt(pos);
                continue;
            }
            if (lastPart) {
                break;
            }
            lastPart = true;
            packed = "";
            packedLength = "".length();
            chunkLength = '\u0012';
            pos = -1;
        }
        decodedStringTable = table;
        decodedStringCache = new String[24];
        stringTableA = decodeString(-181785246, -181770306, (int) key);
        stringTableB = decodeString(-181785245, -181792822, (int) key);
        stringTableC = decodeString(-181785248, 181790141, (int) key);
        stringTableD = decodeString(-181785247, -181784039, (int) key);
        LOG = Logger.getInstance(decodeString(-181794090 - -8867, -181794090 - -20003, (int) key));
    }

    private final           String    filePath;
    private final           String    sourcePath;
    @NotNull private final  Config resolver;
    private final           Date      startDate;
    private final           Date      endDate;
    private final           String    configName;

    public FileAssetStore(@NotNull Config r, Date s, Date e, @Nullable String nm, @NonNls String src, @NonNls String dst) {
        this.resolver = r;
        this.sourcePath = src;
        this.filePath = dst;
        this.startDate = s;
        this.endDate = e;
        this.configName = nm;
    }

    @Override
    public boolean exists2() {
        return (new File(filePath)).exists();
    }

    @Override
    public boolean delete() {
        return FileUtil.delete(new File(filePath));
    }

    @Override
    public void save(Result res) throws ServiceException {
        long key = 32364083387453L;
        boolean testMode = Environment.isTestMode();
        try (OutputStream out = new BufferedOutputStream(new FileOutputStream(filePath))) {
            out.write(255);
            out.write(255);
            boolean matches = res instanceof BundledPluginInfo;
            if (testMode) {
                if (matches) {
                    String pid = ((BundledPluginInfo) res).getPluginId();
                    FileAssetStore.writeString(out, decodeString(1504814670 + 13755, -1504814670 - 16843, (int) key) + pid);
                    return;
                }
                matches = res instanceof AssetEntry;
            }
            if (testMode) {
                if (matches) {
                    FileAssetStore.writeString(out, decodeString(1504814670 + 13754, -1504814670 - 14727, (int) key));
                    // The encoder and its method are resolved at runtime by id
                    Object[] args = MethodLookup.noArgs();
                    Method method = MethodLookup.find(-7179342966482593733L, key);
                    Object encoder;
                    try {
                        encoder = method.invoke(null, args);
                    } catch (InvocationTargetException e) {
                        throw e.getTargetException();
                    }
                    Object[] encodeArgs = MethodLookup.argsOf(FileAssetStore.serialize((AssetEntry) res));
                    Method encodeMethod = MethodLookup.find(-7186528641909544320L, key);
                    String encoded;
                    try {
                        encoded = (String) encodeMethod.invoke(encoder, encodeArgs);
                    } catch (InvocationTargetException e) {
                        throw e.getTargetException();
                    }
                    FileAssetStore.writeString(out, encoded);
                    return;
                }
                matches = res instanceof LicenseInfo;
            }
            if (matches) {
                FileAssetStore.writeString(out, decodeString(1504814670 + 13757, 1504814670 + 14145, (int) key));
                FileAssetStore.writeString(out, res.getSource());
            }
        } catch (Throwable e) {
            LOG.info(decodeString(1504814670 + 13756, -1504814670 - 17276, (int) key) + e.getMessage());
            throw new StorageException(this, e);
        }
    }

    private static byte[] serialize(AssetEntry entry) throws IOException {
        long key = 109373687986586L;
        ByteArrayOutputStream res = new ByteArrayOutputStream();
        boolean debug = Environment.isDebugMode();
        try (DataOutputStream out = new DataOutputStream(res)) {
            out.writeUTF(entry.getKey());
            String val = entry.getValue();
            if (!debug) {
                val = val != null ? val : "";
            }
            out.writeUTF(val);
            EncodedAsset asset = entry.getAsset();
            Object[] args = MethodLookup.noArgs();
            String dec;
            try {
                Method method = MethodLookup.find(-441238846001070191L, key);
                dec = (String) method.invoke(asset, args);
            } catch (InvocationTargetException e) {
                throw rethrow(e.getTargetException());
            } catch (ReflectiveOperationException e) {
                throw rethrow(e);
            }
            if (!debug) {
                dec = dec != null ? dec : "";
            }
            out.writeUTF(dec);
        }

        return res.toByteArray();
    }

    @Nullable
    private Result parseEntry(String txt) {
        long key = 17076770581594L;
        boolean debug = Environment.isDebugMode();
        boolean startsWith = txt.startsWith(decodeString(-19398360 - -27458, 19398360 - 8282, (int) key));
        if (!debug) {
            if (startsWith) {
                return this.decodeEntry(txt.substring(decodeString(-19398360 - -27458, 19398360 - 8282, (int) key).length()), this.startDate, this.endDate);
            }
            startsWith = txt.startsWith(decodeString(-19398360 - -27459, 19398360 - 7599, (int) key));
        }
        if (startsWith) {
            return this.createEntry(txt.substring(decodeString(-19398360 - -27459, 19398360 - 7599, (int) key).length()), this.startDate, this.endDate);
        }
        return null;
    }

    // Writes each character as two bytes, low byte first
    private static void writeString(OutputStream out, String text) throws IOException {
        boolean testMode = Environment.isTestMode();
        int idx = 0;
        boolean progress = testMode;

        while (idx < text.length()) {
            char ch = text.charAt(idx);
            byte lo = (byte)(ch & 255);
            byte hi = (byte)(ch >> 8 & 255);
            out.write(lo);
            out.write(hi);
            ++idx;
            if (!progress) {
                break;
            }
        }
    }

    @Override
    @Nullable
    public Result loadEntry() {
        try {
            String data = this.readChars();
            return this.parseEntry(data);
        } catch (FileNotFoundException e) {
            // nothing stored yet
        } catch (Throwable e) {
            LOG.info(e.getMessage());
        }

        return null;
    }

    @Override
    @Nullable
    public BundledPluginInfo loadSettings() {
        boolean testMode = Environment.isTestMode();
        try {
            String data = this.readChars();
            return parseTokens(data);
        } catch (IOException e) {
            String src = normalizeKey(this.configName);
            if (testMode && src == null) {
                src = normalizeKey(EnvironmentUtil.getValue(decodeString(-2090042220 - -(char) -28556, 2090042220 - (char) -9185, (int) 10129737862458L)));
                if (src == null) {
                    src = normalizeKey(System.getProperty(decodeString(-2090042220 - -(char) -28555, 2090042220 - (char) -11241, (int) 10129737862458L), null));
                }
            }
            return BundledPluginInfo.parse(src);
        } catch (Throwable e) {
            return null;
        }
    }

    private static String normalizeKey(String input) {
        long key = 133477258510845L;
        boolean testMode = Environment.isTestMode();
        if (!testMode) {
            return input;
        }
        if (input == null) {
            return null;
        }

        input = Strings.toLowerCase(input.strip());
        if (input.startsWith(decodeString(-1735104660 - 26027, -1735104660 - 18710, (int) key))) {
            return input;
        }
        if (input.startsWith(decodeString(-1735104660 - 26028, 1735104660 + 17668, (int) key))) {
            return input;
        }
        return null;
    }

    @Nullable
    private static BundledPluginInfo parseTokens(String content) {
        long key = 88009560108702L;
        boolean testMode = Environment.isTestMode();
        StringTokenizer parts = new StringTokenizer(content, decodeString(1385278830 - 16078, 1385278830 - (char) -30986, (int) key));
        if (testMode) {
            Object[] args = MethodLookup.noArgs();
            boolean hasTokens;
            try {
                Method method = MethodLookup.find(3378863293349373907L, key);
                hasTokens = (Boolean) method.invoke(parts, args);
            } catch (InvocationTargetException e) {
                throw rethrow(e.getTargetException());
            } catch (ReflectiveOperationException e) {
                throw rethrow(e);
            }
            if (!hasTokens) {
                return null;
            }
        }

        Object[] args = MethodLookup.noArgs();
        String token;
        try {
            Method method = MethodLookup.find(3379051851253183521L, key);
            token = (String) method.invoke(parts, args);
        } catch (InvocationTargetException e) {
            throw rethrow(e.getTargetException());
        } catch (ReflectiveOperationException e) {
            throw rethrow(e);
        }
        if (testMode && token == null) {
            return null;
        }

        String prefix = decodeString(1385278830 - 16077, -1385278830 - -25161, (int) key);
        if (testMode && !token.startsWith(prefix)) {
            return null;
        }
        return BundledPluginInfo.parse(token.substring(prefix.length()));
    }

    // Reads two-byte characters, low byte first, after a two-byte header
    private String readChars() throws IOException {
        boolean testMode = Environment.isTestMode();
        try (InputStream in = new BufferedInputStream(new FileInputStream(this.sourcePath))) {
            in.read();
            in.read();
            StringBuilder out = new StringBuilder();

            while (true) {
                int low = in.read();
                if (low == -1) {
                    break;
                }
                int high = in.read();
                if (!testMode) {
                    break;
                }
                if (high == -1) {
                    break;
                }
                out.append((char) ((high << 8) + low));
            }

            return out.toString();
        }
    }

    private License2 createEntry(String val, Date start, Date end) {
        long key = 80800752753496L;
        boolean testMode = Environment.isTestMode();
        try {
            return new License2(val, this.resolver.getIdentifier(), start, end);
        } catch (LicenseException ex) {
            String reason = ex.getReason();
            StringBuilder message = new StringBuilder(ex.getMessage());
            if (!testMode) {
                return null;
            }
            if (reason != null) {
                message.append(decodeString(-467002410 - 118, 467002410 - 650, (int) key)).append(reason);
            }
            LOG.info(message.toString());
            return null;
        }
    }

    private AssetEntry decodeEntry(String base64, Date start, Date end) {
        long key = 23045162083015L;
        boolean testMode = Environment.isTestMode();
        try {
            // The decoder and its method are resolved at runtime by id
            Object[] args = MethodLookup.noArgs();
            Method method = MethodLookup.find(2497091160656640806L, key);
            Object decoder;
            try {
                decoder = method.invoke(null, args);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            Object[] decodeArgs = MethodLookup.argsOf(base64);
            Method decodeMethod = MethodLookup.find(2503711782326279785L, key);
            byte[] bytes;
            try {
                bytes = (byte[]) decodeMethod.invoke(decoder, decodeArgs);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            try (DataInputStream in = new DataInputStream(new ByteArrayInputStream(bytes))) {
                String entryKey = in.readUTF();
                String value = in.readUTF();
                String assetData = in.readUTF();
                return PrefsUpdateCache.buildEntry(value, entryKey, this.resolver, start, end, new EncodedAsset(assetData));
            }
        } catch (LicenseException ex) {
            String reason = ex.getReason();
            StringBuilder message = new StringBuilder(ex.getMessage());
            if (!testMode) {
                return null;
            }
            if (reason != null) {
                message.append(decodeString(-1632345780 + -(char) -434, 1632476850 - (char) -15360, (int) key)).append(reason);
            }
            LOG.info(message.toString());
        } catch (Throwable ex) {
            LOG.info(decodeString(-1632345780 + -(char) -433, -1632345780 + -(char) -6863, (int) key));
        }
        return null;
    }

    // Decodes an entry of the string table once and caches it
    private static String decodeString(int id, int seed, int key) {
        int slot = (id ^ key ^ 16436) & 65535;
        if (decodedStringCache[slot] == null) {
            char[] chars = decodedStringTable[slot].toCharArray();
            int shift = switch (chars[0] & 255) {
                case 0 -> 245;
                case 1 -> 254;
                case 2 -> 108;
                case 3 -> 195;
                case 4 -> 246;
                case 5 -> 226;
                case 6 -> 35;
                case 7 -> 142;
                case 8 -> 164;
                case 9 -> 233;
                case 10 -> 228;
                case 11 -> 237;
                case 12 -> 126;
                case 13 -> 59;
                case 14 -> 212;
                case 15 -> 116;
                case 16 -> 220;
                case 17 -> 174;
                case 18 -> 251;
                case 19 -> 44;
                case 20 -> 27;
                case 21 -> 182;
                case 22 -> 218;
                case 23 -> 152;
                case 24 -> 113;
                case 25 -> 135;
                case 26 -> 16;
                case 27 -> 147;
                case 28 -> 162;
                case 29 -> 105;
                case 30 -> 64;
                case 31 -> 189;
                case 32 -> 146;
                case 33 -> 203;
                case 34 -> 42;
                case 35 -> 165;
                case 36 -> 86;
                case 37 -> 76;
                case 38 -> 208;
                case 39 -> 227;
                case 40 -> 99;
                case 41 -> 84;
                case 42 -> 216;
                case 43 -> 34;
                case 44 -> 31;
                case 45 -> 71;
                case 46 -> 185;
                case 47 -> 72;
                case 48 -> 169;
                case 49 -> 12;
                case 50 -> 26;
                case 51 -> 61;
                case 52 -> 8;
                case 53 -> 247;
                case 54 -> 14;
                case 55 -> 47;
                case 56 -> 230;
                case 57 -> 87;
                case 58 -> 107;
                case 59 -> 205;
                case 60 -> 98;
                case 61 -> 109;
                case 62 -> 112;
                case 63 -> 131;
                case 64 -> 48;
                case 65 -> 78;
                case 66 -> 129;
                case 67 -> 242;
                case 68 -> 255;
                case 69 -> 249;
                case 70 -> 229;
                case 71 -> 30;
                case 72 -> 106;
                case 73 -> 176;
                case 74 -> 60;
                case 75 -> 130;
                case 76 -> 243;
                case 77 -> 15;
                case 78 -> 180;
                case 79 -> 5;
                case 80 -> 187;
                case 81 -> 77;
                case 82 -> 41;
                case 83 -> 241;
                case 84 -> 140;
                case 85 -> 17;
                case 86 -> 166;
                case 87 -> 79;
                case 88 -> 13;
                case 89 -> 38;
                case 90 -> 171;
                case 91 -> 250;
                case 92 -> 50;
                case 93 -> 137;
                case 94 -> 143;
                case 95 -> 201;
                case 96 -> 0;
                case 97 -> 231;
                case 98 -> 160;
                case 99 -> 120;
                case 100 -> 211;
                case 101 -> 69;
                case 102 -> 37;
                case 103 -> 117;
                case 104 -> 168;
                case 105 -> 192;
                case 106 -> 104;
                case 107 -> 124;
                case 108 -> 144;
                case 109 -> 74;
                case 110 -> 96;
                case 111 -> 221;
                case 112 -> 58;
                case 113 -> 234;
                case 114 -> 163;
                case 115 -> 190;
                case 116 -> 150;
                case 117 -> 29;
                case 118 -> 68;
                case 119 -> 225;
                case 120 -> 134;
                case 121 -> 181;
                case 122 -> 154;
                case 123 -> 90;
                case 124 -> 19;
                case 125 -> 102;
                case 126 -> 210;
                case 127 -> 63;
                case 128 -> 127;
                case 129 -> 85;
                case 130 -> 200;
                case 131 -> 232;
                case 132 -> 20;
                case 133 -> 36;
                case 134 -> 153;
                case 135 -> 80;
                case 136 -> 39;
                case 137 -> 199;
                case 138 -> 22;
                case 139 -> 46;
                case 140 -> 51;
                case 141 -> 32;
                case 142 -> 151;
                case 143 -> 186;
                case 144 -> 204;
                case 145 -> 54;
                case 146 -> 95;
                case 147 -> 56;
                case 148 -> 1;
                case 149 -> 239;
                case 150 -> 11;
                case 151 -> 132;
                case 152 -> 10;
                case 153 -> 149;
                case 154 -> 167;
                case 155 -> 62;
                case 156 -> 128;
                case 157 -> 202;
                case 158 -> 110;
                case 159 -> 3;
                case 160 -> 73;
                case 161 -> 253;
                case 162 -> 215;
                case 163 -> 65;
                case 164 -> 7;
                case 165 -> 97;
                case 166 -> 217;
                case 167 -> 236;
                case 168 -> 194;
                case 169 -> 118;
                case 170 -> 88;
                case 171 -> 45;
                case 172 -> 183;
                case 173 -> 158;
                case 174 -> 207;
                case 175 -> 178;
                case 176 -> 66;
                case 177 -> 238;
                case 178 -> 214;
                case 179 -> 252;
                case 180 -> 161;
                case 181 -> 89;
                case 182 -> 139;
                case 183 -> 170;
                case 184 -> 33;
                case 185 -> 219;
                case 186 -> 23;
                case 187 -> 193;
                case 188 -> 82;
                case 189 -> 191;
                case 190 -> 111;
                case 191 -> 119;
                case 192 -> 114;
                case 193 -> 55;
                case 194 -> 25;
                case 195 -> 6;
                case 196 -> 2;
                case 197 -> 43;
                case 198 -> 53;
                case 199 -> 91;
                case 200 -> 177;
                case 201 -> 156;
                case 202 -> 175;
                case 203 -> 184;
                case 204 -> 83;
                case 205 -> 159;
                case 206 -> 196;
                case 207 -> 197;
                case 208 -> 222;
                case 209 -> 49;
                case 210 -> 100;
                case 211 -> 145;
                case 212 -> 206;
                case 213 -> 224;
                case 214 -> 235;
                case 215 -> 121;
                case 216 -> 240;
                case 217 -> 92;
                case 218 -> 141;
                case 219 -> 70;
                case 220 -> 188;
                case 221 -> 209;
                case 222 -> 101;
                case 223 -> 244;
                case 224 -> 21;
                case 225 -> 4;
                case 226 -> 9;
                case 227 -> 136;
                case 228 -> 172;
                case 229 -> 125;
                case 230 -> 52;
                case 231 -> 18;
                case 232 -> 148;
                case 233 -> 133;
                case 234 -> 93;
                case 235 -> 198;
                case 236 -> 67;
                case 237 -> 57;
                case 238 -> 94;
                case 239 -> 213;
                case 240 -> 81;
                case 241 -> 123;
                case 242 -> 115;
                case 243 -> 122;
                case 244 -> 155;
                case 245 -> 179;
                case 246 -> 173;
                case 247 -> 223;
                case 248 -> 40;
                case 249 -> 24;
                case 250 -> 248;
                case 251 -> 103;
                case 252 -> 28;
                case 253 -> 75;
                case 254 -> 138;
                default -> 157;
            };
            int offset = shift;
            int preKey = (key ^ seed) & 255;
            int leftKey = (key ^ seed) & 65535;
            int left = preKey - offset;
            if (left < 0) {
                left += 256;
            }

            int right = (leftKey >>> 8) - offset;
            if (right < 0) {
                right += 256;
            }

            for(int i = 0; i < chars.length; ++i) {
                switch (i % 2) {
                    case 0 -> {
                        chars[i] = (char)(chars[i] ^ left);
                        left = (left >>> 3 | left << 5) ^ chars[i];
                        left &= 255;
                    }
                    default -> {
                        chars[i] = (char)(chars[i] ^ right);
                        right = (right >>> 3 | right << 5) ^ chars[i];
                        right &= 255;
                    }
                }
            }

            decodedStringCache[slot] = new String(chars).intern();
        }

        return decodedStringCache[slot];
    }

    // Throws a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
