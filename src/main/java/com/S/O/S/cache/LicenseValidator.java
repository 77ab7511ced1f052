package com.S.O.S.cache;

import com.intellij.openapi.util.NlsContexts;
import com.intellij.util.ReflectionUtil;
import com.product.core.common.MessageBundle;
import com.product.core.settings.Settings;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.PublicKey;
import java.security.Signature;
import java.security.cert.Certificate;
import java.security.interfaces.RSAPublicKey;
import java.text.DateFormat;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Predicate;

import org.jetbrains.annotations.NotNull;

/**
 * Verifies signed license data and answers license queries; returns null when a query cannot be answered.
 */
public final class LicenseValidator {

  public static final String PRIMARY_TEXT;
  public static final String SECONDARY_TEXT;
  private static final int MIN_LEVEL = 3;
  private final Object wrapped;
  private static final String[] ENCODED_STRINGS;
  private static final String[] DECODED_STRINGS;

  static {
    long seed = 69024823942884L;
    String[] table = new String[32];
    int count = 0;
    String source = "";
    int sourceLength = ""
        .length();
    char chunkLength = '\u000b';
    int offset = -1;
    chunks:
    while (true) {
      int mask = 127;
      offset++;
      String chunk = source.substring(offset, offset + chunkLength);
      int stage = -1;
      while (true) {
        int currentStage = stage;
        char[] chars = chunk.toCharArray();
        int charCount = chars.length;
        int position = 0;
        int limit = charCount;
        char[] buffer = chars;
        int currentMask = mask;
        int pending;
        if (charCount <= 1) {
          pending = 0;
        } else {
          pending = 1;
        }
        while (true) {
          if (pending != 0) {
            if (limit <= position) {
              String decoded = new String(buffer).intern();
              switch (currentStage) {
                case 0:
                  table[count++] = decoded;
                  if ((offset += chunkLength) < sourceLength) {
                    chunkLength = source.charAt(offset);
                    break;
                  }
                  ENCODED_STRINGS = table;
                  DECODED_STRINGS = new String[32];
                  PRIMARY_TEXT = decode(-404542446, 404540549, (int) seed);
                  SECONDARY_TEXT = decode(-404542445, -404552591, (int) seed);
                  break chunks;
                default:
                  table[count++] = decoded;
                  if ((offset += chunkLength) < sourceLength) {
                    chunkLength = source.charAt(offset);
                    continue chunks;
                  }
                  source = "";
                  sourceLength = "".length();
                  chunkLength = '\u0006';
                  offset = -1;
                  break;
              }
              mask = 70;
              offset++;
              chunk = source.substring(offset, offset + chunkLength);
              stage = 0;
              break;
            }
            pending = 0;
            continue;
          }
          int xorMask = currentMask;
          char[] target = buffer;
          int index = position;
          while (true) {
            char current = target[index];
            int step;
            switch (position % 7) {
              case 0:
                step = 35;
                break;
              case 1:
                step = 15;
                break;
              case 2:
                step = 126;
                break;
              case 3:
                step = 103;
                break;
              case 4:
                step = 14;
                break;
              case 5:
                step = 50;
                break;
              default:
                step = 43;
                break;
            }
            target[index] = (char) (current ^ (xorMask ^ step));
            position++;
            if (currentMask != 0) {
              pending = 1;
              break;
            }
            xorMask = currentMask;
            target = buffer;
            index = currentMask;
          }
        }
      }
    }
  }

  public LicenseValidator(Object wrapped) {
    this.wrapped = new com.jetbrains.O.O.D<>(wrapped);
  }

  public Object evaluateLicense(Object productInfo) {
    long seed = 53105804334631L;
    long settingsKey = seed ^ 0x5e36ad1ffee0L;
    long valueKey = seed ^ 0x6dda6314dd5aL;
    long storeKey = seed ^ 0x339bd6c80be3L;
    long certificateKey = seed ^ 0x6c263c425491L;
    long verifierKey = seed ^ 0x4aab66eaeb58L;
    long keyParameterKey = seed ^ 0x677bf77ca242L;
    long signatureKey = seed ^ 0x691e92579ca5L;
    boolean inDebug = Environment.isDebugMode();
    try {
      Object[] dataArgs = ReflectionHelper.args((com.jetbrains.O.O.D) wrapped);
      Object licenseData = ReflectionHelper.lookup(6218519304418504922L, seed).invoke(null, dataArgs);

      Object fields = productInfo;
      if (!inDebug) {
        if (productInfo instanceof ProductInfo) {
          return licenseData;
        }
        Object[] converterArgs = ReflectionHelper.args(null, new Class[]{Function.class}, DataConverter.HANDLER);
        Function converter = (Function) ReflectionHelper.lookup(6230804629134112985L, seed).invoke(null, converterArgs);
        Object[] applyArgs = ReflectionHelper.args(licenseData);
        fields = ReflectionHelper.lookup(6225305824178026557L, seed).invoke(converter, applyArgs);
      }

      Object[] dataFieldArgs = ReflectionHelper.args(fields, 1);
      Object dataField = ReflectionHelper.lookup(6218558812608181335L, seed).invoke(null, dataFieldArgs);
      Object[] dataDecodeArgs = ReflectionHelper.args(String.valueOf(dataField).getBytes(StandardCharsets.UTF_8));
      byte[] data = (byte[]) ReflectionHelper.lookup(6218093217785226847L, seed).invoke(null, dataDecodeArgs);

      Object[] signatureFieldArgs = ReflectionHelper.args(fields, 2);
      Object signatureField = ReflectionHelper.lookup(6218558812608181335L, seed).invoke(null, signatureFieldArgs);
      Object[] signatureDecodeArgs = ReflectionHelper.args(String.valueOf(signatureField).getBytes(StandardCharsets.UTF_8));
      byte[] signatureBytes = (byte[]) ReflectionHelper.lookup(6218093217785226847L, seed).invoke(null, signatureDecodeArgs);

      com.jetbrains.O.S.y store = com.jetbrains.O.S.y.S((String) Settings.getInstance(settingsKey).getValue(valueKey), storeKey);

      Object[] certificateFieldArgs = ReflectionHelper.args(fields, 3);
      Object certificateField = ReflectionHelper.lookup(6218558812608181335L, seed).invoke(null, certificateFieldArgs);
      Object[] certificateDecodeArgs = ReflectionHelper.args(String.valueOf(certificateField).getBytes(StandardCharsets.UTF_8));
      byte[] certificateBytes = (byte[]) ReflectionHelper.lookup(6218093217785226847L, seed).invoke(null, certificateDecodeArgs);

      Object[] trustedArgs = ReflectionHelper.noArgs();
      Set trustedSet = (Set) ReflectionHelper.lookup(6228423572076450636L, seed).invoke(null, trustedArgs);
      Object[] certificateArgs = ReflectionHelper.args(
          com.jetbrains.O.O.D.class.cast(store.S(certificateBytes, trustedSet, false, certificateKey)));
      Certificate certificate = Certificate.class.cast(
          ReflectionHelper.lookup(6218519304418504922L, seed).invoke(null, certificateArgs));

      Object[] verifierArgs = ReflectionHelper.args(verifierKey, decode(1466280090 + 15413, 1466280090 + 2340, (int) seed));
      com.jetbrains.O.O.I verifier = (com.jetbrains.O.O.I) ReflectionHelper.lookup(6218197709185575493L, seed)
          .invoke(null, verifierArgs);

      // RSA verification through the verifier when available, otherwise through java.security.Signature
      boolean verified = false;
      boolean useSignature = verifier == null;
      if (verifier != null) {
        Object[] keyArgs = ReflectionHelper.noArgs();
        PublicKey publicKey = (PublicKey) ReflectionHelper.lookup(6218212563219699792L, seed).invoke(certificate, keyArgs);
        if (!inDebug) {
          if (!(publicKey instanceof RSAPublicKey)) {
            useSignature = true;
          } else {
            Object[] rsaKeyArgs = ReflectionHelper.noArgs();
            PublicKey key = (PublicKey) ReflectionHelper.lookup(6218212563219699792L, seed).invoke(certificate, rsaKeyArgs);
            publicKey = RSAPublicKey.class.cast(key);
          }
        }
        if (!useSignature) {
          RSAPublicKey rsaKey = (RSAPublicKey) publicKey;
          Object[] modulusArgs = ReflectionHelper.noArgs();
          BigInteger modulus = (BigInteger) ReflectionHelper.lookup(6218340199194755475L, seed).invoke(rsaKey, modulusArgs);
          Object[] exponentArgs = ReflectionHelper.noArgs();
          BigInteger exponent = (BigInteger) ReflectionHelper.lookup(6217790632438261283L, seed).invoke(rsaKey, exponentArgs);
          Object[] verifyArgs = ReflectionHelper.args(verifier,
              new com.jetbrains.O.O.S.S.O.k.s(false, modulus, keyParameterKey, exponent), data, signatureKey, signatureBytes);
          verified = (Boolean) ReflectionHelper.lookup(6217891963480995161L, seed).invoke(null, verifyArgs);
          useSignature = inDebug;
        }
      }
      if (useSignature) {
        Object[] algorithmArgs = ReflectionHelper.args(decode(1466280090 + 15412, 1466280090 + 6248, (int) seed));
        Signature signatureVerifier = (Signature) ReflectionHelper.lookup(6217929336894106236L, seed)
            .invoke(null, algorithmArgs);
        Object[] initArgs = ReflectionHelper.args(certificate);
        ReflectionHelper.lookup(6218032066384552286L, seed).invoke(signatureVerifier, initArgs);
        Object[] updateArgs = ReflectionHelper.args(data);
        ReflectionHelper.lookup(6217549445220080850L, seed).invoke(signatureVerifier, updateArgs);
        Object[] checkArgs = ReflectionHelper.args(signatureBytes);
        verified = (Boolean) ReflectionHelper.lookup(6217599282325140008L, seed).invoke(signatureVerifier, checkArgs);
      }

      Object licenseId = null;
      if (!inDebug) {
        if (!verified) {
          return null;
        }
        licenseId = ByteCodec.read(data, FieldKey.of(decode(1466280090 + 15411, 1466280090 + 3840, (int) seed)));
        Object[] idArgs = ReflectionHelper.args(fields, 0);
        Object expectedId = ReflectionHelper.lookup(6218558812608181335L, seed).invoke(null, idArgs);
        verified = expectedId.equals(licenseId);
      }
      if (!verified) {
        return null;
      }

      boolean evaluation;
      if (inDebug) {
        evaluation = productInfo instanceof LicensedQuery;
      } else {
        if (productInfo instanceof LicensedQuery) {
          return Boolean.TRUE;
        }
        if (productInfo instanceof LicenseIdQuery) {
          return licenseId;
        }
        if (productInfo instanceof LicenseeQuery) {
          return ByteCodec.read(data, FieldKey.of(decode(1466280090 + 15410, -1466280090 - 17266, (int) seed)));
        }
        if (productInfo instanceof EditionQuery) {
          return ByteCodec.read(data, FieldKey.of(decode(1466280090 + 15409, -1466280090 - 13450, (int) seed)));
        }
        if (productInfo instanceof TypeQuery) {
          return ByteCodec.read(data, FieldKey.of(decode(1466280090 + 15408, 1466280090 - 424, (int) seed)));
        }
        if (productInfo instanceof ProductQuery) {
          return ByteCodec.read(data, FieldKey.of(decode(1466280090 + 15407, 1466280090 + 2886, (int) seed)));
        }
        if (productInfo instanceof FlagQuery) {
          return Boolean.valueOf(String.valueOf(ByteCodec.read(data,
              FieldKey.of(decode(1466280090 + 15406, 1466280090 + 11589, (int) seed)))));
        }
        if (productInfo instanceof IssuerQuery) {
          return ByteCodec.read(data, FieldKey.of(decode(1466280090 + 15405, 1466280090 - 7156, (int) seed)));
        }
        if (productInfo instanceof MetadataQuery) {
          return ByteCodec.read(data, FieldKey.of(decode(1466280090 + 15404, 1466280090 - 5679, (int) seed)));
        }
        if (productInfo instanceof FeatureQuery) {
          return Boolean.parseBoolean(String.valueOf(ByteCodec.read(data,
              FieldKey.of(decode(1466280090 + 15403, 1466280090 + 21693, (int) seed)), ((FeatureQuery) productInfo).getKey())));
        }
        evaluation = Boolean.parseBoolean(String.valueOf(ByteCodec.read(data,
            FieldKey.of(decode(1466280090 + 15402, 1466280090 + 16012, (int) seed)))));
      }

      if (productInfo instanceof EvaluationQuery) {
        if (!inDebug) {
          return evaluation;
        }
        return hasLicensePrefix(data);
      }
      if (!inDebug && productInfo instanceof PrefixCheckQuery) {
        return hasLicensePrefix(data);
      }
      Object gracePeriodValue = ByteCodec.read(data, FieldKey.of(decode(1466280090 + 15401, 1466280090 - 1796, (int) seed)));

      int graceDays;
      if (!inDebug && gracePeriodValue == null) {
        graceDays = 0;
      } else {
        graceDays = (int) Float.parseFloat(String.valueOf(gracePeriodValue));
      }

      boolean selected = productInfo instanceof GracePeriodQuery;
      if (!inDebug) {
        if (selected) {
          return graceDays;
        }
        if (productInfo instanceof ExpiryQuery) {
          return parseDate(ByteCodec.read(data, FieldKey.of(((ExpiryQuery) productInfo).getKey()),
              FieldKey.of(decode(1466280090 + 15400, 1466280090 + 5740, (int) seed))));
        }
        if (productInfo instanceof ExpiryEndQuery) {
          Object endDate = parseDate(ByteCodec.read(data, FieldKey.of(((ExpiryEndQuery) productInfo).getKey()),
              FieldKey.of(decode(1466280090 + 15399, -1466280090 - 19840, (int) seed))));
          if (endDate == null) {
            return null;
          }
          return addDays(endDate, 1);
        }
        if (productInfo instanceof DateFieldQuery) {
          return parseDate(ByteCodec.read(data, FieldKey.of(((DateFieldQuery) productInfo).getKey()),
              FieldKey.of(decode(1466280090 + 15398, -1466280090 - -2697, (int) seed))));
        }
        if (productInfo instanceof LicenseRule) {
          LicenseRule rule = (LicenseRule) productInfo;
          return addDays(ByteCodec.read(data, FieldKey.of(rule.getKey()),
              FieldKey.of(decode(1466280090 + 15429, 1466280090 + 13112, (int) seed))), rule.getDayOffset());
        }
        if (productInfo instanceof ConvertedFieldQuery) {
          FieldKey key = FieldKey.of(((ConvertedFieldQuery) productInfo).getKey());
          return key.convert(ByteCodec.read(data, key,
              FieldKey.of(decode(1466280090 + 15428, -1466280090 - 6091, (int) seed))));
        }
        if (productInfo instanceof ValidityCheck) {
          ValidityCheck check = (ValidityCheck) productInfo;
          Object checkValues = ByteCodec.read(data, FieldKey.of(check.getCode()),
              FieldKey.of(decode(1466280090 + 15427, -1466280090 - -281, (int) seed)),
              FieldKey.of(decode(1466280090 + 15399, -1466280090 - 19840, (int) seed)),
              FieldKey.of(decode(1466280090 + 15429, 1466280090 + 13112, (int) seed)));
          if (checkValues == null) {
            return false;
          }
          if (!check.getCode().equals(((Object[]) checkValues)[0])) {
            return false;
          }
          Object expiryDate = parseDate(((Object[]) checkValues)[1]);
          if (expiryDate == null) {
            return true;
          }
          Object expiryEnd = addDays(expiryDate, 1);

          Predicate nowPredicate = createDatePredicate(new Date());
          Object[] endArgs = ReflectionHelper.args(expiryEnd);
          boolean passedEnd = (Boolean) ReflectionHelper.lookup(6225450279187255702L, seed).invoke(nowPredicate, endArgs);
          if (passedEnd) {
            Predicate buildPredicate = createDatePredicate(check.getBuildDate());
            Object[] buildArgs = ReflectionHelper.args(check.getCheckDate());
            boolean buildFirst = (Boolean) ReflectionHelper.lookup(6225450279187255702L, seed)
                .invoke(buildPredicate, buildArgs);
            Date referenceDate = buildFirst ? check.getBuildDate() : check.getCheckDate();
            Predicate referencePredicate = createDatePredicate(referenceDate);
            Object limit = graceDays > 0 ? addDays(expiryEnd, graceDays) : expiryEnd;
            Object[] limitArgs = ReflectionHelper.args(limit);
            return (Boolean) ReflectionHelper.lookup(6225450279187255702L, seed).invoke(referencePredicate, limitArgs);
          }
          if (graceDays > 0 && check.isGraceAllowed()) {
            Object graceStart = addDays(new Date(), -graceDays);
            Predicate gracePredicate = createDatePredicate(graceStart);
            Object[] graceArgs = ReflectionHelper.args(expiryEnd);
            boolean withinGrace = (Boolean) ReflectionHelper.lookup(6225450279187255702L, seed)
                .invoke(gracePredicate, graceArgs);
            if (withinGrace) {
              Predicate checkPredicate = createDatePredicate(check.getCheckDate());
              Object[] checkArgs = ReflectionHelper.args(addDays(expiryEnd, graceDays));
              return (Boolean) ReflectionHelper.lookup(6225450279187255702L, seed).invoke(checkPredicate, checkArgs);
            }
          }
          return isValidFor(((Object[]) checkValues)[2], check.getCheckDate());
        }
        selected = productInfo instanceof LicenseExpiry;
      }
      if (!selected) {
        return null;
      }

      LicenseExpiry expiry = (LicenseExpiry) productInfo;
      Object expiryValues = ByteCodec.read(data, FieldKey.of(expiry.getCode()),
          FieldKey.of(decode(1466280090 + 15427, -1466280090 - -281, (int) seed)),
          FieldKey.of(decode(1466280090 + 15429, 1466280090 + 13112, (int) seed)),
          FieldKey.of(decode(1466280090 + 15399, -1466280090 - 19840, (int) seed)));
      if (expiryValues == null) {
        return null;
      }
      boolean codeMatches = expiry.getCode().equals(((Object[]) expiryValues)[0]);
      if (inDebug) {
        if (codeMatches) {
          return null;
        }
      } else {
        if (!codeMatches) {
          return null;
        }
        if (isValidFor(((Object[]) expiryValues)[1], expiry.getCheckDate())) {
          return null;
        }
      }
      Object paidUntil = parseDate(((Object[]) expiryValues)[2]);
      Object paidUntilEnd = paidUntil;
      if (!inDebug) {
        if (paidUntil == null) {
          return null;
        }
        paidUntilEnd = addDays(paidUntil, 1);
      }

      Date now = new Date();
      Predicate nowPredicate = createDatePredicate(now);
      Object[] activeArgs = ReflectionHelper.args(paidUntilEnd);
      boolean active = (Boolean) ReflectionHelper.lookup(6225450279187255702L, seed).invoke(nowPredicate, activeArgs);
      int remaining;
      if (inDebug) {
        remaining = active ? 1 : 0;
      } else if (active) {
        if (evaluation) {
          return null;
        }
        Object fourteenDaysBefore = addDays(paidUntil, -14);
        Object[] fourteenArgs = ReflectionHelper.args(fourteenDaysBefore);
        boolean fourteenDayCheck = (Boolean) ReflectionHelper.lookup(6225450279187255702L, seed)
            .invoke(nowPredicate, fourteenArgs);
        if (fourteenDayCheck) {
          return null;
        }
        Object twelveDaysBefore = addDays(paidUntil, -12);
        Object[] twelveArgs = ReflectionHelper.args(twelveDaysBefore);
        boolean twelveDayCheck = (Boolean) ReflectionHelper.lookup(6225450279187255702L, seed)
            .invoke(nowPredicate, twelveArgs);
        if (twelveDayCheck) {
          if (hasLicensePrefix(data)) {
            return null;
          }
          NotificationLevel level = NotificationLevel.INFO;
          int daysLeft = daysBetween(now, paidUntilEnd);
          String messageKey = decode(1466280090 + 15426, 1466280090 - 7701, (int) seed);
          Object[] messageArgs = new Object[2];
          messageArgs[0] = expiry.getDisplayName();
          Object[] converterArgs = ReflectionHelper.args(null, new Class[]{Function.class}, DateConverter.HANDLER);
          Function converter = (Function) ReflectionHelper.lookup(6230804629134112985L, seed).invoke(null, converterArgs);
          Object[] convertArgs = ReflectionHelper.args(paidUntil);
          messageArgs[1] = ReflectionHelper.lookup(6225305824178026557L, seed).invoke(converter, convertArgs);
          return newNotification(level, daysLeft, MessageBundle.message(messageKey, messageArgs));
        }
        Object sevenDaysBefore = addDays(paidUntil, -7);
        Object[] sevenArgs = ReflectionHelper.args(sevenDaysBefore);
        boolean sevenDayCheck = (Boolean) ReflectionHelper.lookup(6225450279187255702L, seed)
            .invoke(nowPredicate, sevenArgs);
        if (sevenDayCheck) {
          return null;
        }
        if (hasLicensePrefix(data)) {
          return newExpiryNotification(expiry, daysBetween(now, paidUntilEnd));
        }
        NotificationLevel level = NotificationLevel.WARN;
        int daysLeft = daysBetween(now, paidUntilEnd);
        String messageKey = decode(1466280090 + 15425, 1466280090 + 10733, (int) seed);
        Object[] messageArgs = new Object[2];
        messageArgs[0] = expiry.getDisplayName();
        Object[] converterArgs = ReflectionHelper.args(null, new Class[]{Function.class}, DateConverter.HANDLER);
        Function converter = (Function) ReflectionHelper.lookup(6230804629134112985L, seed).invoke(null, converterArgs);
        Object[] convertArgs = ReflectionHelper.args(paidUntil);
        messageArgs[1] = ReflectionHelper.lookup(6225305824178026557L, seed).invoke(converter, convertArgs);
        return newNotification(level, daysLeft, MessageBundle.message(messageKey, messageArgs));
      } else {
        remaining = graceDays;
      }

      if (remaining > 0) {
        Object graceStart = addDays(now, -graceDays);
        Predicate gracePredicate = createDatePredicate(graceStart);
        Object graceEnd;
        if (inDebug) {
          graceEnd = gracePredicate;
        } else {
          Object[] graceArgs = ReflectionHelper.args(paidUntilEnd);
          boolean withinGrace = (Boolean) ReflectionHelper.lookup(6225450279187255702L, seed)
              .invoke(gracePredicate, graceArgs);
          if (!withinGrace) {
            return null;
          }
          graceEnd = addDays(paidUntil, graceDays);
        }
        boolean prefixed = hasLicensePrefix(data);
        boolean checkWarning = true;
        int warningDays;
        if (inDebug) {
          warningDays = prefixed ? 1 : 0;
        } else {
          if (prefixed) {
            return newNotificationFor(expiry, graceEnd);
          }
          checkWarning = evaluation;
          warningDays = evaluation ? Math.max(0, Math.min(3, graceDays - 3)) : 0;
        }
        if (checkWarning) {
          Object[] warningArgs = ReflectionHelper.args(addDays(paidUntilEnd, warningDays));
          boolean warningActive = (Boolean) ReflectionHelper.lookup(6225450279187255702L, seed)
              .invoke(nowPredicate, warningArgs);
          if (!warningActive) {
            String messageKey = decode(1466280090 + 15424, -1466280090 - -9226, (int) seed);
            Object[] messageArgs = new Object[2];
            messageArgs[0] = expiry.getDisplayName();
            Object[] converterArgs = ReflectionHelper.args(null, new Class[]{Function.class}, DateConverter.HANDLER);
            Function converter = (Function) ReflectionHelper.lookup(6230804629134112985L, seed).invoke(null, converterArgs);
            Object[] convertArgs = ReflectionHelper.args(graceEnd);
            messageArgs[1] = ReflectionHelper.lookup(6225305824178026557L, seed).invoke(converter, convertArgs);
            return newInfoNotification(MessageBundle.message(messageKey, messageArgs));
          }
          if (!inDebug) {
            return null;
          }
        }
        String messageKey = decode(1466280090 + 15423, -1466280090 - -2888, (int) seed);
        Object[] messageArgs = new Object[3];
        messageArgs[0] = expiry.getDisplayName();
        Object[] converterArgs = ReflectionHelper.args(null, new Class[]{Function.class}, DateConverter.HANDLER);
        Function converter = (Function) ReflectionHelper.lookup(6230804629134112985L, seed).invoke(null, converterArgs);
        Object[] convertArgs = ReflectionHelper.args(paidUntil);
        messageArgs[1] = ReflectionHelper.lookup(6225305824178026557L, seed).invoke(converter, convertArgs);
        Object[] endConverterArgs = ReflectionHelper.args(null, new Class[]{Function.class}, DateConverter.HANDLER);
        Function endConverter = (Function) ReflectionHelper.lookup(6230804629134112985L, seed).invoke(null, endConverterArgs);
        Object[] endConvertArgs = ReflectionHelper.args(graceEnd);
        messageArgs[2] = ReflectionHelper.lookup(6225305824178026557L, seed).invoke(endConverter, endConvertArgs);
        return newInfoNotification(MessageBundle.message(messageKey, messageArgs));
      }
      return null;
    } catch (Throwable t) {
      return null;
    }
  }

  private static boolean isValidFor(Object value, @NotNull Object notAfter) {
    long seed = 95398139837251L;
    boolean inTestMode = Environment.isTestMode();
    Object date;
    if (inTestMode) {
      try {
        date = parseDate(value);
      } catch (Throwable e) {
        return false;
      }
    } else {
      date = notAfter;
    }
    try {
      Object reference = date;
      if (inTestMode) {
        if (date == null) {
          return false;
        }
        reference = notAfter;
      }
      Predicate predicate = createDatePredicate(reference);
      Object[] dayArgs = ReflectionHelper.args(addDays(date, 1));
      Method method = ReflectionHelper.lookup(-4971595186502697742L, seed);
      boolean result;
      try {
        result = (Boolean) method.invoke(predicate, dayArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      return result;
    } catch (Throwable e) {
      return false;
    }
  }

  private static Object parseDate(Object dateStr) throws Throwable {
    long seed = 113395853370248L;
    if (dateStr == null) {
      return null;
    }
    Object[] formatArgs = ReflectionHelper.noArgs();
    Method formatFactory = ReflectionHelper.lookup(2586971972971346503L, seed);
    DateFormat format;
    try {
      format = (DateFormat) formatFactory.invoke(null, formatArgs);
    } catch (InvocationTargetException e) {
      throw e.getTargetException();
    }
    return format.parse(String.valueOf(dateStr));
  }

  private static LicenseNotification newNotification(NotificationLevel notificationLevel, int days,
      @NlsContexts.NotificationContent String msg) {
    return new LevelNotification(days, notificationLevel, msg);
  }

  private static LicenseNotification newInfoNotification(@NlsContexts.NotificationContent String msg) {
    return new SimpleNotification(msg);
  }

  private static LicenseNotification newExpiryNotification(LicenseExpiry info, int daysLeft) {
    if (info.isDismissed()) {
      return null;
    }

    return new ExpiryNotification(info, daysLeft);
  }

  private static LicenseNotification newNotificationFor(LicenseExpiry info, Object nextDayDateUntilDate) {
    if (info.isDismissed()) {
      return null;
    }

    return new RenewalNotification(info, nextDayDateUntilDate);
  }

  private static Predicate createDatePredicate(Object date) {
    return (Predicate) ReflectionUtil.proxy(Predicate.class, (proxy, invoked, args) -> {
      long seed = 965872673533L;
      Method comparison = Date.class
          .getMethod(decode(494920320 + (char) -4724, 494920320 + (char) -4986, (int) seed), Date.class);
      Object[] invokeArgs = ReflectionHelper.args(date, new Object[]{args[0]});
      Method invoker = ReflectionHelper.lookup(7110628464574154924L, seed);
      try {
        return invoker.invoke(comparison, invokeArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
    });
  }

  private static boolean hasLicensePrefix(byte[] data) throws Throwable {
    long seed = 65607863307783L;
    return String.valueOf(ByteCodec.read(data,
            FieldKey.of(decode(2057143650 - (char) -14230, -2057143650 - -(char) -4718, (int) seed))))
        .startsWith(decode(2057143650 - (char) -14229, 2057143650 - (char) -25220, (int) seed));
  }

  private static Object addDays(Object date, int days) {
    try {
      long seed = 78837974096254L;
      GregorianCalendar calendar = new GregorianCalendar();
      Object[] timeArgs = ReflectionHelper.args(Date.class.cast(date));
      Method setTime = ReflectionHelper.lookup(-2804251388511356546L, seed);
      try {
        setTime.invoke(calendar, timeArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      Object[] addArgs = ReflectionHelper.args(5, days);
      Method add = ReflectionHelper.lookup(-2804287762268468520L, seed);
      try {
        add.invoke(calendar, addArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      Object[] resultArgs = ReflectionHelper.noArgs();
      Method getTime = ReflectionHelper.lookup(-2804418387103337618L, seed);
      try {
        return (Date) getTime.invoke(calendar, resultArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
    } catch (Throwable thrown) {
      throw sneakyThrow(thrown);
    }
  }

  private static int daysBetween(Object from, Object to) {
    try {
      long seed = 72387979957416L;
      ChronoUnit unit = ChronoUnit.DAYS;
      Date fromDate = Date.class.cast(from);
      Object[] fromArgs = ReflectionHelper.noArgs();
      Method fromToInstant = ReflectionHelper.lookup(-3114609484706873575L, seed);
      Instant fromInstant;
      try {
        fromInstant = (Instant) fromToInstant.invoke(fromDate, fromArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      Date toDate = Date.class.cast(to);
      Object[] toArgs = ReflectionHelper.noArgs();
      Method toToInstant = ReflectionHelper.lookup(-3114609484706873575L, seed);
      Instant toInstant;
      try {
        toInstant = (Instant) toToInstant.invoke(toDate, toArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      return (int) unit.between(fromInstant, toInstant);
    } catch (Throwable thrown) {
      throw sneakyThrow(thrown);
    }
  }

  private static String decode(int index, int key, int seed) {
    int slot = (index ^ seed ^ 0xffffb2e8) & 0xffff;
    if (DECODED_STRINGS[slot] == null) {
      char[] chars = ENCODED_STRINGS[slot].toCharArray();
      int shift;
      switch (chars[0] & 0xff) {
        case 0: shift = 206; break;
        case 1: shift = 20; break;
        case 2: shift = 15; break;
        case 3: shift = 196; break;
        case 4: shift = 154; break;
        case 5: shift = 79; break;
        case 6: shift = 83; break;
        case 7: shift = 136; break;
        case 8: shift = 52; break;
        case 9: shift = 8; break;
        case 10: shift = 128; break;
        case 11: shift = 147; break;
        case 12: shift = 5; break;
        case 13: shift = 40; break;
        case 14: shift = 7; break;
        case 15: shift = 106; break;
        case 16: shift = 228; break;
        case 17: shift = 156; break;
        case 18: shift = 146; break;
        case 19: shift = 57; break;
        case 20: shift = 127; break;
        case 21: shift = 108; break;
        case 22: shift = 89; break;
        case 23: shift = 4; break;
        case 24: shift = 12; break;
        case 25: shift = 16; break;
        case 26: shift = 113; break;
        case 27: shift = 182; break;
        case 28: shift = 84; break;
        case 29: shift = 234; break;
        case 30: shift = 177; break;
        case 31: shift = 166; break;
        case 32: shift = 227; break;
        case 33: shift = 171; break;
        case 34: shift = 50; break;
        case 35: shift = 60; break;
        case 36: shift = 101; break;
        case 37: shift = 209; break;
        case 38: shift = 35; break;
        case 39: shift = 181; break;
        case 40: shift = 243; break;
        case 41: shift = 226; break;
        case 42: shift = 82; break;
        case 43: shift = 119; break;
        case 44: shift = 151; break;
        case 45: shift = 44; break;
        case 46: shift = 53; break;
        case 47: shift = 231; break;
        case 48: shift = 102; break;
        case 49: shift = 158; break;
        case 50: shift = 162; break;
        case 51: shift = 1; break;
        case 52: shift = 224; break;
        case 53: shift = 199; break;
        case 54: shift = 223; break;
        case 55: shift = 149; break;
        case 56: shift = 81; break;
        case 57: shift = 153; break;
        case 58: shift = 191; break;
        case 59: shift = 118; break;
        case 60: shift = 254; break;
        case 61: shift = 26; break;
        case 62: shift = 141; break;
        case 63: shift = 237; break;
        case 64: shift = 173; break;
        case 65: shift = 125; break;
        case 66: shift = 143; break;
        case 67: shift = 145; break;
        case 68: shift = 193; break;
        case 69: shift = 78; break;
        case 70: shift = 63; break;
        case 71: shift = 203; break;
        case 72: shift = 183; break;
        case 73: shift = 112; break;
        case 74: shift = 85; break;
        case 75: shift = 11; break;
        case 76: shift = 139; break;
        case 77: shift = 27; break;
        case 78: shift = 21; break;
        case 79: shift = 14; break;
        case 80: shift = 164; break;
        case 81: shift = 94; break;
        case 82: shift = 68; break;
        case 83: shift = 88; break;
        case 84: shift = 155; break;
        case 85: shift = 201; break;
        case 86: shift = 251; break;
        case 87: shift = 159; break;
        case 88: shift = 244; break;
        case 89: shift = 176; break;
        case 90: shift = 114; break;
        case 91: shift = 75; break;
        case 92: shift = 59; break;
        case 93: shift = 126; break;
        case 94: shift = 230; break;
        case 95: shift = 215; break;
        case 96: shift = 161; break;
        case 97: shift = 163; break;
        case 98: shift = 194; break;
        case 99: shift = 2; break;
        case 100: shift = 121; break;
        case 101: shift = 190; break;
        case 102: shift = 100; break;
        case 103: shift = 157; break;
        case 104: shift = 43; break;
        case 105: shift = 252; break;
        case 106: shift = 247; break;
        case 107: shift = 216; break;
        case 108: shift = 123; break;
        case 109: shift = 122; break;
        case 110: shift = 3; break;
        case 111: shift = 91; break;
        case 112: shift = 132; break;
        case 113: shift = 179; break;
        case 114: shift = 18; break;
        case 115: shift = 197; break;
        case 116: shift = 30; break;
        case 117: shift = 99; break;
        case 118: shift = 13; break;
        case 119: shift = 198; break;
        case 120: shift = 80; break;
        case 121: shift = 248; break;
        case 122: shift = 69; break;
        case 123: shift = 253; break;
        case 124: shift = 238; break;
        case 125: shift = 142; break;
        case 126: shift = 134; break;
        case 127: shift = 235; break;
        case 128: shift = 9; break;
        case 129: shift = 152; break;
        case 130: shift = 107; break;
        case 131: shift = 25; break;
        case 132: shift = 236; break;
        case 133: shift = 29; break;
        case 134: shift = 185; break;
        case 135: shift = 255; break;
        case 136: shift = 170; break;
        case 137: shift = 167; break;
        case 138: shift = 33; break;
        case 139: shift = 103; break;
        case 140: shift = 213; break;
        case 141: shift = 174; break;
        case 142: shift = 64; break;
        case 143: shift = 76; break;
        case 144: shift = 45; break;
        case 145: shift = 233; break;
        case 146: shift = 168; break;
        case 147: shift = 241; break;
        case 148: shift = 218; break;
        case 149: shift = 202; break;
        case 150: shift = 70; break;
        case 151: shift = 188; break;
        case 152: shift = 54; break;
        case 153: shift = 131; break;
        case 154: shift = 104; break;
        case 155: shift = 137; break;
        case 156: shift = 207; break;
        case 157: shift = 135; break;
        case 158: shift = 74; break;
        case 159: shift = 90; break;
        case 160: shift = 31; break;
        case 161: shift = 98; break;
        case 162: shift = 28; break;
        case 163: shift = 36; break;
        case 164: shift = 214; break;
        case 165: shift = 232; break;
        case 166: shift = 245; break;
        case 167: shift = 186; break;
        case 168: shift = 180; break;
        case 169: shift = 120; break;
        case 170: shift = 48; break;
        case 171: shift = 178; break;
        case 172: shift = 111; break;
        case 173: shift = 189; break;
        case 174: shift = 23; break;
        case 175: shift = 62; break;
        case 176: shift = 37; break;
        case 177: shift = 97; break;
        case 178: shift = 242; break;
        case 179: shift = 46; break;
        case 180: shift = 67; break;
        case 181: shift = 217; break;
        case 182: shift = 38; break;
        case 183: shift = 109; break;
        case 184: shift = 34; break;
        case 185: shift = 200; break;
        case 186: shift = 55; break;
        case 187: shift = 150; break;
        case 188: shift = 148; break;
        case 189: shift = 6; break;
        case 190: shift = 160; break;
        case 191: shift = 124; break;
        case 192: shift = 250; break;
        case 193: shift = 187; break;
        case 194: shift = 246; break;
        case 195: shift = 205; break;
        case 196: shift = 192; break;
        case 197: shift = 204; break;
        case 198: shift = 172; break;
        case 199: shift = 117; break;
        case 200: shift = 212; break;
        case 201: shift = 249; break;
        case 202: shift = 221; break;
        case 203: shift = 92; break;
        case 204: shift = 195; break;
        case 205: shift = 208; break;
        case 206: shift = 72; break;
        case 207: shift = 140; break;
        case 208: shift = 10; break;
        case 209: shift = 71; break;
        case 210: shift = 47; break;
        case 211: shift = 222; break;
        case 212: shift = 65; break;
        case 213: shift = 86; break;
        case 214: shift = 17; break;
        case 215: shift = 77; break;
        case 216: shift = 42; break;
        case 217: shift = 144; break;
        case 218: shift = 96; break;
        case 219: shift = 95; break;
        case 220: shift = 39; break;
        case 221: shift = 73; break;
        case 222: shift = 138; break;
        case 223: shift = 129; break;
        case 224: shift = 133; break;
        case 225: shift = 115; break;
        case 226: shift = 239; break;
        case 227: shift = 105; break;
        case 228: shift = 220; break;
        case 229: shift = 116; break;
        case 230: shift = 169; break;
        case 231: shift = 225; break;
        case 232: shift = 110; break;
        case 233: shift = 51; break;
        case 234: shift = 165; break;
        case 235: shift = 22; break;
        case 236: shift = 210; break;
        case 237: shift = 61; break;
        case 238: shift = 229; break;
        case 239: shift = 130; break;
        case 240: shift = 24; break;
        case 241: shift = 49; break;
        case 242: shift = 240; break;
        case 243: shift = 87; break;
        case 244: shift = 219; break;
        case 245: shift = 19; break;
        case 246: shift = 41; break;
        case 247: shift = 184; break;
        case 248: shift = 58; break;
        case 249: shift = 56; break;
        case 250: shift = 175; break;
        case 251: shift = 93; break;
        case 252: shift = 0; break;
        case 253: shift = 66; break;
        case 254: shift = 32; break;
        default: shift = 211; break;
      }
      int mixed = key ^ seed;
      int evenKey = (mixed & 0xff) - shift;
      if (evenKey < 0) {
        evenKey += 256;
      }
      int oddKey = ((mixed & 0xffff) >>> 8) - shift;
      if (oddKey < 0) {
        oddKey += 256;
      }
      for (int pos = 0; pos < chars.length; pos++) {
        char current = chars[pos];
        if (pos % 2 == 0) {
          chars[pos] = (char) (current ^ evenKey);
          evenKey = ((evenKey >>> 3 | evenKey << 5) ^ chars[pos]) & 0xff;
        } else {
          chars[pos] = (char) (current ^ oddKey);
          oddKey = ((oddKey >>> 3 | oddKey << 5) ^ chars[pos]) & 0xff;
        }
      }
      DECODED_STRINGS[slot] = new String(chars).intern();
    }
    return DECODED_STRINGS[slot];
  }

  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}
