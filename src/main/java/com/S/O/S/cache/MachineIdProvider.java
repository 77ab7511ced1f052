/*
 * Computes a machine identifier for a client name and prefixes it with one of two strings chosen
 * by whether the hardware looks virtual. Outside test mode getMachineId anonymizes the name
 * through MachineIdManager, then passes its UTF-8 bytes through two methods looked up by
 * ReflectionSupport to get the suffix. isVirtualMachine gets a manufacturer and model pair from
 * readHardwareIds, which picks a Windows WMI query, a macOS IOKit lookup or two Linux files by
 * OS.CURRENT, and compares the pair against runtime-built lists and fixed prefix rules. The string
 * constants come from decodeString, which reads arrays filled by the static initializer, and that
 * initializer also assigns LOG last.
 */
package com.S.O.S.cache;

import com.intellij.internal.statistic.eventLog.fus.MachineIdManager;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.util.Pair;
import com.intellij.util.system.OS;
import com.sun.jna.Native;
import com.sun.jna.platform.mac.IOKitUtil;
import com.sun.jna.platform.win32.COM.WbemcliUtil;
import com.sun.jna.platform.win32.Ole32;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Holds only static members and is package-private, so callers in this package call getMachineId
 * directly and never create an instance.
 */
final class MachineIdProvider {

    /**
     * Assigned at the end of the static initializer; readHardwareIds uses it only to log, at debug
     * level, any failure thrown by a platform reader.
     */
    private static final Logger LOG;

    // Builds an anonymized machine id, prefixed according to whether the machine looks virtual.
    static String getMachineId(String clientName) {
        // The salt is cast to int for each decodeString call and also goes with every
        // ReflectionSupport.method lookup, so changing it changes both which table slot a call
        // reads and how that slot decodes.
        long salt = 56890749116624L;
        // In test mode the empty-name check, the anonymization and the byte transformation are all
        // skipped, so the client name itself becomes the suffix after the prefix.
        boolean testMode = Environment.isTestMode();
        if (!testMode) {
            // Only outside test mode is an empty name rejected, with an IllegalArgumentException
            // whose message is taken from the table through decodeString.
            if (clientName.isEmpty()) {
                throw new IllegalArgumentException(decodeString(-387705060 - -18029, -387705060 - 1788, (int) salt));
            }
            // The anonymized id replaces the client name for the rest of the method; the branch
            // below handles the case where it comes back null.
            clientName = MachineIdManager.INSTANCE.getAnonymizedMachineId(clientName);
        }
        var osId = clientName;
        if (!testMode) {
            if (clientName == null) {
                // A null anonymized id does not go through the transformation; a fixed table
                // string is used as the suffix instead.
                osId = decodeString(-387705060 - -18028, 387705060 - 9817, (int) salt);
            } else {
                try {
                    // Transforms the id bytes through methods resolved at runtime.
                    Object[] transformArgs = ReflectionSupport.args(clientName.getBytes(StandardCharsets.UTF_8));
                    // The method is found from a numeric id together with the salt and invoked
                    // with a null receiver, so it is static; its result then becomes the receiver
                    // of the second method.
                    Method transformMethod = ReflectionSupport.method(6940664372121040721L, salt);
                    Object transformed;
                    try {
                        transformed = transformMethod.invoke(null, transformArgs);
                    } catch (InvocationTargetException e) {
                        // Unwrapping InvocationTargetException means the outer catch sees the
                        // exception the target method threw, not the reflection wrapper around it.
                        throw e.getTargetException();
                    }
                    // The second call takes no arguments; its return value is cast to String, so
                    // anything other than a String there ends in a ClassCastException passed on by
                    // the outer catch.
                    Object[] formatArgs = ReflectionSupport.noArgs();
                    Method formatMethod = ReflectionSupport.method(6953587057028278924L, salt);
                    try {
                        osId = (String) formatMethod.invoke(transformed, formatArgs);
                    } catch (InvocationTargetException e) {
                        throw e.getTargetException();
                    }
                } catch (Throwable t) {
                    // rethrow passes the throwable on unchanged, checked exceptions included,
                    // without this method declaring them; the throw keyword only satisfies the
                    // compiler, because rethrow never returns normally.
                    throw rethrow(t);
                }
            }
        }
        // isVirtualMachine runs in both modes, so the prefix always depends on the hardware check;
        // the two table strings are the only possible prefixes.
        var vmPrefix = isVirtualMachine()
                ? decodeString(-387705060 - -18031, 387705060 - 21360, (int) salt)
                : decodeString(-387705060 - -18030, -387705060 - -4657, (int) salt);
        return vmPrefix + osId;
    }

    /**
     * Returns true on a manufacturer list hit, a model list hit or any of three prefix rules,
     * tried in that order with the first hit returning; outside test mode a missing hardware pair
     * counts as not virtual.
     */
    private static boolean isVirtualMachine() {
        long salt = 72645709488220L;
        boolean testMode = Environment.isTestMode();
        // readHardwareIds turns every platform failure into null, so outside test mode a failed
        // read makes the machine count as physical instead of raising an error.
        var hwIds = readHardwareIds();
        if (!testMode && hwIds == null) {
            return false;
        }

        // first holds the manufacturer and second the model, since all three platform readers
        // build the pair in that order.
        var hwMan = hwIds.first;
        var hwVer = hwIds.second;
        boolean isVirtual;
        try {
            // Matches the manufacturer and the model against lists built by methods resolved at runtime.
            Object[] manufacturerListArgs = ReflectionSupport.args(
                    decodeString(632674890 - 32073, 632674890 - (char) -12346, (int) salt),
                    decodeString(632674890 - 32074, -632674890 - -29240, (int) salt),
                    decodeString(632674890 - 32071, -632674890 - -(char) -29026, (int) salt),
                    decodeString(632674890 - 32072, -632674890 - -26848, (int) salt),
                    decodeString(632674890 - 32061, -632674890 - -(char) -26165, (int) salt),
                    decodeString(632674890 - 32062, 632674890 - (char) -15523, (int) salt));
            // The list method is invoked statically with the six table strings; the object it
            // returns is the receiver for the match call that follows.
            Method manufacturerListMethod = ReflectionSupport.method(6980018786790492242L, salt);
            Object knownManufacturers;
            try {
                knownManufacturers = manufacturerListMethod.invoke(null, manufacturerListArgs);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            // The manufacturer alone is the argument to the match method, and its result is
            // unboxed from Boolean, so a null result would fail here and be passed on by the outer
            // catch.
            Object[] manufacturerMatchArgs = ReflectionSupport.args(hwMan);
            Method manufacturerMatchMethod = ReflectionSupport.method(6930415843146677060L, salt);
            try {
                isVirtual = (Boolean) manufacturerMatchMethod.invoke(knownManufacturers, manufacturerMatchArgs);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            // In test mode the manufacturer result decides the answer; otherwise a hit returns at
            // once and a miss goes on to the model list.
            if (testMode || isVirtual) {
                return isVirtual;
            }

            // The model list is built the same way from four table strings and is checked against
            // the model instead of the manufacturer.
            Object[] modelListArgs = ReflectionSupport.args(
                    decodeString(632674890 - 32059, 632674890 - (char) -21764, (int) salt),
                    decodeString(632674890 - 32060, -632674890 - -(char) -24038, (int) salt),
                    decodeString(632674890 - 32065, 632674890 - (char) -22888, (int) salt),
                    decodeString(632674890 - 32066, 632674890 - (char) -26284, (int) salt));
            Method modelListMethod = ReflectionSupport.method(6924220683882743712L, salt);
            Object knownModels;
            try {
                knownModels = modelListMethod.invoke(null, modelListArgs);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            Object[] modelMatchArgs = ReflectionSupport.args(hwVer);
            // The same method id as the manufacturer match is reused, here with the model list as
            // receiver and the model string as argument.
            Method modelMatchMethod = ReflectionSupport.method(6930415843146677060L, salt);
            try {
                isVirtual = (Boolean) modelMatchMethod.invoke(knownModels, modelMatchArgs);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            // A model miss leaves isVirtual false and falls through to the fixed prefix rules
            // after the try block.
            if (isVirtual) {
                return true;
            }
        } catch (Throwable t) {
            // Any reflection or target-method failure here reaches the caller of getMachineId,
            // unlike hardware read failures, which readHardwareIds turns into a physical-machine
            // answer.
            throw rethrow(t);
        }

        // First fallback rule: the manufacturer starts with one table string and the model starts
        // with another; both must hold.
        if (hwMan.startsWith(decodeString(632674890 - 32063, -632674890 - -(char) -30587, (int) salt))
                && hwVer.startsWith(decodeString(632674890 - 32064, 632674890 - (char) -12666, (int) salt))) {
            return true;
        }
        // Second rule: a different manufacturer prefix, with the model either starting with one
        // string or containing another anywhere in it.
        if (hwMan.startsWith(decodeString(632674890 - 32053, 632674890 - (char) -13917, (int) salt))
                && (hwVer.startsWith(decodeString(632674890 - 32054, -632674890 - -27526, (int) salt))
                        || hwVer.contains(decodeString(632674890 - 32051, -632674890 - -28006, (int) salt)))) {
            return true;
        }
        // Last rule ignores the manufacturer and checks only the model's start; its result is the
        // method's answer when nothing earlier matched.
        return hwVer.startsWith(decodeString(632674890 - 32052, -632674890 - -(char) -26437, (int) salt));
    }

    /**
     * Any Throwable from the chosen reader, including native, COM and I/O errors, is logged at
     * debug level and mapped to null, so callers only ever need to handle a null pair.
     */
    private static Pair<String, String> readHardwareIds() {
        try {
            // OS.CURRENT selects the reader; any system other than Windows, macOS or Linux gets
            // null without reading anything.
            return switch (OS.CURRENT) {
                case Windows -> readWindowsIds();
                case macOS -> readMacIds();
                case Linux -> readLinuxIds();
                default -> null;
            };
        } catch (Throwable t) {
            LOG.debug(t);
            return null;
        }
    }

    // Reads the manufacturer and model through a WMI query.
    private static Pair<String, String> readWindowsIds() throws Exception {
        // COM is initialized in apartment-threaded mode on the calling thread before the WMI
        // query; the WMI class name comes from the table and the WmiProperties enum decides which
        // columns come back.
        long salt = 47014074863845L;
        boolean testMode = Environment.isTestMode();
        Ole32.INSTANCE.CoInitializeEx(null, Ole32.COINIT_APARTMENTTHREADED);
        var query = new WbemcliUtil.WmiQuery<>(decodeString(1362865860 - 16668, -1362865860 - -(char) -20832, (int) salt), WmiProperties.class);
        // execute waits up to 2000 milliseconds for results; only the first row, index 0, is read
        // even if several rows come back.
        var res = query.execute(2000);
        Object hwMan = res;
        if (!testMode) {
            // Outside test mode an empty result gives null before any getValue call, so the index
            // 0 reads below always have a row to read.
            if (res.getResultCount() <= 0) {
                return null;
            }
            hwMan = res.getValue(WmiProperties.Manufacturer, 0);
        }
        var hwVer = res.getValue(WmiProperties.Model, 0);
        // Outside test mode both values must be String instances; a null or a value of another
        // type from WMI gives null instead of a cast failure on the next line.
        if (!testMode && (!(hwMan instanceof String) || !(hwVer instanceof String))) {
            return null;
        }
        return new Pair<>((String) hwMan, (String) hwVer);
    }

    private static Pair<String, String> readMacIds() {
        long salt = 89299749691670L;
        // checksEnabled guards every null test below; with it on, a missing service, manufacturer
        // or model all end in null.
        boolean checksEnabled = Environment.checksEnabled();
        // The IOKit service is looked up by a table name; its properties are raw bytes that
        // Native.toString turns into UTF-8 text, ending at the first zero byte.
        var matching = IOKitUtil.getMatchingService(decodeString(-1210300380 - 27594, -1210300380 + -(char) -24690, (int) salt));
        if (checksEnabled && matching == null) {
            return null;
        }
        // Manufacturer and model are two byte-array properties of the same service, each named by
        // a table string.
        var manufacturer = matching.getByteArrayProperty(decodeString(-1210300380 - 27595, -1210300380 + -(char) -24049, (int) salt));
        var manufacturerStr =
                checksEnabled && manufacturer == null ? null : Native.toString(manufacturer, StandardCharsets.UTF_8);
        var model = matching.getByteArrayProperty(decodeString(-1210300380 - 27596, -1210300380 - 26669, (int) salt));
        var modelStr = checksEnabled && model == null ? null : Native.toString(model, StandardCharsets.UTF_8);
        // The service is released after both properties are read and before the null checks, so
        // every path that gets past the lookup frees it.
        matching.release();

        // The manufacturer string is checked for null whether or not checks are enabled, the model
        // only when they are.
        if (manufacturerStr == null || (checksEnabled && modelStr == null)) {
            return null;
        }
        return new Pair<>(manufacturerStr, modelStr);
    }

    private static Pair<String, String> readLinuxIds() throws Exception {
        long salt = 6371806339109L;
        // Both files are resolved against one directory path taken from the table.
        var hwRoot = Path.of(decodeString(-1925156160 - -27300, -1925156160 - -8279, (int) salt));
        // Files.readString reads the whole file as UTF-8; a missing or unreadable file throws, and
        // readHardwareIds turns that into null.
        var vendor = Files.readString(hwRoot.resolve(decodeString(-1925156160 - -27301, 1925156160 - 8633, (int) salt)));
        var product = Files.readString(hwRoot.resolve(decodeString(-1925156160 - -27302, 1925156160 - 32517, (int) salt)));
        // Trimming removes surrounding whitespace such as a trailing newline, so the prefix and
        // contains checks compare just the value.
        return new Pair<>(vendor.trim(), product.trim());
    }

    /**
     * Filled once by the static initializer with 27 entries, in the order the chunks appear;
     * decodeString reads an entry by the slot it computes.
     */
    private static final String[] encodedStrings;
    /**
     * Cache of decoded entries, the same length as encodedStrings; a null slot means that entry
     * has not been decoded yet.
     */
    private static final String[] decodedStrings;
    private static Throwable passThrough(final Throwable throwable) {
        return throwable;
    }
    // Decodes an entry of the string table once and caches it.
    private static String decodeString(int index, int key0, int inputKeyHex) {
        int hi;
        int mk;
        char[] chars;
        // Only the low 16 bits are kept. For example index 5 with inputKeyHex equal to 15705 ^ 3
        // gives 5 ^ 3 ^ 15705 ^ 15705 = 6, so slot 6.
        final int key = (index ^ inputKeyHex ^ 15705) & 65535;
        // Decoding runs only while the slot is empty; later calls skip straight to returning the
        // cached string.
        if (decodedStrings[key] == null) {
            chars = encodedStrings[key].toCharArray();
            // The low byte of the first encoded character picks hi from a fixed 256-way switch,
            // and hi is subtracted from both starting key bytes below; byte 255 takes the default
            // branch.
            switch (chars[0] & 255) {
                case 0: {
                    hi = 40;
                    break;
                }
                case 1: {
                    hi = 158;
                    break;
                }
                case 2: {
                    hi = 251;
                    break;
                }
                case 3: {
                    hi = 33;
                    break;
                }
                case 4: {
                    hi = 64;
                    break;
                }
                case 5: {
                    hi = 111;
                    break;
                }
                case 6: {
                    hi = 37;
                    break;
                }
                case 7: {
                    hi = 224;
                    break;
                }
                case 8: {
                    hi = 82;
                    break;
                }
                case 9: {
                    hi = 156;
                    break;
                }
                case 10: {
                    hi = 39;
                    break;
                }
                case 11: {
                    hi = 94;
                    break;
                }
                case 12: {
                    hi = 159;
                    break;
                }
                case 13: {
                    hi = 99;
                    break;
                }
                case 14: {
                    hi = 49;
                    break;
                }
                case 15: {
                    hi = 229;
                    break;
                }
                case 16: {
                    hi = 8;
                    break;
                }
                case 17: {
                    hi = 63;
                    break;
                }
                case 18: {
                    hi = 188;
                    break;
                }
                case 19: {
                    hi = 86;
                    break;
                }
                case 20: {
                    hi = 218;
                    break;
                }
                case 21: {
                    hi = 83;
                    break;
                }
                case 22: {
                    hi = 137;
                    break;
                }
                case 23: {
                    hi = 201;
                    break;
                }
                case 24: {
                    hi = 50;
                    break;
                }
                case 25: {
                    hi = 206;
                    break;
                }
                case 26: {
                    hi = 174;
                    break;
                }
                case 27: {
                    hi = 119;
                    break;
                }
                case 28: {
                    hi = 163;
                    break;
                }
                case 29: {
                    hi = 41;
                    break;
                }
                case 30: {
                    hi = 105;
                    break;
                }
                case 31: {
                    hi = 42;
                    break;
                }
                case 32: {
                    hi = 125;
                    break;
                }
                case 33: {
                    hi = 132;
                    break;
                }
                case 34: {
                    hi = 10;
                    break;
                }
                case 35: {
                    hi = 24;
                    break;
                }
                case 36: {
                    hi = 207;
                    break;
                }
                case 37: {
                    hi = 2;
                    break;
                }
                case 38: {
                    hi = 150;
                    break;
                }
                case 39: {
                    hi = 75;
                    break;
                }
                case 40: {
                    hi = 216;
                    break;
                }
                case 41: {
                    hi = 195;
                    break;
                }
                case 42: {
                    hi = 167;
                    break;
                }
                case 43: {
                    hi = 235;
                    break;
                }
                case 44: {
                    hi = 79;
                    break;
                }
                case 45: {
                    hi = 15;
                    break;
                }
                case 46: {
                    hi = 238;
                    break;
                }
                case 47: {
                    hi = 60;
                    break;
                }
                case 48: {
                    hi = 252;
                    break;
                }
                case 49: {
                    hi = 77;
                    break;
                }
                case 50: {
                    hi = 230;
                    break;
                }
                case 51: {
                    hi = 91;
                    break;
                }
                case 52: {
                    hi = 72;
                    break;
                }
                case 53: {
                    hi = 93;
                    break;
                }
                case 54: {
                    hi = 90;
                    break;
                }
                case 55: {
                    hi = 208;
                    break;
                }
                case 56: {
                    hi = 209;
                    break;
                }
                case 57: {
                    hi = 13;
                    break;
                }
                case 58: {
                    hi = 26;
                    break;
                }
                case 59: {
                    hi = 71;
                    break;
                }
                case 60: {
                    hi = 151;
                    break;
                }
                case 61: {
                    hi = 215;
                    break;
                }
                case 62: {
                    hi = 161;
                    break;
                }
                case 63: {
                    hi = 106;
                    break;
                }
                case 64: {
                    hi = 221;
                    break;
                }
                case 65: {
                    hi = 250;
                    break;
                }
                case 66: {
                    hi = 242;
                    break;
                }
                case 67: {
                    hi = 43;
                    break;
                }
                case 68: {
                    hi = 104;
                    break;
                }
                case 69: {
                    hi = 22;
                    break;
                }
                case 70: {
                    hi = 144;
                    break;
                }
                case 71: {
                    hi = 133;
                    break;
                }
                case 72: {
                    hi = 78;
                    break;
                }
                case 73: {
                    hi = 121;
                    break;
                }
                case 74: {
                    hi = 130;
                    break;
                }
                case 75: {
                    hi = 120;
                    break;
                }
                case 76: {
                    hi = 184;
                    break;
                }
                case 77: {
                    hi = 31;
                    break;
                }
                case 78: {
                    hi = 179;
                    break;
                }
                case 79: {
                    hi = 254;
                    break;
                }
                case 80: {
                    hi = 253;
                    break;
                }
                case 81: {
                    hi = 197;
                    break;
                }
                case 82: {
                    hi = 68;
                    break;
                }
                case 83: {
                    hi = 232;
                    break;
                }
                case 84: {
                    hi = 231;
                    break;
                }
                case 85: {
                    hi = 177;
                    break;
                }
                case 86: {
                    hi = 248;
                    break;
                }
                case 87: {
                    hi = 135;
                    break;
                }
                case 88: {
                    hi = 205;
                    break;
                }
                case 89: {
                    hi = 98;
                    break;
                }
                case 90: {
                    hi = 152;
                    break;
                }
                case 91: {
                    hi = 139;
                    break;
                }
                case 92: {
                    hi = 211;
                    break;
                }
                case 93: {
                    hi = 142;
                    break;
                }
                case 94: {
                    hi = 202;
                    break;
                }
                case 95: {
                    hi = 57;
                    break;
                }
                case 96: {
                    hi = 115;
                    break;
                }
                case 97: {
                    hi = 190;
                    break;
                }
                case 98: {
                    hi = 55;
                    break;
                }
                case 99: {
                    hi = 28;
                    break;
                }
                case 100: {
                    hi = 192;
                    break;
                }
                case 101: {
                    hi = 3;
                    break;
                }
                case 102: {
                    hi = 48;
                    break;
                }
                case 103: {
                    hi = 17;
                    break;
                }
                case 104: {
                    hi = 87;
                    break;
                }
                case 105: {
                    hi = 176;
                    break;
                }
                case 106: {
                    hi = 193;
                    break;
                }
                case 107: {
                    hi = 103;
                    break;
                }
                case 108: {
                    hi = 4;
                    break;
                }
                case 109: {
                    hi = 249;
                    break;
                }
                case 110: {
                    hi = 173;
                    break;
                }
                case 111: {
                    hi = 56;
                    break;
                }
                case 112: {
                    hi = 30;
                    break;
                }
                case 113: {
                    hi = 1;
                    break;
                }
                case 114: {
                    hi = 147;
                    break;
                }
                case 115: {
                    hi = 181;
                    break;
                }
                case 116: {
                    hi = 102;
                    break;
                }
                case 117: {
                    hi = 35;
                    break;
                }
                case 118: {
                    hi = 153;
                    break;
                }
                case 119: {
                    hi = 107;
                    break;
                }
                case 120: {
                    hi = 47;
                    break;
                }
                case 121: {
                    hi = 214;
                    break;
                }
                case 122: {
                    hi = 5;
                    break;
                }
                case 123: {
                    hi = 126;
                    break;
                }
                case 124: {
                    hi = 116;
                    break;
                }
                case 125: {
                    hi = 92;
                    break;
                }
                case 126: {
                    hi = 73;
                    break;
                }
                case 127: {
                    hi = 117;
                    break;
                }
                case 128: {
                    hi = 123;
                    break;
                }
                case 129: {
                    hi = 225;
                    break;
                }
                case 130: {
                    hi = 61;
                    break;
                }
                case 131: {
                    hi = 187;
                    break;
                }
                case 132: {
                    hi = 233;
                    break;
                }
                case 133: {
                    hi = 166;
                    break;
                }
                case 134: {
                    hi = 100;
                    break;
                }
                case 135: {
                    hi = 59;
                    break;
                }
                case 136: {
                    hi = 226;
                    break;
                }
                case 137: {
                    hi = 175;
                    break;
                }
                case 138: {
                    hi = 154;
                    break;
                }
                case 139: {
                    hi = 53;
                    break;
                }
                case 140: {
                    hi = 122;
                    break;
                }
                case 141: {
                    hi = 200;
                    break;
                }
                case 142: {
                    hi = 255;
                    break;
                }
                case 143: {
                    hi = 96;
                    break;
                }
                case 144: {
                    hi = 66;
                    break;
                }
                case 145: {
                    hi = 143;
                    break;
                }
                case 146: {
                    hi = 155;
                    break;
                }
                case 147: {
                    hi = 244;
                    break;
                }
                case 148: {
                    hi = 164;
                    break;
                }
                case 149: {
                    hi = 11;
                    break;
                }
                case 150: {
                    hi = 36;
                    break;
                }
                case 151: {
                    hi = 118;
                    break;
                }
                case 152: {
                    hi = 58;
                    break;
                }
                case 153: {
                    hi = 27;
                    break;
                }
                case 154: {
                    hi = 239;
                    break;
                }
                case 155: {
                    hi = 52;
                    break;
                }
                case 156: {
                    hi = 134;
                    break;
                }
                case 157: {
                    hi = 97;
                    break;
                }
                case 158: {
                    hi = 21;
                    break;
                }
                case 159: {
                    hi = 204;
                    break;
                }
                case 160: {
                    hi = 145;
                    break;
                }
                case 161: {
                    hi = 51;
                    break;
                }
                case 162: {
                    hi = 44;
                    break;
                }
                case 163: {
                    hi = 54;
                    break;
                }
                case 164: {
                    hi = 138;
                    break;
                }
                case 165: {
                    hi = 243;
                    break;
                }
                case 166: {
                    hi = 180;
                    break;
                }
                case 167: {
                    hi = 95;
                    break;
                }
                case 168: {
                    hi = 194;
                    break;
                }
                case 169: {
                    hi = 219;
                    break;
                }
                case 170: {
                    hi = 246;
                    break;
                }
                case 171: {
                    hi = 245;
                    break;
                }
                case 172: {
                    hi = 172;
                    break;
                }
                case 173: {
                    hi = 76;
                    break;
                }
                case 174: {
                    hi = 6;
                    break;
                }
                case 175: {
                    hi = 25;
                    break;
                }
                case 176: {
                    hi = 29;
                    break;
                }
                case 177: {
                    hi = 45;
                    break;
                }
                case 178: {
                    hi = 113;
                    break;
                }
                case 179: {
                    hi = 171;
                    break;
                }
                case 180: {
                    hi = 222;
                    break;
                }
                case 181: {
                    hi = 80;
                    break;
                }
                case 182: {
                    hi = 101;
                    break;
                }
                case 183: {
                    hi = 186;
                    break;
                }
                case 184: {
                    hi = 223;
                    break;
                }
                case 185: {
                    hi = 124;
                    break;
                }
                case 186: {
                    hi = 198;
                    break;
                }
                case 187: {
                    hi = 162;
                    break;
                }
                case 188: {
                    hi = 210;
                    break;
                }
                case 189: {
                    hi = 136;
                    break;
                }
                case 190: {
                    hi = 213;
                    break;
                }
                case 191: {
                    hi = 234;
                    break;
                }
                case 192: {
                    hi = 16;
                    break;
                }
                case 193: {
                    hi = 23;
                    break;
                }
                case 194: {
                    hi = 149;
                    break;
                }
                case 195: {
                    hi = 212;
                    break;
                }
                case 196: {
                    hi = 12;
                    break;
                }
                case 197: {
                    hi = 170;
                    break;
                }
                case 198: {
                    hi = 34;
                    break;
                }
                case 199: {
                    hi = 74;
                    break;
                }
                case 200: {
                    hi = 227;
                    break;
                }
                case 201: {
                    hi = 112;
                    break;
                }
                case 202: {
                    hi = 141;
                    break;
                }
                case 203: {
                    hi = 157;
                    break;
                }
                case 204: {
                    hi = 128;
                    break;
                }
                case 205: {
                    hi = 182;
                    break;
                }
                case 206: {
                    hi = 178;
                    break;
                }
                case 207: {
                    hi = 237;
                    break;
                }
                case 208: {
                    hi = 131;
                    break;
                }
                case 209: {
                    hi = 81;
                    break;
                }
                case 210: {
                    hi = 88;
                    break;
                }
                case 211: {
                    hi = 110;
                    break;
                }
                case 212: {
                    hi = 127;
                    break;
                }
                case 213: {
                    hi = 236;
                    break;
                }
                case 214: {
                    hi = 19;
                    break;
                }
                case 215: {
                    hi = 114;
                    break;
                }
                case 216: {
                    hi = 165;
                    break;
                }
                case 217: {
                    hi = 46;
                    break;
                }
                case 218: {
                    hi = 168;
                    break;
                }
                case 219: {
                    hi = 85;
                    break;
                }
                case 220: {
                    hi = 89;
                    break;
                }
                case 221: {
                    hi = 160;
                    break;
                }
                case 222: {
                    hi = 140;
                    break;
                }
                case 223: {
                    hi = 67;
                    break;
                }
                case 224: {
                    hi = 169;
                    break;
                }
                case 225: {
                    hi = 199;
                    break;
                }
                case 226: {
                    hi = 9;
                    break;
                }
                case 227: {
                    hi = 7;
                    break;
                }
                case 228: {
                    hi = 0;
                    break;
                }
                case 229: {
                    hi = 185;
                    break;
                }
                case 230: {
                    hi = 228;
                    break;
                }
                case 231: {
                    hi = 14;
                    break;
                }
                case 232: {
                    hi = 247;
                    break;
                }
                case 233: {
                    hi = 84;
                    break;
                }
                case 234: {
                    hi = 20;
                    break;
                }
                case 235: {
                    hi = 108;
                    break;
                }
                case 236: {
                    hi = 146;
                    break;
                }
                case 237: {
                    hi = 191;
                    break;
                }
                case 238: {
                    hi = 32;
                    break;
                }
                case 239: {
                    hi = 240;
                    break;
                }
                case 240: {
                    hi = 241;
                    break;
                }
                case 241: {
                    hi = 62;
                    break;
                }
                case 242: {
                    hi = 148;
                    break;
                }
                case 243: {
                    hi = 65;
                    break;
                }
                case 244: {
                    hi = 203;
                    break;
                }
                case 245: {
                    hi = 196;
                    break;
                }
                case 246: {
                    hi = 220;
                    break;
                }
                case 247: {
                    hi = 18;
                    break;
                }
                case 248: {
                    hi = 70;
                    break;
                }
                case 249: {
                    hi = 109;
                    break;
                }
                case 250: {
                    hi = 129;
                    break;
                }
                case 251: {
                    hi = 38;
                    break;
                }
                case 252: {
                    hi = 217;
                    break;
                }
                case 253: {
                    hi = 189;
                    break;
                }
                case 254: {
                    hi = 69;
                    break;
                }
                default: {
                    hi = 183;
                    break;
                }
            }
            // key0 is mixed with the same inputKeyHex used for the slot, so one call's arguments
            // fix both which entry is read and how it decodes.
            int mixedKey = key0 ^ inputKeyHex;
            // The low byte minus hi seeds the even-position key and is wrapped into 0..255 by
            // adding 256 when negative. For example low byte 10 with hi 40 gives -30, wrapped to
            // 226.
            int keyLo = (mixedKey & 255) - hi;
            if (keyLo < 0) {
                keyLo += 256;
            }
            // Bits 8 to 15 of the mixed key minus hi seed the odd-position key, wrapped into
            // 0..255 the same way.
            if ((mk = ((mixedKey & 65535) >>> 8) - hi) < 0) {
                mk += 256;
            }
            // Characters at even positions are decoded with keyLo and those at odd positions with
            // mk, so each entry's characters alternate between two independent key chains.
            for (int i = 0; i < chars.length; ++i) {
                chars[i] = (char) (i % 2 == 0 ? chars[i] ^ keyLo : chars[i] ^ mk);
                if (i % 2 == 0) {
                    // After decoding, the key is rotated right by 3 within a byte and XORed with
                    // the decoded character, so each key depends on all earlier characters of its
                    // parity. For example key 0x12 rotates to 0x42, and with a decoded 0x41
                    // becomes 0x03.
                    keyLo = ((keyLo >>> 3 | keyLo << 5) ^ chars[i]) & 255;
                    continue;
                }
                // The odd-position key follows the same rotate-and-XOR step, fed by the odd
                // decoded characters only.
                mk = ((mk >>> 3 | mk << 5) ^ chars[i]) & 255;
            }
            // Interning before caching means every later call for this slot returns the same
            // String instance.
            MachineIdProvider.decodedStrings[key] = new String(chars).intern();
        }
        return decodedStrings[key];
    }

    // Rethrows any throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to the type variable is unchecked and erased, so T is inferred as an unchecked
        // type at call sites, and checked exceptions pass through callers that don't declare them.
        throw (T) thrown;
    }

    // Unpacks the string table from length-prefixed chunks.
    static {
        // 27 entries, matching the length of decodedStrings and the slots decodeString can
        // address.
        String[] strings = new String[27];
        int count = 0;
        String data = "";
        int dataLength = "".length();
        // Starting at position -1 makes the loop's increment put the first chunk at offset 0;
        // later the increment skips the length character that comes before each chunk.
        char chunkLength = 25;
        int position = -1;
        // The XOR key for the first block; the second block resets it below, so each block is
        // unpacked with its own key.
        int key = 11;
        boolean secondBlock = false;
        while (true) {
            position++;
            // Each pass takes exactly chunkLength characters, so the data must hold a length
            // character followed by that many characters for every chunk after the first.
            char[] chars = data.substring(position, position + chunkLength).toCharArray();
            int i = 0;
            do {
                int mask;
                // The mask cycles through seven fixed values by position modulo 7 and is combined
                // with the block key. For example position 0 in the first block uses 11 ^ 4 = 15.
                switch (i % 7) {
                    case 0: {
                        mask = 4;
                        break;
                    }
                    case 1: {
                        mask = 22;
                        break;
                    }
                    case 2: {
                        mask = 104;
                        break;
                    }
                    case 3: {
                        mask = 14;
                        break;
                    }
                    case 4: {
                        mask = 13;
                        break;
                    }
                    case 5: {
                        mask = 74;
                        break;
                    }
                    default: {
                        mask = 103;
                        break;
                    }
                }
                chars[i] = (char) (chars[i] ^ (key ^ mask));
                i++;
            } while (i < chars.length);
            // Chunks are stored in order across both blocks, so an entry's index is its place in
            // that sequence, and more than 27 chunks would overrun the array.
            strings[count++] = new String(chars).intern();
            // After moving past the chunk, the character at the new position holds the next
            // chunk's length; the loop increment then skips that character.
            position += chunkLength;
            if (position < dataLength) {
                chunkLength = data.charAt(position);
                continue;
            }
            // When the second block is used up the loop ends; when the first is used up, the lines
            // below reset data, first length, start position and key for the second block.
            if (secondBlock) {
                break;
            }
            data = "";
            dataLength = "".length();
            chunkLength = '\n';
            position = -1;
            key = 82;
            secondBlock = true;
        }
        // Assigned only after both blocks are unpacked, so decodeString always sees the complete
        // set of encoded entries.
        encodedStrings = strings;
        // Starts with every slot null, so each entry is decoded on its first use and then cached.
        decodedStrings = new String[27];
        // Assigned last; readHardwareIds is its only user and runs only after this initializer has
        // finished.
        LOG = Logger.getInstance(MachineIdProvider.class);
    }

}
