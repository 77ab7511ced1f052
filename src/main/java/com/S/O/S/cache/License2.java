package com.S.O.S.cache;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.Random;
import java.util.function.Function;

import com.app.common.base.BaseLicense;
import com.app.core.license.LicenseException;
import org.jetbrains.annotations.NotNull;

public final class License2 extends BaseLicense implements LicenseInfo {

    @NotNull
    private final String source;
    @NotNull
    private final String key;
    @NotNull
    private final Date endDate;
    @NotNull
    private final Date startDate;
    private final LicenseValidator payload;

    public License2(@NotNull String licenseString, @NotNull String masterKey, @NotNull Date start, Date expirateDate) throws LicenseException {
        try {
            // key for the reflective call lookups and the signature parameters derived from it
            long callKey = 131843415699926L;
            long mixed = callKey ^ 0x73fa40b5e0b6L;
            int high = (int) (mixed >>> 32);
            int middle = (int) (mixed << 32 >>> 48);
            int low = (int) (mixed << 48 >>> 48);
            boolean debugMode = Environment.isDebugMode();

            this.source = licenseString;
            this.key = masterKey;
            this.startDate = start;
            this.endDate = expirateDate;
            Random rnd = new Random(System.nanoTime());
            Method randomFlag = ReflectionHelper.resolve(8188355974103809511L, callKey);
            boolean antiTamper;
            try {
                antiTamper = (Boolean) randomFlag.invoke(rnd, ReflectionHelper.noArgs());
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }

            if (debugMode) {
                if (antiTamper) {
                    throw new LicenseException("");
                }
            } else if (antiTamper) {
                Method proxyFactory = ReflectionHelper.resolve(8181075050586890024L, callKey);
                Object proxy;
                try {
                    proxy = proxyFactory.invoke(null, ReflectionHelper.args(null, new Class[]{Function.class}, ProxyHandler.INSTANCE));
                } catch (InvocationTargetException e) {
                    throw e.getTargetException();
                }
                Function identityHelper = Function.class.cast(proxy);
                Method apply = ReflectionHelper.resolve(8184726127863013324L, callKey);
                Object identity;
                try {
                    identity = apply.invoke(identityHelper, ReflectionHelper.args(licenseString));
                } catch (InvocationTargetException e) {
                    throw e.getTargetException();
                }
                LicenseValidator validator = new LicenseValidator(identity);
                if (Boolean.TRUE.equals(validator.evaluateLicense(new ProductFeatureA()))) {
                    throw new LicenseException("");
                }
            }

            LicenseValidator integrityValidator = new LicenseValidator(licenseString);
            Object opsObj = integrityValidator.evaluateLicense(new ProductFeatureA());
            if (!debugMode) {
                if (opsObj != Boolean.TRUE) {
                    throw new LicenseException("");
                }
                opsObj = integrityValidator.evaluateLicense(new LicenseFeatureS());
            }
            char secretType = Codec.typeOf(Codec.parse(String.valueOf(opsObj)));

            int state;
            char expectedType = "".charAt(0);
            if (debugMode) {
                state = expectedType;
            } else {
                if (expectedType != secretType) {
                    if ("".charAt(0) != secretType) {
                        throw new LicenseException("");
                    }
                    if (!Boolean.TRUE.equals(integrityValidator.evaluateLicense(new EqualsVisitor()))) {
                        throw new LicenseException("");
                    }
                    String verificationString = String.valueOf(integrityValidator.evaluateLicense(new LicenseFeatureT()));

                    if (!verificationString.startsWith(decodeString(804638730 - (char) -32372, -804638730 - -20621, (int) callKey))) {
                        throw new LicenseException("");
                    }

                    int colonIdx = verificationString.indexOf(':',
                            decodeString(804638730 - (char) -32373, 804638730 - (char) -17938, (int) callKey).length());
                    if (colonIdx <= decodeString(804638730 - (char) -32373, 804638730 - (char) -17938, (int) callKey).length()) {
                        throw new LicenseException("");
                    }
                    Method decoderFactory = ReflectionHelper.resolve(8188259750777964285L, callKey);
                    Object decoderObj;
                    try {
                        decoderObj = decoderFactory.invoke(null, ReflectionHelper.noArgs());
                    } catch (InvocationTargetException e) {
                        throw e.getTargetException();
                    }
                    Method decode = ReflectionHelper.resolve(8209967492867914809L, callKey);
                    byte[] licenseData;
                    try {
                        licenseData = (byte[]) decode.invoke(decoderObj, ReflectionHelper.args(verificationString.substring(
                                decodeString(804638730 - (char) -32373, 804638730 - (char) -17938, (int) callKey).length(), colonIdx)
                                .getBytes(StandardCharsets.UTF_8)));
                    } catch (InvocationTargetException e) {
                        throw e.getTargetException();
                    }
                    Method verify = ReflectionHelper.resolve(8188523061973394848L, callKey);
                    boolean result;
                    try {
                        result = (Boolean) verify.invoke(null, ReflectionHelper.args(new KeyStream(this, licenseData), high, middle,
                                (char) low, VerificationKey.value().getBytes(StandardCharsets.UTF_8)));
                    } catch (InvocationTargetException e) {
                        throw e.getTargetException();
                    }
                    if (!result) {
                        throw new LicenseException("");
                    }
                }
                state = antiTamper ? 1 : 0;
            }

            if (debugMode) {
                if (state != 0) {
                    throw new LicenseException("");
                }
            } else if (state == 0) {
                Method proxyFactory = ReflectionHelper.resolve(8181075050586890024L, callKey);
                Object proxy;
                try {
                    proxy = proxyFactory.invoke(null, ReflectionHelper.args(null, new Class[]{Function.class}, ProxyHandler.INSTANCE));
                } catch (InvocationTargetException e) {
                    throw e.getTargetException();
                }
                Function identityHelper = Function.class.cast(proxy);
                Method apply = ReflectionHelper.resolve(8184726127863013324L, callKey);
                Object identity;
                try {
                    identity = apply.invoke(identityHelper, ReflectionHelper.args(licenseString));
                } catch (InvocationTargetException e) {
                    throw e.getTargetException();
                }
                LicenseValidator validator = new LicenseValidator(identity);
                if (Boolean.TRUE.equals(validator.evaluateLicense(new ProductFeatureA()))) {
                    throw new LicenseException("");
                }
            }
            payload = integrityValidator;
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    @NotNull
    @Override
    public String getSource() {

        return source;
    }

    @NotNull
    @Override
    public LicenseValidator getPayload() {
        return payload;
    }

    @NotNull
    @Override
    public String getKey() {
        return key;
    }

    @NotNull
    @Override
    public Date getStartDate() {
        return startDate;
    }

    @Override
    public boolean isValid() {
        return validate(true);
    }

    @Override
    public boolean validate(boolean strict) {
        final boolean debugMode = Environment.isDebugMode();
        LicenseItem3 visitor = new LicenseItem3(getKey(), startDate, endDate, strict);
        boolean result = Boolean.TRUE.equals(payload.evaluateLicense(visitor));
        return debugMode ? result : !result;
    }

    @Override
    public Date getExpiryDate() {
        ExpiryQuery proc = new ExpiryQuery(getKey());
        return (Date) payload.evaluateLicense(proc);
    }

    @Override
    public int getLevel() {
        return 0;
    }

    @Override
    public String describe() {
        return summary();
    }
    private char readFlag() {
        return Codec.flagOf(Codec.parse(String.valueOf(getPayload().evaluateLicense(new LicenseFeatureS()))));
    }

    @Override
    public boolean isEnabled() {
        boolean test = Environment.isTestMode();
        char flag = readFlag();
        if (test) flag = flag == 'E' ? '\u0001' : '\0';
        return (flag & 1) != 0;
    }

    @Override
    public boolean isFloating() {
        boolean debugMode = Environment.isDebugMode();
        char flag = readFlag();
        if (!debugMode) flag = flag == 'F' ? '\u0001' : '\0';
        return (flag & 1) != 0;
    }

    @Override
    public boolean isTrial() {
        return Boolean.TRUE.equals(payload.evaluateLicense(new LicenseFeatureF()));
    }

    @Override
    public boolean isPermanent() {
        boolean debugMode = Environment.isDebugMode();
        char flag = readFlag();
        if (!debugMode) flag = flag == 'P' ? '\u0001' : '\0';
        return (flag & 1) != 0;
    }

    @Override
    public boolean isLocked() {

        boolean debugMode = Environment.isDebugMode();
        char flag = readFlag();
        if (!debugMode) {
            flag = flag == 'L' ? '\u0001' : '\0';
        }
        return (flag & 1) != 0;
    }

    @Override
    public boolean isOffline() {
        boolean test = Environment.isTestMode();
        char flag = readFlag();
        if (test) flag = flag == 'O' ? '\u0001' : '\0';
        return (flag & 1) != 0;
    }

    @Override
    public Date getIssuedDate() {
        boolean test = Environment.isTestMode();
        String str = String.valueOf(payload.evaluateLicense(new LicenseFeatureS()));
        Date date = Codec.dateOf(str);
        if (test && date == null) date = new Date();
        return date;
    }

    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
        throw (T) throwable;
    }

    // decrypts an entry of the packed string table on first use and caches it
    private static String decodeString(int id, int salt, int key) {
        int index = (id ^ key ^ 0x3fa8) & 0xffff;
        if (stringCache[index] == null) {
            char[] cArray = stringTable[index].toCharArray();
            int shift;
            switch (cArray[0] & 0xff) {
                case 0: shift = 17; break;
                case 1: shift = 191; break;
                case 2: shift = 99; break;
                case 3: shift = 46; break;
                case 4: shift = 247; break;
                case 5: shift = 69; break;
                case 6: shift = 183; break;
                case 7: shift = 107; break;
                case 8: shift = 23; break;
                case 9: shift = 248; break;
                case 10: shift = 103; break;
                case 11: shift = 14; break;
                case 12: shift = 156; break;
                case 13: shift = 136; break;
                case 14: shift = 234; break;
                case 15: shift = 134; break;
                case 16: shift = 200; break;
                case 17: shift = 232; break;
                case 18: shift = 132; break;
                case 19: shift = 49; break;
                case 20: shift = 204; break;
                case 21: shift = 177; break;
                case 22: shift = 4; break;
                case 23: shift = 35; break;
                case 24: shift = 65; break;
                case 25: shift = 64; break;
                case 26: shift = 77; break;
                case 27: shift = 227; break;
                case 28: shift = 108; break;
                case 29: shift = 192; break;
                case 30: shift = 6; break;
                case 31: shift = 190; break;
                case 32: shift = 86; break;
                case 33: shift = 226; break;
                case 34: shift = 181; break;
                case 35: shift = 199; break;
                case 36: shift = 53; break;
                case 37: shift = 117; break;
                case 38: shift = 139; break;
                case 39: shift = 144; break;
                case 40: shift = 141; break;
                case 41: shift = 252; break;
                case 42: shift = 130; break;
                case 43: shift = 197; break;
                case 44: shift = 244; break;
                case 45: shift = 114; break;
                case 46: shift = 133; break;
                case 47: shift = 230; break;
                case 48: shift = 245; break;
                case 49: shift = 70; break;
                case 50: shift = 31; break;
                case 51: shift = 91; break;
                case 52: shift = 229; break;
                case 53: shift = 158; break;
                case 54: shift = 142; break;
                case 55: shift = 9; break;
                case 56: shift = 224; break;
                case 57: shift = 58; break;
                case 58: shift = 101; break;
                case 59: shift = 12; break;
                case 60: shift = 56; break;
                case 61: shift = 74; break;
                case 62: shift = 42; break;
                case 63: shift = 161; break;
                case 64: shift = 179; break;
                case 65: shift = 0; break;
                case 66: shift = 27; break;
                case 67: shift = 196; break;
                case 68: shift = 157; break;
                case 69: shift = 220; break;
                case 70: shift = 115; break;
                case 71: shift = 184; break;
                case 72: shift = 127; break;
                case 73: shift = 112; break;
                case 74: shift = 122; break;
                case 75: shift = 233; break;
                case 76: shift = 238; break;
                case 77: shift = 95; break;
                case 78: shift = 87; break;
                case 79: shift = 215; break;
                case 80: shift = 129; break;
                case 81: shift = 15; break;
                case 82: shift = 21; break;
                case 83: shift = 152; break;
                case 84: shift = 120; break;
                case 85: shift = 237; break;
                case 86: shift = 178; break;
                case 87: shift = 61; break;
                case 88: shift = 1; break;
                case 89: shift = 75; break;
                case 90: shift = 2; break;
                case 91: shift = 182; break;
                case 92: shift = 30; break;
                case 93: shift = 28; break;
                case 94: shift = 180; break;
                case 95: shift = 198; break;
                case 96: shift = 85; break;
                case 97: shift = 173; break;
                case 98: shift = 242; break;
                case 99: shift = 47; break;
                case 100: shift = 176; break;
                case 101: shift = 10; break;
                case 102: shift = 149; break;
                case 103: shift = 124; break;
                case 104: shift = 185; break;
                case 105: shift = 148; break;
                case 106: shift = 51; break;
                case 107: shift = 172; break;
                case 108: shift = 218; break;
                case 109: shift = 105; break;
                case 110: shift = 37; break;
                case 111: shift = 209; break;
                case 112: shift = 186; break;
                case 113: shift = 193; break;
                case 114: shift = 221; break;
                case 115: shift = 96; break;
                case 116: shift = 223; break;
                case 117: shift = 189; break;
                case 118: shift = 194; break;
                case 119: shift = 135; break;
                case 120: shift = 175; break;
                case 121: shift = 140; break;
                case 122: shift = 98; break;
                case 123: shift = 250; break;
                case 124: shift = 201; break;
                case 125: shift = 76; break;
                case 126: shift = 100; break;
                case 127: shift = 235; break;
                case 128: shift = 207; break;
                case 129: shift = 153; break;
                case 130: shift = 208; break;
                case 131: shift = 110; break;
                case 132: shift = 217; break;
                case 133: shift = 72; break;
                case 134: shift = 213; break;
                case 135: shift = 20; break;
                case 136: shift = 45; break;
                case 137: shift = 246; break;
                case 138: shift = 188; break;
                case 139: shift = 222; break;
                case 140: shift = 163; break;
                case 141: shift = 253; break;
                case 142: shift = 165; break;
                case 143: shift = 166; break;
                case 144: shift = 11; break;
                case 145: shift = 162; break;
                case 146: shift = 82; break;
                case 147: shift = 128; break;
                case 148: shift = 90; break;
                case 149: shift = 125; break;
                case 150: shift = 214; break;
                case 151: shift = 73; break;
                case 152: shift = 94; break;
                case 153: shift = 137; break;
                case 154: shift = 88; break;
                case 155: shift = 206; break;
                case 156: shift = 187; break;
                case 157: shift = 66; break;
                case 158: shift = 13; break;
                case 159: shift = 43; break;
                case 160: shift = 236; break;
                case 161: shift = 3; break;
                case 162: shift = 7; break;
                case 163: shift = 83; break;
                case 164: shift = 216; break;
                case 165: shift = 80; break;
                case 166: shift = 160; break;
                case 167: shift = 84; break;
                case 168: shift = 41; break;
                case 169: shift = 138; break;
                case 170: shift = 78; break;
                case 171: shift = 59; break;
                case 172: shift = 39; break;
                case 173: shift = 212; break;
                case 174: shift = 202; break;
                case 175: shift = 143; break;
                case 176: shift = 225; break;
                case 177: shift = 38; break;
                case 178: shift = 121; break;
                case 179: shift = 89; break;
                case 180: shift = 249; break;
                case 181: shift = 93; break;
                case 182: shift = 33; break;
                case 183: shift = 168; break;
                case 184: shift = 239; break;
                case 185: shift = 22; break;
                case 186: shift = 92; break;
                case 187: shift = 155; break;
                case 188: shift = 154; break;
                case 189: shift = 62; break;
                case 190: shift = 19; break;
                case 191: shift = 116; break;
                case 192: shift = 240; break;
                case 193: shift = 228; break;
                case 194: shift = 251; break;
                case 195: shift = 211; break;
                case 196: shift = 145; break;
                case 197: shift = 26; break;
                case 198: shift = 68; break;
                case 199: shift = 243; break;
                case 200: shift = 111; break;
                case 201: shift = 210; break;
                case 202: shift = 126; break;
                case 203: shift = 8; break;
                case 204: shift = 50; break;
                case 205: shift = 174; break;
                case 206: shift = 63; break;
                case 207: shift = 164; break;
                case 208: shift = 44; break;
                case 209: shift = 119; break;
                case 210: shift = 219; break;
                case 211: shift = 71; break;
                case 212: shift = 55; break;
                case 213: shift = 170; break;
                case 214: shift = 147; break;
                case 215: shift = 5; break;
                case 216: shift = 113; break;
                case 217: shift = 171; break;
                case 218: shift = 67; break;
                case 219: shift = 203; break;
                case 220: shift = 25; break;
                case 221: shift = 16; break;
                case 222: shift = 104; break;
                case 223: shift = 241; break;
                case 224: shift = 36; break;
                case 225: shift = 52; break;
                case 226: shift = 32; break;
                case 227: shift = 34; break;
                case 228: shift = 40; break;
                case 229: shift = 81; break;
                case 230: shift = 146; break;
                case 231: shift = 106; break;
                case 232: shift = 48; break;
                case 233: shift = 24; break;
                case 234: shift = 151; break;
                case 235: shift = 54; break;
                case 236: shift = 205; break;
                case 237: shift = 57; break;
                case 238: shift = 131; break;
                case 239: shift = 254; break;
                case 240: shift = 159; break;
                case 241: shift = 167; break;
                case 242: shift = 79; break;
                case 243: shift = 109; break;
                case 244: shift = 195; break;
                case 245: shift = 150; break;
                case 246: shift = 118; break;
                case 247: shift = 60; break;
                case 248: shift = 29; break;
                case 249: shift = 123; break;
                case 250: shift = 102; break;
                case 251: shift = 18; break;
                case 252: shift = 169; break;
                case 253: shift = 97; break;
                case 254: shift = 231; break;
                default: shift = 255; break;
            }
            int mixed = salt ^ key;
            int evenKey = (mixed & 0xff) - shift;
            if (evenKey < 0) {
                evenKey += 256;
            }
            int oddKey = ((mixed & 0xffff) >>> 8) - shift;
            if (oddKey < 0) {
                oddKey += 256;
            }
            for (int i = 0; i < cArray.length; i++) {
                if (i % 2 == 0) {
                    cArray[i] = (char) (cArray[i] ^ evenKey);
                    evenKey = ((evenKey >>> 3 | evenKey << 5) ^ cArray[i]) & 0xff;
                } else {
                    cArray[i] = (char) (cArray[i] ^ oddKey);
                    oddKey = ((oddKey >>> 3 | oddKey << 5) ^ cArray[i]) & 0xff;
                }
            }
            stringCache[index] = new String(cArray).intern();
        }
        return stringCache[index];
    }

    private static final String[] stringTable;
    private static final String[] stringCache;

    // unpacks the two packed segments into the encrypted string table
    static {
        String[] stringArray = new String[14];
        int count = 0;
        String string = "";
        int length = "".length();
        char chunkLength = '\u0006';
        int position = -1;
        int seed = 97;
        boolean secondSegment = false;
        while (true) {
            position++;
            char[] cArray = string.substring(position, position + chunkLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 22;
                        break;
                    case 1:
                        mask = 96;
                        break;
                    case 2:
                        mask = 40;
                        break;
                    case 3:
                        mask = 120;
                        break;
                    case 4:
                        mask = 89;
                        break;
                    case 5:
                        mask = 46;
                        break;
                    default:
                        mask = 93;
                        break;
                }
                cArray[index] = (char) (cArray[index] ^ (seed ^ mask));
                index++;
            } while (index < cArray.length);
            stringArray[count++] = new String(cArray).intern();
            if ((position += chunkLength) < length) {
                chunkLength = string.charAt(position);
                continue;
            }
            if (secondSegment) {
                break;
            }
            secondSegment = true;
            string = "";
            length = "".length();
            chunkLength = '\u0015';
            position = -1;
            seed = 111;
        }
        stringTable = stringArray;
        stringCache = new String[14];
    }
}
