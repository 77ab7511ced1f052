package com.S.O.S.cache;

import com.intellij.ide.Prefs;
import com.intellij.openapi.application.Application;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.util.concurrency.AppExecutorUtil;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.ls.responses.EncodedAsset;
import com.licensing.client.core.Config;
import com.licensing.client.core.LicenseContext;
import com.licensing.client.core.LicenseException;
import com.licensing.client.core.LicenseSource;
import com.licensing.client.core.Strings2;
import com.S.O.S.pluginui.FeedbackData;
import com.licensing.model.data.License;
import com.licensing.model.util.Checksums;

import java.io.ByteArrayInputStream;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.Properties;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Predicate;
import java.util.zip.InflaterInputStream;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PrefsUpdateCache extends UpdateCache<LicenseRequest> implements LicenseSource {
  static final Logger LOG;
  static final long defaultInterval;
  static final long retryInterval;
  final AtomicReference<AssetEntry> current;
  final long cacheId;
  final Environment host;
  private final AssetStorage storage;
  private final AtomicBoolean enabled;
  @NotNull
  private final LicenseLoader factory;
  private volatile ScheduledFuture<?> pendingTask;
  final AtomicBoolean updating;
  private volatile List<AssetEntry> items;
  volatile boolean dirty;
  volatile long lastCheck;
  private static final String[] encryptedStrings;
  private static final String[] decryptedStrings;

  // Unpacks the encoded string table in chunks, each chunk prefixed by its length.
  static {
    long key = 104401844282386L;
    String[] table = new String[28];
    int count = 0;
    String packed = "";
    int packedLength = "".length();
    int chunkLength = '7';
    int offset = -1;
    int mask = 118;
    boolean lastPart = false;
    while (true) {
      offset++;
      char[] chars = packed.substring(offset, offset + chunkLength).toCharArray();
      int index = 0;
      do {
        int step;
        switch (index % 7) {
          case 0: step = 103; break;
          case 1: step = 69; break;
          case 2: step = 106; break;
          case 3: step = 29; break;
          case 4: step = 122; break;
          case 5: step = 107; break;
          default: step = 112; break;
        }
        chars[index] = (char) (chars[index] ^ (mask ^ step));
        index++;
      } while (index < chars.length);
      table[count++] = new String(chars).intern();
      if ((offset += chunkLength) < packedLength) {
        chunkLength = packed.charAt(offset);
        continue;
      }
      if (lastPart) {
        break;
      }
      packed = "";
      packedLength = "".length();
      chunkLength = '\u0006';
      offset = -1;
      mask = 56;
      lastPart = true;
    }
    encryptedStrings = table;
    decryptedStrings = new String[28];
    LOG = Logger.getInstance(decrypt(220721880 + 24289, -220721880 - 22522, (int) key));
    defaultInterval = TimeUnit.HOURS.toMillis(1L);
    retryInterval = TimeUnit.DAYS.toMillis(2L);
  }

  public PrefsUpdateCache(@NotNull LicenseContext handler, Environment host) {
    super(handler);
    long dlg_magic = 108604633100150L;
    this.current = new AtomicReference(null);
    this.enabled = new AtomicBoolean(true);
    this.updating = new AtomicBoolean(false);
    this.items = Collections.emptyList();
    this.dirty = false;
    this.lastCheck = -1L;
    this.host = host;
    this.cacheId = Checksums.compute(dlg_magic ^ 0x5f989ab82d16L, handler.getId());
    this.storage = handler.getStorage();
    this.factory = new LicenseLoader(host, handler);
  }

  @NotNull
  final String getAssetName() {
    return product.getConfig().getCode();
  }

  @Override
  public void handleResult(License result) throws ServiceException {
    this.storage.store(result);
  }

  @Override
  public void load(LicenseRequest request) throws LicenseException {
    License storedLicense = null;

    try {
      storedLicense = this.resolveAndLoad(request);
    } finally {
      this.setCurrent(storedLicense);
    }

  }

  @Nullable
  private License resolveAndLoad(@NotNull LicenseRequest request) throws LicenseException {
    long magic = 64035991928599L;
    boolean doCheck = Environment.isTestMode();

    this.items = Collections.emptyList();
    LicenseResult result = this.factory.load(request);
    List<AssetEntry> refreshed = result.getEntries();
    boolean empty = refreshed.isEmpty();
    if (!doCheck) {
      return empty ? refreshed.get(0) : null;
    }

    if (empty) {
      String ec;
      switch (ModeMap.ORDINALS[request.getMode().ordinal()]) {
        case 1:
          ec = decrypt(1970506380 - (char) -16418, -1970506380 - -(char) -6105, (int) magic);
          break;
        case 2:
          ec = decrypt(1970506380 - (char) -16419, -1970506380 - -(char) -15581, (int) magic);
          break;
        case 3:
          ec = decrypt(1970506380 - (char) -16416, -1970506380 - -(char) -4540, (int) magic);
          break;
        default:
          throw new IncompatibleClassChangeError();
      }

      throw new LicenseException(Strings2.message(decrypt(1970506380 - (char) -16417, -1970375310 + -(char) -1934, (int) magic), new Object[0]), Strings2.message(ec, request.getProduct().getCode()));
    } else {
      this.items = Collections.unmodifiableList(refreshed);
      this.saveLastCheck(result.getLastCheck());
      this.saveTimes(result.getInterval(), result.getRetry());
      return refreshed.size() != 1 ? null : refreshed.get(0);
    }
  }

  static AssetEntry buildEntry(String feature, String description, Config config, Date expirationDate, Date renewalDate, EncodedAsset asset) throws LicenseException, com.jetbrains.O.O.SA {
    return LicenseLoader.createEntry(feature, description, config.getCode(), expirationDate, renewalDate, asset);
  }

  @Override
  public void refresh() {
    long dlg_magic = 102332138961227L;
    boolean debugCondition = Environment.isDebugMode();
    License actualCurrent = this.storage.load();
    if (debugCondition) {
      if (!(actualCurrent instanceof AssetEntry)) {
        return;
      }
    } else {
      if (actualCurrent != null && !(actualCurrent instanceof AssetEntry)) {
        return;
      }

      boolean isUniversal = this.host.checkAccess(dlg_magic ^ 0x2c7197634de5L);
      if (isUniversal) {
        boolean isOffline = this.host.getSettings().isOfflineAllowed();
        if (!isOffline) {
          return;
        }
      }
    }

    AssetEntry newCurrent = (AssetEntry) actualCurrent;
    // Without a stored entry the last saved key is read back from the preferences.
    if (!debugCondition && newCurrent == null) {
      newCurrent = readEntry(product.getConfig(), product.getExpirationDate(), product.getRenewalDate());
    }

    if (!debugCondition && this.enabled.getAndSet(false)) {
      FeedbackData data = this.host.getSettings().getFeedbackData();
      String activeFeature = data.getFeature();

      // An invalid entry that still matches the active feature is kept as it is.
      if (newCurrent == null || newCurrent.isValid(false) || !Objects.equals(newCurrent.getFeature(), activeFeature)) {
        try {
          String featureOverride = null;
          if (newCurrent instanceof LicenseInfo) {
            featureOverride = (String) ((LicenseInfo) newCurrent).getDescriptor().accept(new LicenseFeatureReader());
          }

          String user = featureOverride != null ? featureOverride.trim() : null;
          final Predicate<AssetEntry> filter;
          if (user == null || user.isEmpty()) {
            filter = entry -> true;
          } else {
            filter = entry -> {
              boolean debug = Environment.isDebugMode();
              boolean isInfo = entry instanceof LicenseInfo;
              if (debug) {
                return isInfo;
              }
              return !isInfo || user.equalsIgnoreCase(String.valueOf(((LicenseInfo) entry).getDescriptor().accept(new LicenseFeatureReader())).trim());
            };
          }

          List<AssetEntry> possibleLicenses;
          if (activeFeature == null) {
            possibleLicenses = Collections.emptyList();
          } else {
            possibleLicenses = this.factory.query(data.getSource(), activeFeature, LicenseMode.STANDARD, Collections.emptyList()).getEntries();
          }

          Predicate<AssetEntry> existingMatches;
          if (newCurrent != null && !newCurrent.isValid(true)) {
            existingMatches = entry -> {
              boolean testMode = Environment.isTestMode();
              boolean valid = entry.isValid(false);
              if (!testMode) {
                return valid;
              }
              return !valid && filter.test(entry);
            };
          } else {
            existingMatches = filter;
          }

          List<AssetEntry> matchingExisting = ContainerUtil.filter(possibleLicenses, existingMatches::test);
          AssetEntry replacement = null;
          if (matchingExisting.size() == 1) {
            replacement = matchingExisting.get(0);
          }

          if (replacement != null) {
            newCurrent = replacement;
            this.handleResult(replacement);
          }
        } catch (Throwable e) {
          LOG.info(e.getMessage());
        }
      }
    }

    this.setCurrent(newCurrent);
  }

  @Override
  public void stop() {
    this.enabled.set(false);
    this.clearPrefs(product.getConfig());
    this.setCurrent((License) null);
  }

  @Override
  public boolean isEnabled() {
    return true;
  }

  @Nullable
  public static AssetEntry readEntry(Config config, Date expirationDate, Date renewalDate) {
    long dlg_magic = 140486608531841L;
    boolean debugCondition = Environment.isTestMode();

    try {
      byte[] data = Prefs.getByteArray(baseKey(config), null);
      if (data == null) {
        return null;
      }

      Properties properties = new Properties();
      properties.load(new InflaterInputStream(new ByteArrayInputStream(data)));
      String description = properties.getProperty(decrypt(1771673190 + (char) -21034, -1771673190 + -(char) -25784, (int) dlg_magic), null);
      String assetData = description;
      String feature = description;
      if (debugCondition) {
        if (description == null) {
          LOG.info(decrypt(1771673190 + (char) -21033, -1771673190 + -(char) -10728, (int) dlg_magic) + config.getCode()
              + decrypt(1771673190 + (char) -21032, 1771673190 + (char) -20518, (int) dlg_magic));
          return null;
        }

        assetData = properties.getProperty(decrypt(1771673190 + (char) -21031, -1771673190 + -(char) -21364, (int) dlg_magic), null);
        if (assetData == null) {
          LOG.info(decrypt(1771673190 + (char) -21046, -1771673190 + -(char) -13545, (int) dlg_magic) + config.getCode()
              + decrypt(1771673190 + (char) -21045, -1771673190 + -(char) -17168, (int) dlg_magic));
          return null;
        }

        feature = properties.getProperty(decrypt(1771673190 + (char) -21044, 1771673190 + (char) -24122, (int) dlg_magic), null);
      }

      return buildEntry(feature, description, config, expirationDate, renewalDate, new EncodedAsset(assetData));
    } catch (Throwable e) {
      LOG.info(decrypt(1771673190 + (char) -21043, 1771673190 + (char) -5957, (int) dlg_magic) + config.getCode()
          + decrypt(1771673190 + (char) -21042, -1771673190 + -(char) -11374, (int) dlg_magic) + e.getMessage());
      return null;
    }
  }

  final synchronized long getLastCheckTime() {
    return Prefs.getLong(lastCheckKey(product.getConfig()), 0L);
  }

  private synchronized long getStoredInterval() {
    return Prefs.getLong(intervalKey(product.getConfig()), defaultInterval);
  }

  final synchronized long getRetryTime() {
    return Prefs.getLong(retryKey(product.getConfig()), -1L);
  }

  final synchronized void saveTimes(long interval, long retry) {
    boolean debugCondition = Environment.isDebugMode();
    String key = intervalKey(product.getConfig());
    if (debugCondition) {
      Prefs.remove(key);
      return;
    }

    Prefs.putLong(key, interval);
    if (retry > 0L) {
      Prefs.putLong(retryKey(product.getConfig()), retry);
    } else {
      Prefs.remove(retryKey(product.getConfig()));
    }

  }

  private synchronized void saveLastCheck(long lastCheck) {
    Prefs.putLong(lastCheckKey(product.getConfig()), lastCheck);
  }

  private void clearPrefs(Config config) {
    Prefs.remove(lastCheckKey(config));
    Prefs.remove(baseKey(config));
    Prefs.remove(intervalKey(config));
    this.storage.clear();
  }

  private static String baseKey(Config config) {
    return decrypt(-1128250560 + -(char) -14360, -1128381630 - -(char) -13330, (int) 7379882118892L) + config.getCode();
  }

  private static String lastCheckKey(Config config) {
    return baseKey(config) + decrypt(-489939660 - 3283, -489939660 - -15542, (int) 5309069518294L);
  }

  private static String intervalKey(Config config) {
    return baseKey(config) + decrypt(-1075298280 + -(char) -1216, 1075298280 + (char) -2182, (int) 22674207715694L);
  }

  private static String retryKey(Config config) {
    return baseKey(config) + decrypt(-769249830 - -28991, 769249830 - (char) -17613, (int) 4639333903024L);
  }

  @Override
  public AssetEntry getCurrent() {
    return this.current.get();
  }

  @Override
  public void setCurrent(License result) {
    boolean isDebugMode = Environment.isDebugMode();
    if (!isDebugMode) {
      this.current.set((AssetEntry) result);
      if (result != null) {
        return;
      }
    }

    this.cancelTask();
  }

  public List<AssetEntry> getItems() {
    return this.items;
  }

  @Override
  public void cancel() {
    this.cancelTask();
  }

  final void cancelTask() {
    boolean isTestMode = Environment.isTestMode();
    ScheduledFuture<?> task = this.pendingTask;
    if (isTestMode) {
      if (task == null) {
        return;
      }
      this.pendingTask = null;
    }

    task.cancel(true);
  }

  @Override
  public void scheduleUpdate(boolean restart) {
    boolean isTestMode = Environment.isTestMode();
    if (isTestMode && restart) {
      this.scheduleRun(1L, this.getStoredInterval());
      return;
    }

    this.scheduleAfter(this.getStoredInterval());
  }

  private void scheduleAfter(long timeout) {
    long dlg_magic = 89678715711932L;
    boolean debugCondition = Environment.isDebugMode();
    if (!debugCondition && this.dirty) {
      this.scheduleRun(timeout <= 0L ? defaultInterval : timeout, timeout);
      return;
    }

    long interval = TimeUnit.MINUTES.toMillis(5L);

    try {
      interval = Math.min(Long.parseLong(System.getProperty(decrypt(201454590 - 28650, -201454590 - -3337, (int) dlg_magic))), interval);
    } catch (Throwable ignored) {
      // a missing or malformed override keeps the five-minute delay
    }

    this.scheduleRun(interval, timeout);
  }

  private void scheduleRun(long interval, long timeout) {
    boolean debugCondition = Environment.isTestMode();
    this.cancelTask();
    ScheduledExecutorService executor = AppExecutorUtil.getAppScheduledExecutorService();
    Runnable runnable = () -> {
      boolean testMode = Environment.isTestMode();

      try {
        AssetEntry cache = this.getCurrent();
        if (cache != null) {
          Application app = ApplicationManager.getApplication();
          if (!testMode || app != null) {
            app.executeOnPooledThread(() -> {
              (new UpdateTask(this, cache, timeout)).execute();
            });
            if (testMode) {
              return;
            }
          }

          this.scheduleAfter(timeout);
        }
      } catch (Throwable ignored) {
      }
    };
    long period = timeout;
    if (debugCondition) {
      period = period <= 0L ? defaultInterval : timeout;
    }

    this.pendingTask = executor.scheduleWithFixedDelay(runnable, interval, period, TimeUnit.MILLISECONDS);
  }

  // Decodes an entry of the string table once and caches the result.
  private static String decrypt(int id, int seed, int key) {
    int index = (id ^ key ^ 0xfffff5b9) & 0xffff;
    if (decryptedStrings[index] == null) {
      char[] chars = encryptedStrings[index].toCharArray();
      int shift;
      switch (chars[0] & 0xff) {
        case 0: shift = 91; break;
        case 1: shift = 223; break;
        case 2: shift = 247; break;
        case 3: shift = 15; break;
        case 4: shift = 169; break;
        case 5: shift = 196; break;
        case 6: shift = 145; break;
        case 7: shift = 62; break;
        case 8: shift = 116; break;
        case 9: shift = 156; break;
        case 10: shift = 250; break;
        case 11: shift = 55; break;
        case 12: shift = 112; break;
        case 13: shift = 122; break;
        case 14: shift = 149; break;
        case 15: shift = 121; break;
        case 16: shift = 123; break;
        case 17: shift = 3; break;
        case 18: shift = 82; break;
        case 19: shift = 12; break;
        case 20: shift = 107; break;
        case 21: shift = 85; break;
        case 22: shift = 29; break;
        case 23: shift = 13; break;
        case 24: shift = 163; break;
        case 25: shift = 5; break;
        case 26: shift = 42; break;
        case 27: shift = 255; break;
        case 28: shift = 38; break;
        case 29: shift = 9; break;
        case 30: shift = 131; break;
        case 31: shift = 139; break;
        case 32: shift = 244; break;
        case 33: shift = 142; break;
        case 34: shift = 217; break;
        case 35: shift = 214; break;
        case 36: shift = 185; break;
        case 37: shift = 209; break;
        case 38: shift = 25; break;
        case 39: shift = 74; break;
        case 40: shift = 202; break;
        case 41: shift = 198; break;
        case 42: shift = 26; break;
        case 43: shift = 28; break;
        case 44: shift = 52; break;
        case 45: shift = 224; break;
        case 46: shift = 195; break;
        case 47: shift = 71; break;
        case 48: shift = 68; break;
        case 49: shift = 155; break;
        case 50: shift = 135; break;
        case 51: shift = 16; break;
        case 52: shift = 183; break;
        case 53: shift = 111; break;
        case 54: shift = 63; break;
        case 55: shift = 162; break;
        case 56: shift = 246; break;
        case 57: shift = 161; break;
        case 58: shift = 40; break;
        case 59: shift = 79; break;
        case 60: shift = 208; break;
        case 61: shift = 95; break;
        case 62: shift = 75; break;
        case 63: shift = 43; break;
        case 64: shift = 46; break;
        case 65: shift = 31; break;
        case 66: shift = 90; break;
        case 67: shift = 60; break;
        case 68: shift = 210; break;
        case 69: shift = 220; break;
        case 70: shift = 153; break;
        case 71: shift = 2; break;
        case 72: shift = 117; break;
        case 73: shift = 27; break;
        case 74: shift = 119; break;
        case 75: shift = 94; break;
        case 76: shift = 34; break;
        case 77: shift = 48; break;
        case 78: shift = 146; break;
        case 79: shift = 193; break;
        case 80: shift = 206; break;
        case 81: shift = 205; break;
        case 82: shift = 203; break;
        case 83: shift = 225; break;
        case 84: shift = 245; break;
        case 85: shift = 150; break;
        case 86: shift = 105; break;
        case 87: shift = 44; break;
        case 88: shift = 147; break;
        case 89: shift = 1; break;
        case 90: shift = 251; break;
        case 91: shift = 178; break;
        case 92: shift = 212; break;
        case 93: shift = 106; break;
        case 94: shift = 39; break;
        case 95: shift = 168; break;
        case 96: shift = 184; break;
        case 97: shift = 219; break;
        case 98: shift = 226; break;
        case 99: shift = 174; break;
        case 100: shift = 127; break;
        case 101: shift = 67; break;
        case 102: shift = 165; break;
        case 103: shift = 252; break;
        case 104: shift = 152; break;
        case 105: shift = 65; break;
        case 106: shift = 49; break;
        case 107: shift = 171; break;
        case 108: shift = 154; break;
        case 109: shift = 191; break;
        case 110: shift = 238; break;
        case 111: shift = 140; break;
        case 112: shift = 199; break;
        case 113: shift = 100; break;
        case 114: shift = 97; break;
        case 115: shift = 137; break;
        case 116: shift = 58; break;
        case 117: shift = 254; break;
        case 118: shift = 124; break;
        case 119: shift = 18; break;
        case 120: shift = 118; break;
        case 121: shift = 182; break;
        case 122: shift = 73; break;
        case 123: shift = 177; break;
        case 124: shift = 84; break;
        case 125: shift = 120; break;
        case 126: shift = 180; break;
        case 127: shift = 20; break;
        case 128: shift = 213; break;
        case 129: shift = 241; break;
        case 130: shift = 239; break;
        case 131: shift = 35; break;
        case 132: shift = 101; break;
        case 133: shift = 157; break;
        case 134: shift = 125; break;
        case 135: shift = 148; break;
        case 136: shift = 109; break;
        case 137: shift = 231; break;
        case 138: shift = 233; break;
        case 139: shift = 130; break;
        case 140: shift = 236; break;
        case 141: shift = 99; break;
        case 142: shift = 166; break;
        case 143: shift = 242; break;
        case 144: shift = 158; break;
        case 145: shift = 110; break;
        case 146: shift = 56; break;
        case 147: shift = 172; break;
        case 148: shift = 37; break;
        case 149: shift = 170; break;
        case 150: shift = 201; break;
        case 151: shift = 89; break;
        case 152: shift = 8; break;
        case 153: shift = 23; break;
        case 154: shift = 19; break;
        case 155: shift = 11; break;
        case 156: shift = 22; break;
        case 157: shift = 33; break;
        case 158: shift = 6; break;
        case 159: shift = 134; break;
        case 160: shift = 189; break;
        case 161: shift = 230; break;
        case 162: shift = 88; break;
        case 163: shift = 102; break;
        case 164: shift = 50; break;
        case 165: shift = 138; break;
        case 166: shift = 24; break;
        case 167: shift = 30; break;
        case 168: shift = 128; break;
        case 169: shift = 114; break;
        case 170: shift = 227; break;
        case 171: shift = 248; break;
        case 172: shift = 36; break;
        case 173: shift = 159; break;
        case 174: shift = 237; break;
        case 175: shift = 211; break;
        case 176: shift = 70; break;
        case 177: shift = 17; break;
        case 178: shift = 141; break;
        case 179: shift = 253; break;
        case 180: shift = 51; break;
        case 181: shift = 200; break;
        case 182: shift = 234; break;
        case 183: shift = 221; break;
        case 184: shift = 143; break;
        case 185: shift = 7; break;
        case 186: shift = 160; break;
        case 187: shift = 47; break;
        case 188: shift = 133; break;
        case 189: shift = 175; break;
        case 190: shift = 77; break;
        case 191: shift = 232; break;
        case 192: shift = 222; break;
        case 193: shift = 72; break;
        case 194: shift = 194; break;
        case 195: shift = 61; break;
        case 196: shift = 86; break;
        case 197: shift = 113; break;
        case 198: shift = 115; break;
        case 199: shift = 76; break;
        case 200: shift = 235; break;
        case 201: shift = 216; break;
        case 202: shift = 41; break;
        case 203: shift = 207; break;
        case 204: shift = 32; break;
        case 205: shift = 96; break;
        case 206: shift = 98; break;
        case 207: shift = 104; break;
        case 208: shift = 93; break;
        case 209: shift = 186; break;
        case 210: shift = 80; break;
        case 211: shift = 81; break;
        case 212: shift = 167; break;
        case 213: shift = 151; break;
        case 214: shift = 54; break;
        case 215: shift = 10; break;
        case 216: shift = 129; break;
        case 217: shift = 187; break;
        case 218: shift = 228; break;
        case 219: shift = 215; break;
        case 220: shift = 173; break;
        case 221: shift = 69; break;
        case 222: shift = 53; break;
        case 223: shift = 4; break;
        case 224: shift = 0; break;
        case 225: shift = 176; break;
        case 226: shift = 240; break;
        case 227: shift = 204; break;
        case 228: shift = 66; break;
        case 229: shift = 126; break;
        case 230: shift = 103; break;
        case 231: shift = 144; break;
        case 232: shift = 21; break;
        case 233: shift = 179; break;
        case 234: shift = 188; break;
        case 235: shift = 249; break;
        case 236: shift = 190; break;
        case 237: shift = 229; break;
        case 238: shift = 83; break;
        case 239: shift = 14; break;
        case 240: shift = 78; break;
        case 241: shift = 59; break;
        case 242: shift = 108; break;
        case 243: shift = 57; break;
        case 244: shift = 192; break;
        case 245: shift = 197; break;
        case 246: shift = 87; break;
        case 247: shift = 45; break;
        case 248: shift = 181; break;
        case 249: shift = 243; break;
        case 250: shift = 164; break;
        case 251: shift = 132; break;
        case 252: shift = 218; break;
        case 253: shift = 136; break;
        case 254: shift = 92; break;
        default: shift = 64; break;
      }
      int mixed = seed ^ key;
      int low = (mixed & 0xff) - shift;
      if (low < 0) {
        low += 256;
      }
      int high = ((mixed & 0xffff) >>> 8) - shift;
      if (high < 0) {
        high += 256;
      }
      for (int i = 0; i < chars.length; i++) {
        if (i % 2 == 0) {
          chars[i] = (char) (chars[i] ^ low);
          low = ((low >>> 3 | low << 5) ^ chars[i]) & 0xff;
        } else {
          chars[i] = (char) (chars[i] ^ high);
          high = ((high >>> 3 | high << 5) ^ chars[i]) & 0xff;
        }
      }
      decryptedStrings[index] = new String(chars).intern();
    }
    return decryptedStrings[index];
  }
}
