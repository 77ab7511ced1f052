/*
 * Loads licenses and end-user agreement documents for one product from a license server and turns
 * the server's encoded assets into typed entries. Each public entry point checks its input, runs
 * Checks.verify, picks a request kind and sends it through a reflectively resolved static member;
 * the response is then verified and passed to checkResponse, and its assets are converted into
 * AssetEntry objects collected in a LicenseResult. Nearly every library call goes through invoke
 * or read, using members that MemberTable resolves from a numeric id and a per-method long key.
 * All log and message-bundle text comes from decodeString, which lazily decodes entries of a
 * string table built in the static initializer. Failures other than LicenseException are logged
 * and converted by logAndWrap.
 */
package com.S.O.S.cache;

import com.account.client.core.AgreementHooks;
import com.account.client.core.CancelException;
import com.account.client.core.Handler;
import com.account.client.core.Item;
import com.account.client.core.LicenseException;
import com.account.client.core.MessageBundle;
import com.S.O.S.pluginui.FeedbackData;
import com.account.license.model.Result;
import com.account.license.time.DateKeys;
import com.intellij.ide.gdpr.EndUserAgreement;
import com.intellij.ide.gdpr.Version;
import com.intellij.openapi.application.impl.ApplicationInfoImpl;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.util.SmartList;
import com.jetbrains.O.O.SA;
import com.jetbrains.O.O.Y;
import com.jetbrains.O.O.z;
import com.jetbrains.ls.responses.AbstractResponse;
import com.jetbrains.ls.responses.Action;
import com.jetbrains.ls.responses.EncodedAsset;
import com.jetbrains.ls.responses.License;
import com.jetbrains.ls.responses.ObtainAgreementResponse;
import com.jetbrains.ls.responses.ObtainFreeLicenseResponse;
import com.jetbrains.ls.responses.ObtainLicenseResponse;
import com.jetbrains.ls.responses.ObtainTrialResponse;
import com.jetbrains.ls.responses.ResponseCode;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.function.Function;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Holds only final per-product settings, so one instance can serve repeated requests; the only
 * mutable state is the static decodedStrings cache.
 */
public final class LicenseLoader {
  /**
   * Assigned last in the static initializer, because its name comes from decodeString, which needs
   * both string tables to exist first.
   */
  static final Logger LOG;

  /**
   * Supplies the current Item, whose Result provides the license key for trial and agreement
   * requests; in fetchUserAgreement it is also tested for being an Environment so a per-product
   * item can be looked up.
   */
  private final @NotNull AgreementHooks host;
  /**
   * The loader's own product code, sent with every server request and used to format error
   * messages; it is distinct from the productCode parameters that several methods take.
   */
  private final @NotNull String productCode;
  private final int channel;
  /**
   * Derived once in the constructor from startDate and passed unchanged as an argument of every
   * server request.
   */
  private final long dateKey;
  /**
   * startDate and endDate are used only to build AssetWithLicense entries in createAssetEntry;
   * startDate also seeds dateKey.
   */
  private final @NotNull Date startDate;
  private final @NotNull Date endDate;
  /**
   * Filled once by the static initializer with 56 entries, in the order they appear in the two
   * data blocks; decodeString indexes into it.
   */
  private static final String[] encodedStrings;
  /**
   * Lazily filled cache parallel to encodedStrings; a null slot means not yet decoded. Writes are
   * unsynchronized, but decoding is deterministic, so two threads racing on one slot store equal
   * interned strings.
   */
  private static final String[] decodedStrings;

  // Builds the table of encoded strings that decodeString works on.
  static {
    // Only the low 32 bits of this key are used, through the int cast in the LOG call below.
    long key = 81546338267585L;
    // Sized to the total number of parts across both data blocks; a larger count would overflow
    // the array at the store below.
    String[] strings = new String[56];
    int count = 0;
    String data = "";
    int dataLength = "".length();
    // The first part's length is given here as a char constant; every later length is read as a
    // char from the data itself.
    char partLength = '?';
    // Starts at -1 so the increment at the top of the loop lands on 0; on later passes that
    // increment steps over the length char just read.
    int offset = -1;
    int seed = 64;
    boolean lastPart = false;
    while (true) {
      offset++;
      char[] chars = data.substring(offset, offset + partLength).toCharArray();
      int index = 0;
      do {
        int mask;
        // The mask repeats every 7 characters; for example index 8 gives 8 % 7 = 1, so mask 38,
        // and with seed 64 the char is XORed with 64 ^ 38 = 102.
        switch (index % 7) {
          case 0:
            mask = 23;
            break;
          case 1:
            mask = 38;
            break;
          case 2:
            mask = 9;
            break;
          case 3:
            mask = 65;
            break;
          case 4:
            mask = 110;
            break;
          case 5:
            mask = 99;
            break;
          default:
            mask = 51;
            break;
        }
        chars[index] = (char)(chars[index] ^ (seed ^ mask));
        index++;
      }
      while (index < chars.length);
      // Parts are stored in the order decoded; their position is the slot that decodeString later
      // computes.
      strings[count++] = new String(chars).intern();
      offset += partLength;
      // If data remains, the char at the new offset is the next part's length and the loop
      // continues without changing blocks.
      if (offset < dataLength) {
        partLength = data.charAt(offset);
        continue;
      }
      // The second block has been consumed, so the table is complete.
      if (lastPart) {
        break;
      }
      // switch over to the second block of encoded strings
      data = "";
      dataLength = "".length();
      // The second block gets its own first length (27) and seed 81; lastPart makes the next end
      // of data stop the loop.
      partLength = '\u001b';
      offset = -1;
      seed = 81;
      lastPart = true;
    }
    encodedStrings = strings;
    decodedStrings = new String[56];
    // The two int expressions are compile-time constants that decodeString combines with the low
    // 32 bits of key to choose the slot and the decoding seed.
    LOG = Logger.getInstance(decodeString(-2089124730 + -(char) -14014, 2089124730 + (char) -14308, (int) key));
  }

  /**
   * Reads product code, channel and both dates from the handler once; later changes to the handler
   * do not affect this loader.
   */
  public LicenseLoader(@NotNull AgreementHooks host, @NotNull Handler handler) {
    this(host,
         handler.getProduct().getCode(),
         handler.getChannel(),
         handler.getStartDate(),
         handler.getEndDate());
  }

  public LicenseLoader(@NotNull AgreementHooks host,
                       @NotNull String productCode,
                       int channel,
                       @NotNull Date startDate,
                       @NotNull Date endDate) {
    // Two constants XORed into the key that DateKeys.toDateKey uses together with startDate.
    long key = 0x3f7bde8ebcdfL ^ 0x22538a53ebfL;
    this.host = host;
    this.productCode = productCode;
    this.channel = channel;
    this.dateKey = DateKeys.toDateKey(key, startDate);
    this.startDate = startDate;
    this.endDate = endDate;
  }

  /**
   * Unpacks the request and delegates to loadLicense with the arguments in that method's order.
   */
  @NotNull
  public LicenseResult requestLicense(@NotNull LicenseRequest request) throws LicenseException {
    List<String> hostCodes = request.getHostCodes();
    LicenseMode licenseMode = request.getMode();
    FeedbackData feedbackData = request.getFeedbackData();
    return loadLicense(feedbackData, licenseMode, hostCodes);
  }

  /**
   * Validates the feedback data, chooses the licensee name and hands over to loadLicenseForMode.
   */
  @NotNull
  public LicenseResult loadLicense(@NotNull FeedbackData data,
                                   @NotNull LicenseMode licenseMode,
                                   @NotNull List<String> hostCodes) throws LicenseException {
    boolean debug = Environment.isDebugMode();
    String productCode = data.getProductCode();
    String licenseeName;
    // In debug mode the product code itself serves as the licensee name and a null product code is
    // not rejected here.
    if (debug) {
      licenseeName = productCode;
    }
    else {
      // newError(null) builds a CancelException from a default message; it is returned, so the
      // throw happens here.
      if (productCode == null) {
        throw newError(null);
      }
      licenseeName = data.getLicenseeName();
    }
    return loadLicenseForMode(licenseeName, productCode, licenseMode, hostCodes);
  }

  /**
   * Requests assets using the kind of request that fetchLicenseAssetsWithFlag sends with
   * forceRefresh set, taking host codes from a static member instead of from the caller.
   */
  @NotNull
  public LicenseResult loadLicenseFromSource(@NotNull FeedbackData data) throws LicenseException {
    long key = 12872044340523L;
    boolean testMode = Environment.isTestMode();
    String productCode = data.getProductCode();
    String licenseeName;
    // The name choice here is the reverse of loadLicense: in test mode a null product code is
    // rejected and the licensee name is used, otherwise the product code stands in as the name.
    if (testMode) {
      if (productCode == null) {
        throw newError(null);
      }
      licenseeName = data.getLicenseeName();
    }
    else {
      licenseeName = productCode;
    }
    try {
      // Runs before any request; whatever it throws is caught below and converted.
      Checks.verify();
      List<String> hostCodes =
        (List<String>)invoke(MemberTable.method(7283699532615878760L, key), null, MemberTable.noArgs());
      return fetchLicenseAssetsWithFlag(licenseeName,
                                        productCode,
                                        true,
                                        hostCodes);
    }
    catch (Throwable e) {
      throw logAndWrap(e, decodeString(-27393630 - -(char) -23038, -27393630 - -(char) -9597, (int) key));
    }
  }

  /**
   * Dispatches on the license mode to one of three request kinds; each returns a LicenseResult
   * built by buildLicenseResult.
   */
  @NotNull
  public LicenseResult loadLicenseForMode(@Nullable String licenseeName,
                                          @NotNull String productCode,
                                          @NotNull LicenseMode mode,
                                          @NotNull List<String> hostCodes) throws LicenseException {
    long key = 44785172066865L;
    try {
      Checks.verify();

      // LICENSED sends the trial request without forceRefresh, FREE the free-license request with
      // host codes, and UNLICENSED the plain license request, which takes no host codes.
      return switch (mode) {
        case LICENSED -> fetchLicenseAssetsWithFlag(licenseeName, productCode, false, hostCodes);
        case FREE -> fetchLicenseAssetsFromList(licenseeName, productCode, hostCodes);
        case UNLICENSED -> fetchLicenseAssets(licenseeName, productCode);
      };
    }
    catch (LicenseException e) {
      throw e;
    }
    catch (Throwable e) {
      throw logAndWrap(e, decodeString(-1548067770 - -5241, 1548067770 + 13919, (int) key));
    }
  }

  /**
   * Returns rather than throws the converted exception so callers can write throw logAndWrap(...),
   * which the compiler treats as ending the path.
   */
  private static LicenseException logAndWrap(Throwable e, String prefix) {
    long key = 13580449073544L;
    boolean debug = Environment.isDebugMode();
    // The first argument is the method key XORed with a constant; LicenseException.from builds the
    // exception from it and the cause.
    LicenseException exception = LicenseException.from(key ^ 0xbcb713dccd1L, e);
    String message = exception.getDescription();
    // Logs at info level: the caller's prefix, the exception description, a decoded separator and
    // the cause's class name. Outside debug a null description becomes an empty string; in debug
    // it is concatenated as is and prints as null.
    LOG.info(prefix + (debug ? message : message != null ? message : "") +
             decodeString(237498840 + 6445, -237498840 - 7408, (int) key) + e.getClass().getName() + "");
    return exception;
  }

  /**
   * Sends the plain license request and uses the response's own asset collection unchanged.
   */
  @NotNull
  private LicenseResult fetchLicenseAssets(@Nullable String name, @NotNull String productCode)
    throws LicenseException, IOException, Y {
    ObtainLicenseResponse response = obtainLicenseResponse(productCode);
    return buildLicenseResult(name, productCode, response, ObtainLicenseResponse::getAssets);
  }

  /**
   * Sends a trial request; forceRefresh picks which of the two request members obtainTrialResponse
   * calls.
   */
  @NotNull
  private LicenseResult fetchLicenseAssetsWithFlag(@Nullable String name,
                                                   @NotNull String productCode,
                                                   boolean forceRefresh,
                                                   @NotNull List<String> hostCodes)
    throws LicenseException, IOException, Y {
    ObtainTrialResponse response = obtainTrialResponse(productCode, forceRefresh, hostCodes);
    // A trial response carries one encoded asset, which this function turns into the list that
    // buildLicenseResult expects.
    return buildLicenseResult(name, productCode, response, trial -> {
      long key = 310377829557L;
      boolean debug = Environment.isDebugMode();
      EncodedAsset asset =
        (EncodedAsset)invoke(MemberTable.method(-3101163764060331010L, key), trial, MemberTable.noArgs());
      // Outside debug mode a missing asset is answered by a static no-argument member instead of
      // wrapping null.
      if (!debug && asset == null) {
        return (List<EncodedAsset>)invoke(MemberTable.method(-3131429048338925066L, key), null, MemberTable.noArgs());
      }
      // Wraps the single asset into a list through a static member; in debug mode this also runs
      // when the asset is null.
      return (List<EncodedAsset>)invoke(MemberTable.method(-3100781676199970166L, key), null, MemberTable.args(asset));
    });
  }

  /**
   * Sends the free-license request with host codes; its single asset is turned into a list in the
   * same way as for trials.
   */
  @NotNull
  private LicenseResult fetchLicenseAssetsFromList(@Nullable String name,
                                                   @NotNull String productCode,
                                                   @NotNull List<String> hostCodes)
    throws LicenseException, IOException, Y {
    ObtainFreeLicenseResponse response = obtainFreeLicenseResponse(productCode, hostCodes);
    return buildLicenseResult(name, productCode, response, free -> {
      long key = 70487040695867L;
      boolean testMode = Environment.isTestMode();
      EncodedAsset asset =
        (EncodedAsset)invoke(MemberTable.method(-7027735944875006571L, key), free, MemberTable.noArgs());
      // Here the null-asset alternative applies only in test mode, the reverse of the trial
      // lambda's debug condition.
      if (testMode && asset == null) {
        return (List<EncodedAsset>)invoke(MemberTable.method(-7060327495402556552L, key), null, MemberTable.noArgs());
      }
      return (List<EncodedAsset>)invoke(MemberTable.method(-7027428318873964540L, key), null, MemberTable.args(asset));
    });
  }

  /**
   * Shared tail of all three request kinds: checkResponse runs first, so assetsFn only ever sees a
   * response that passed it.
   */
  @NotNull
  private <T extends AbstractResponse> LicenseResult buildLicenseResult(@Nullable String name,
                                                                        @NotNull String productCode,
                                                                        @NotNull T response,
                                                                        @NotNull Function<? super T, ? extends Collection<EncodedAsset>> assetsFn)
    throws LicenseException {
    long key = 93863754895802L;
    // The error message is a bundle entry formatted with the loader's own product code, not the
    // productCode parameter.
    checkResponse(response,
                  MessageBundle.message(decodeString(-1539679290 - -(char) -2192, -1539679290 - -(char) -1118, (int) key),
                                        this.productCode),
                  name);
    // Converted entries may be fewer than the raw assets, because convertAssets drops assets that
    // fail to convert.
    Collection<EncodedAsset> rawAssets = assetsFn.apply(response);
    List<AssetEntry> assets = convertAssets(name, productCode, rawAssets);
    // Both getters return boxed Long values; unboxing a null would throw NullPointerException
    // here, before any result is built.
    long serverTime = (Long)invoke(MemberTable.method(-7928144484751891184L, key), response, MemberTable.noArgs());
    long licenseTime = (Long)invoke(MemberTable.method(-7926804897625340288L, key), response, MemberTable.noArgs());
    // The two long values become the second and third LicenseResult arguments in the order read.
    return new LicenseResult(assets, serverTime, licenseTime);
  }

  /**
   * Converts each encoded asset, keeping only the entries convertAsset did not reject.
   */
  private @NotNull List<@NotNull AssetEntry> convertAssets(@Nullable String name,
                                                           @NotNull String productCode,
                                                           @NotNull Collection<? extends EncodedAsset> rawAssets) {
    long key = 56412153029243L;
    boolean debug = Environment.isDebugMode();

    // An empty input short-circuits to a list supplied by a static member, so no SmartList is
    // allocated.
    if (rawAssets.isEmpty()) {
      return (List<AssetEntry>)invoke(MemberTable.method(-6754028516892127432L, key), null, MemberTable.noArgs());
    }

    List<@NotNull AssetEntry> result = new SmartList<>();
    for (Iterator<? extends EncodedAsset> iterator = rawAssets.iterator(); iterator.hasNext(); ) {
      EncodedAsset asset = iterator.next();
      AssetEntry assetEntry = convertAsset(name, productCode, asset);
      // Null means the asset was invalid or failed to convert; it is dropped from the result.
      if (assetEntry != null) {
        result.add(assetEntry);
      }
      // In debug mode only the first asset is processed.
      if (debug) {
        break;
      }
    }

    return result;
  }

  /**
   * Returns null instead of throwing, so a single bad asset cannot fail the whole request.
   */
  private @Nullable AssetEntry convertAsset(@Nullable String name,
                                            @NotNull String productCode,
                                            @NotNull EncodedAsset encodedAsset) {
    long key = 18224217317643L;
    boolean testMode = Environment.isTestMode();

    try {
      AssetEntry result =
        createAssetEntry(name, productCode, this.productCode, startDate, endDate, encodedAsset);
      // In test mode an entry whose isInvalid() is true falls through to the final return null;
      // outside test mode every created entry is returned.
      if (testMode) {
        if (!result.isInvalid()) {
          return result;
        }
      }
      else {
        return result;
      }
    }
    catch (LicenseException e) {
      // Outside test mode a LicenseException yields null without logging; in test mode the
      // message, plus a decoded separator and the description when present, is logged.
      StringBuilder sb = new StringBuilder(e.getMessage());
      String description = e.getDescription();
      if (!testMode) {
        return null;
      }
      if (description != null) {
        sb.append(decodeString(-671078400 - 1152, -671078400 - -2633, (int) key)).append(description);
      }
      LOG.info(sb.toString());
    }
    catch (Throwable e) {
      LOG.info(e.getMessage());
    }
    return null;
  }

  /**
   * Picks the entry type from the decoded License: in test mode a non-null string from the license
   * yields an AssetWithLicense carrying the product dates; otherwise a null date yields
   * PerpetualAsset and a non-null one TrialAsset.
   */
  static @NotNull AssetEntry createAssetEntry(@Nullable String name,
                                              @NotNull String productCode,
                                              @NotNull String licensedProductCode,
                                              @NotNull Date productStartDate,
                                              @NotNull Date productEndDate,
                                              @NotNull EncodedAsset encodedAsset)
    throws LicenseException, SA {
    long key = 44805864569468L;
    boolean testMode = Environment.isTestMode();

    // Decodes the License from the encoded asset; exceptions from this member propagate unchanged
    // through invoke.
    License license = (License)invoke(MemberTable.method(4196049943189152194L, key), encodedAsset, MemberTable.noArgs());
    if (testMode) {
      String licenseCode = (String)invoke(MemberTable.method(4196149201285939720L, key), license, MemberTable.noArgs());
      if (licenseCode != null) {
        return new AssetWithLicense(productCode, name, licensedProductCode, productStartDate, productEndDate,
                                    encodedAsset, license);
      }
    }

    // Reached outside test mode, or in test mode when the string read above is null.
    Date licenseDate = (Date)invoke(MemberTable.method(4196207134402427908L, key), license, MemberTable.noArgs());
    if (licenseDate == null) {
      return new PerpetualAsset(productCode, name, encodedAsset, license);
    }

    return new TrialAsset(productCode, name, encodedAsset, license);
  }

  /**
   * Sends the plain license request, then verifies the response before returning it; verification
   * reports failure only by throwing.
   */
  @NotNull
  private ObtainLicenseResponse obtainLicenseResponse(@NotNull String productCode)
    throws IOException, Y {
    long key = 10104778655925L;
    // Splits one XORed 48-bit value into three request arguments; e.g. for 0x123456789ABC, high is
    // 0x1234 (bits 32 and up), middle 0x5678 (bits 16 to 31) and low 0x9ABC (bits 0 to 15).
    long packed = key ^ 0x5b29cf27b790L;
    int high = (int)(packed >>> 32);
    int middle = (int)(packed << 32 >>> 48);
    int low = (int)(packed << 48 >>> 48);
    // responseKey and checkKey are separate XORs of the same method key, passed to the encoding
    // and verification members.
    long responseKey = key ^ 0x3be65de1b4eaL;
    long checkKey = key ^ 0x14174c1b5b67L;
    boolean testMode = Environment.isTestMode();

    // The argument order differs between the three request kinds; each order must match the member
    // resolved for that id.
    ObtainLicenseResponse response = (ObtainLicenseResponse)invoke(
      MemberTable.method(644950364485347143L, key), null,
      MemberTable.args(high, productCode, middle, this.productCode, channel, null, dateKey, (char) low, 0));
    // The name read from the response and an encoded form of the whole response are the inputs to
    // verification below.
    String responseName = (String)invoke(MemberTable.method(644239722921994802L, key), response, MemberTable.noArgs());
    String encoded = (String)invoke(MemberTable.method(644861966043618815L, key), null,
                                    MemberTable.args(responseKey, response));

    String licensee = responseName;
    // In test mode a missing name is replaced by the empty string before verification.
    if (testMode) {
      licensee = licensee == null ? "" : responseName;
    }
    // A one-element array of z.O is passed as the kinds argument to the verification member.
    z[] kinds = {z.O};
    // Return value ignored; a failed check surfaces as the member's own exception, rethrown
    // unchanged by invoke.
    invoke(MemberTable.method(644162219096982938L, key), null, MemberTable.args(checkKey, encoded, licensee, kinds));

    return response;
  }

  /**
   * Sends one of two trial requests and verifies the response the same way obtainLicenseResponse
   * does; the Boolean is unboxed, so a null argument throws NullPointerException.
   */
  @NotNull
  private ObtainTrialResponse obtainTrialResponse(@NotNull String productCode,
                                                  Boolean responseExpected,
                                                  @NotNull List<String> hostCodes)
    throws IOException, Y {
    long key = 92384471187521L;
    long packed = key ^ 0x2b3169b53e42L;
    int high = (int)(packed >>> 32);
    int middle = (int)(packed << 32 >>> 48);
    int low = (int)(packed << 48 >>> 48);
    long requestKey = key ^ 0x5e633867e42dL;
    long responseKey = key ^ 0x66d301c93c1eL;
    long checkKey = key ^ 0x49221033d393L;
    boolean debug = Environment.isDebugMode();

    // The license key comes from the host's current item result; extractString may return null,
    // and the null is passed on to the request.
    String licenseKey = extractString(host.getItem().getResult());
    ObtainTrialResponse response;
    // true selects a request taking the split constants and the license key; false selects one
    // taking host codes and requestKey instead.
    if (responseExpected) {
      response = (ObtainTrialResponse)invoke(
        MemberTable.method(-9221170198664602733L, key), null,
        MemberTable.args(productCode, high, this.productCode, middle, (char) low, channel, null, dateKey, licenseKey));
    }
    else {
      response = (ObtainTrialResponse)invoke(
        MemberTable.method(-9221191929976758326L, key), null,
        MemberTable.args(productCode, this.productCode, channel, null, dateKey, hostCodes, licenseKey, requestKey));
    }
    String responseName = (String)invoke(MemberTable.method(-9222085986092145978L, key), response, MemberTable.noArgs());
    String encoded = (String)invoke(MemberTable.method(-9221296434801273589L, key), null,
                                    MemberTable.args(responseKey, response));

    String licensee = responseName;
    // Here the null-name substitution applies outside debug mode rather than in test mode.
    if (!debug) {
      licensee = licensee == null ? "" : responseName;
    }
    z[] kinds = {z.O};
    invoke(MemberTable.method(-9222005252446204562L, key), null, MemberTable.args(checkKey, encoded, licensee, kinds));

    return response;
  }

  /**
   * Sends the free-license request with host codes and verifies the response like the other two
   * request kinds.
   */
  @NotNull
  private ObtainFreeLicenseResponse obtainFreeLicenseResponse(@NotNull String productCode,
                                                              @NotNull List<String> hostCodes)
    throws IOException, Y {
    long key = 26256554554519L;
    long packed = key ^ 0x689cf0fe488fL;
    int high = (int)(packed >>> 32);
    int middle = (int)(packed << 32 >>> 48);
    int low = (int)(packed << 48 >>> 48);
    long responseKey = key ^ 0x2537bac4c8c8L;
    long checkKey = key ^ 0xac6ab3e2745L;
    boolean testMode = Environment.isTestMode();

    // Unlike the trial request, this one carries no license key from the host item.
    ObtainFreeLicenseResponse response = (ObtainFreeLicenseResponse)invoke(
      MemberTable.method(8417275249544534753L, key), null,
      MemberTable.args(high, middle, productCode, (char) low, this.productCode, channel, null, dateKey, hostCodes));
    String responseName = (String)invoke(MemberTable.method(8418021880552969744L, key), response, MemberTable.noArgs());
    String encoded = (String)invoke(MemberTable.method(8417540357714469341L, key), null,
                                    MemberTable.args(responseKey, response));

    String licensee = responseName;
    if (testMode) {
      licensee = licensee == null ? "" : responseName;
    }
    z[] kinds = {z.O};
    // The verification result is again discarded; failure arrives only as a thrown exception.
    invoke(MemberTable.method(8417958818392422840L, key), null, MemberTable.args(checkKey, encoded, licensee, kinds));

    return response;
  }

  /**
   * Public entry for agreement documents: rejects a null product code before any request is made,
   * then delegates.
   */
  public EndUserAgreement.@Nullable Document getUserAgreement(@NotNull FeedbackData data,
                                                              @NotNull String agreementId,
                                                              @NotNull Version version)
    throws LicenseException {
    long key = 36869915057113L;
    String productCode = data.getProductCode();
    // The null check relies on getProductCode() returning the same value when fetchUserAgreement
    // calls it again.
    if (productCode == null) {
      throw newError(null);
    }

    try {
      return fetchUserAgreement(data, agreementId, version);
    }
    catch (LicenseException e) {
      throw e;
    }
    catch (Throwable e) {
      throw logAndWrap(e, decodeString(-1915850190 - -(char) -6367, 1915850190 - (char) -22506, (int) key));
    }
  }

  /**
   * Picks the item whose license key goes with the agreement request, sends it, checks the
   * response and extracts the document.
   */
  private EndUserAgreement.@Nullable Document fetchUserAgreement(@NotNull FeedbackData data,
                                                                 @NotNull String agreementId,
                                                                 @NotNull Version version)
    throws IOException, Y, LicenseException {
    long key = 77496013240417L;
    long requestKey = key ^ 0x6853caedd73L;
    boolean debug = Environment.isDebugMode();

    // The host's current item; its product code decides whether the request is treated as
    // alternate.
    Item content = host.getItem();
    // A static member compares the item's product code with the loader's own product code; the
    // result is a boxed Boolean, unboxed here.
    boolean isAlternate = (Boolean)invoke(MemberTable.method(4045666431282426742L, key), null,
                                          MemberTable.args(content.getProduct().getCode(), productCode));
    boolean eap;
    // The eap flag is set only for alternate requests, and outside debug mode also only when the
    // running application is an EAP build.
    if (debug) {
      eap = isAlternate;
    }
    else {
      eap = isAlternate && ApplicationInfoImpl.getShadowInstance().isEAP();
    }
    Item item = null;
    // For non-alternate requests a per-product item is looked up when the host is an Environment;
    // in debug mode the cast is applied without that check.
    if (!isAlternate && (debug || host instanceof Environment)) {
      item = ((Environment)host).findItem(productCode);
    }
    // Outside debug mode the current item is the fallback when no per-product item was found; in
    // debug mode the looked-up item is used even if it is null.
    Item topic = debug || item != null ? item : content;
    String licenseKey = extractString(topic.getResult());
    // The request carries the version as a string, the license key, the product code from the
    // feedback data, dateKey, requestKey and the eap flag.
    ObtainAgreementResponse response = (ObtainAgreementResponse)invoke(
      MemberTable.method(4045900927302730839L, key), null,
      MemberTable.args(productCode, agreementId, version.toString(), licenseKey, data.getProductCode(), null, dateKey,
                       requestKey, eap));

    String errorMessage;
    // Two different bundle keys are used for unknown and known versions; both messages are
    // formatted with the loader's product code.
    if (version.isUnknown()) {
      errorMessage =
        MessageBundle.message(decodeString(-1918340520 - -(char) -30576, -1918340520 - -27518, (int) key), productCode);
    }
    else {
      errorMessage =
        MessageBundle.message(decodeString(-1918340520 - -(char) -30575, 1918340520 - 29035, (int) key), productCode);
    }
    // Throws for any response checkResponse does not accept, so extractDocument only sees accepted
    // responses.
    checkResponse(response, errorMessage, data.getLicenseeName());

    return extractDocument(response);
  }

  /**
   * Builds a document only when both the HTML and the version are present and non-empty; otherwise
   * returns null.
   */
  private static EndUserAgreement.@Nullable Document extractDocument(@NotNull ObtainAgreementResponse response) {
    long key = 72878766252432L;
    boolean debug = Environment.isDebugMode();

    String documentHtml = response.getDocumentHtml();
    // Outside debug mode null or empty HTML ends early, and the version is read through a
    // reflective getter.
    if (!debug && documentHtml == null) {
      return null;
    }
    String documentVersion = documentHtml;
    // In debug mode the version read is skipped, so documentVersion stays equal to the HTML.
    if (!debug) {
      if (documentHtml.isEmpty()) {
        return null;
      }
      documentVersion = (String)invoke(MemberTable.method(7050478261959667327L, key), response, MemberTable.noArgs());
    }
    if (!debug && documentVersion == null) {
      return null;
    }
    // An empty version yields null in both modes, so a document never has an empty version.
    if (documentVersion.isEmpty()) {
      return null;
    }
    // The constructor takes the version first, then the HTML.
    return new EndUserAgreement.Document(documentVersion, documentHtml);
  }

  /**
   * Returns normally only for one accepted response code; every other path throws, either a
   * CancelException for one specific action or an exception built by ResponseErrors.
   */
  private static <T extends AbstractResponse> void checkResponse(@NotNull T response,
                                                                 @NlsSafe @NotNull String defaultMessage,
                                                                 @Nullable String name)
    throws LicenseException {
    long key = 94491659721111L;
    boolean debug = Environment.isDebugMode();

    // Outside debug mode a response whose code equals the static ResponseCode field read here is
    // accepted at once.
    if (!debug &&
        response.getResponseCode() == (ResponseCode)read(MemberTable.field(-2764733424501164302L, key))) {
      return;
    }

    String message = response.getMessage();
    // Only for a second specific code, or in debug mode, is the response's action inspected.
    if (debug ||
        response.getResponseCode() == (ResponseCode)read(MemberTable.field(-2751024558941935701L, key))) {
      Action action = (Action)invoke(MemberTable.method(-2750652413714591931L, key), response, MemberTable.noArgs());
      // When the action matches the field read here, the server message becomes a CancelException,
      // skipping ResponseErrors.
      if (action == (Action)read(MemberTable.field(-2751100097838205613L, key))) {
        throw newError(message);
      }
    }

    String text;
    // In debug mode the name alone is the text, and it may be null.
    if (debug) {
      text = name;
    }
    else {
      if (name != null) {
        // Appends a decoded separator and the name to the local copy of the message; the caller's
        // string is unchanged.
        defaultMessage += decodeString(1915719120 + (char) -29376, -1915719120 + -(char) -6329, (int) key) + name;
      }
      text = defaultMessage;
    }
    // ResponseErrors.toException builds the exception from the text and the response; it is thrown
    // here.
    throw ResponseErrors.toException(text, response);
  }

  /**
   * Builds, but does not throw, the CancelException used for rejected input and cancelled server
   * actions.
   */
  @NotNull
  private static CancelException newError(@NlsSafe String text) {
    long key = 22593838112545L;
    boolean testMode = Environment.isTestMode();

    String message;
    // Outside test mode the text is treated as a bundle key, including when callers pass null.
    if (!testMode) {
      message = MessageBundle.message(text, new Object[0]);
    }
    else if (StringUtil.isEmptyOrSpaces(text)) {
      message = MessageBundle.message(decodeString(1984793010 + (char) -27659, 1984793010 + (char) -2912, (int) key),
                                      new Object[0]);
    }
    else {
      message = text;
    }

    return new CancelException(message);
  }

  /**
   * Reads one attribute value from a LicenseInfo result, used as the license key in trial and
   * agreement requests.
   */
  private static @Nullable String extractString(@Nullable Result result) {
    boolean testMode = Environment.isTestMode();
    // Only in test mode does a non-LicenseInfo result, including null, give null; outside test
    // mode both casts are applied without these instanceof checks.
    if (testMode && !(result instanceof LicenseInfo)) {
      return null;
    }
    // A fresh LicenseTypeC instance selects which attribute getValue returns.
    Object obj = ((LicenseInfo)result).getAttributes().getValue(new LicenseTypeC());
    if (testMode && !(obj instanceof String)) {
      return null;
    }
    return (String)obj;
  }

  // Calls a member resolved through MemberTable and passes on whatever that member throws.
  private static Object invoke(Method method, Object target, Object[] args) {
    try {
      // A null target means the resolved member is static; the argument array must match its
      // parameter list.
      return method.invoke(target, args);
    }
    catch (InvocationTargetException e) {
      throw rethrow(e.getTargetException());
    }
    catch (IllegalAccessException e) {
      throw rethrow(e);
    }
  }

  /**
   * Reads a static field, hence the null target; used only for the ResponseCode and Action
   * constants compared in checkResponse.
   */
  private static Object read(Field field) {
    try {
      return field.get(null);
    }
    catch (IllegalAccessException e) {
      throw rethrow(e);
    }
  }

  /**
   * Returns the cached decoded string for a slot, decoding it on first use.
   */
  private static String decodeString(int index,
                                     int seed,
                                     int key) {
    // Only the low 16 bits select the slot, so the combined value must fall in 0 to 55, the
    // table's size, or the array access throws.
    int i = (index ^ key ^ 0xffffc28f) & 65535;
    if (LicenseLoader.decodedStrings[i] == null) {
      char[] chars = LicenseLoader.encodedStrings[i].toCharArray();
      int shift;

      // The low byte of the first encoded char picks a starting offset from this 256-entry table;
      // the default branch covers value 255.
      switch (chars[0] & 255) {
        case 0:
          shift = 195;
          break;

        case 1:
          shift = 223;
          break;

        case 2:
          shift = 13;
          break;

        case 3:
          shift = 28;
          break;

        case 4:
          shift = 142;
          break;

        case 5:
          shift = 55;
          break;

        case 6:
          shift = 196;
          break;

        case 7:
          shift = 112;
          break;

        case 8:
          shift = 231;
          break;

        case 9:
          shift = 82;
          break;

        case 10:
          shift = 168;
          break;

        case 11:
          shift = 73;
          break;

        case 12:
          shift = 255;
          break;

        case 13:
          shift = 15;
          break;

        case 14:
          shift = 194;
          break;

        case 15:
          shift = 7;
          break;

        case 16:
          shift = 201;
          break;

        case 17:
          shift = 212;
          break;

        case 18:
          shift = 52;
          break;

        case 19:
          shift = 12;
          break;

        case 20:
          shift = 205;
          break;

        case 21:
          shift = 207;
          break;

        case 22:
          shift = 39;
          break;

        case 23:
          shift = 218;
          break;

        case 24:
          shift = 184;
          break;

        case 25:
          shift = 100;
          break;

        case 26:
          shift = 133;
          break;

        case 27:
          shift = 177;
          break;

        case 28:
          shift = 29;
          break;

        case 29:
          shift = 74;
          break;

        case 30:
          shift = 32;
          break;

        case 31:
          shift = 26;
          break;

        case 32:
          shift = 156;
          break;

        case 33:
          shift = 65;
          break;

        case 34:
          shift = 77;
          break;

        case 35:
          shift = 108;
          break;

        case 36:
          shift = 124;
          break;

        case 37:
          shift = 59;
          break;

        case 38:
          shift = 80;
          break;

        case 39:
          shift = 197;
          break;

        case 40:
          shift = 41;
          break;

        case 41:
          shift = 127;
          break;

        case 42:
          shift = 189;
          break;

        case 43:
          shift = 36;
          break;

        case 44:
          shift = 238;
          break;

        case 45:
          shift = 250;
          break;

        case 46:
          shift = 97;
          break;

        case 47:
          shift = 18;
          break;

        case 48:
          shift = 60;
          break;

        case 49:
          shift = 228;
          break;

        case 50:
          shift = 248;
          break;

        case 51:
          shift = 246;
          break;

        case 52:
          shift = 147;
          break;

        case 53:
          shift = 214;
          break;

        case 54:
          shift = 116;
          break;

        case 55:
          shift = 1;
          break;

        case 56:
          shift = 169;
          break;

        case 57:
          shift = 235;
          break;

        case 58:
          shift = 62;
          break;

        case 59:
          shift = 121;
          break;

        case 60:
          shift = 90;
          break;

        case 61:
          shift = 146;
          break;

        case 62:
          shift = 193;
          break;

        case 63:
          shift = 234;
          break;

        case 64:
          shift = 200;
          break;

        case 65:
          shift = 2;
          break;

        case 66:
          shift = 208;
          break;

        case 67:
          shift = 136;
          break;

        case 68:
          shift = 21;
          break;

        case 69:
          shift = 182;
          break;

        case 70:
          shift = 53;
          break;

        case 71:
          shift = 161;
          break;

        case 72:
          shift = 138;
          break;

        case 73:
          shift = 114;
          break;

        case 74:
          shift = 40;
          break;

        case 75:
          shift = 219;
          break;

        case 76:
          shift = 58;
          break;

        case 77:
          shift = 249;
          break;

        case 78:
          shift = 155;
          break;

        case 79:
          shift = 61;
          break;

        case 80:
          shift = 24;
          break;

        case 81:
          shift = 162;
          break;

        case 82:
          shift = 150;
          break;

        case 83:
          shift = 240;
          break;

        case 84:
          shift = 20;
          break;

        case 85:
          shift = 185;
          break;

        case 86:
          shift = 216;
          break;

        case 87:
          shift = 132;
          break;

        case 88:
          shift = 113;
          break;

        case 89:
          shift = 211;
          break;

        case 90:
          shift = 5;
          break;

        case 91:
          shift = 0;
          break;

        case 92:
          shift = 199;
          break;

        case 93:
          shift = 10;
          break;

        case 94:
          shift = 14;
          break;

        case 95:
          shift = 44;
          break;

        case 96:
          shift = 221;
          break;

        case 97:
          shift = 222;
          break;

        case 98:
          shift = 159;
          break;

        case 99:
          shift = 72;
          break;

        case 100:
          shift = 160;
          break;

        case 101:
          shift = 236;
          break;

        case 102:
          shift = 220;
          break;

        case 103:
          shift = 123;
          break;

        case 104:
          shift = 224;
          break;

        case 105:
          shift = 107;
          break;

        case 106:
          shift = 178;
          break;

        case 107:
          shift = 23;
          break;

        case 108:
          shift = 71;
          break;

        case 109:
          shift = 79;
          break;

        case 110:
          shift = 27;
          break;

        case 111:
          shift = 210;
          break;

        case 112:
          shift = 42;
          break;

        case 113:
          shift = 134;
          break;

        case 114:
          shift = 6;
          break;

        case 115:
          shift = 70;
          break;

        case 116:
          shift = 148;
          break;

        case 117:
          shift = 203;
          break;

        case 118:
          shift = 3;
          break;

        case 119:
          shift = 179;
          break;

        case 120:
          shift = 171;
          break;

        case 121:
          shift = 242;
          break;

        case 122:
          shift = 102;
          break;

        case 123:
          shift = 122;
          break;

        case 124:
          shift = 187;
          break;

        case 125:
          shift = 239;
          break;

        case 126:
          shift = 243;
          break;

        case 127:
          shift = 46;
          break;

        case 128:
          shift = 153;
          break;

        case 129:
          shift = 25;
          break;

        case 130:
          shift = 141;
          break;

        case 131:
          shift = 149;
          break;

        case 132:
          shift = 99;
          break;

        case 133:
          shift = 4;
          break;

        case 134:
          shift = 83;
          break;

        case 135:
          shift = 140;
          break;

        case 136:
          shift = 180;
          break;

        case 137:
          shift = 125;
          break;

        case 138:
          shift = 173;
          break;

        case 139:
          shift = 68;
          break;

        case 140:
          shift = 111;
          break;

        case 141:
          shift = 175;
          break;

        case 142:
          shift = 105;
          break;

        case 143:
          shift = 151;
          break;

        case 144:
          shift = 143;
          break;

        case 145:
          shift = 209;
          break;

        case 146:
          shift = 34;
          break;

        case 147:
          shift = 225;
          break;

        case 148:
          shift = 38;
          break;

        case 149:
          shift = 31;
          break;

        case 150:
          shift = 204;
          break;

        case 151:
          shift = 120;
          break;

        case 152:
          shift = 192;
          break;

        case 153:
          shift = 126;
          break;

        case 154:
          shift = 202;
          break;

        case 155:
          shift = 247;
          break;

        case 156:
          shift = 37;
          break;

        case 157:
          shift = 157;
          break;

        case 158:
          shift = 51;
          break;

        case 159:
          shift = 176;
          break;

        case 160:
          shift = 101;
          break;

        case 161:
          shift = 78;
          break;

        case 162:
          shift = 66;
          break;

        case 163:
          shift = 119;
          break;

        case 164:
          shift = 16;
          break;

        case 165:
          shift = 95;
          break;

        case 166:
          shift = 19;
          break;

        case 167:
          shift = 217;
          break;

        case 168:
          shift = 92;
          break;

        case 169:
          shift = 167;
          break;

        case 170:
          shift = 43;
          break;

        case 171:
          shift = 251;
          break;

        case 172:
          shift = 198;
          break;

        case 173:
          shift = 152;
          break;

        case 174:
          shift = 241;
          break;

        case 175:
          shift = 245;
          break;

        case 176:
          shift = 48;
          break;

        case 177:
          shift = 206;
          break;

        case 178:
          shift = 165;
          break;

        case 179:
          shift = 232;
          break;

        case 180:
          shift = 131;
          break;

        case 181:
          shift = 227;
          break;

        case 182:
          shift = 252;
          break;

        case 183:
          shift = 49;
          break;

        case 184:
          shift = 50;
          break;

        case 185:
          shift = 94;
          break;

        case 186:
          shift = 87;
          break;

        case 187:
          shift = 104;
          break;

        case 188:
          shift = 103;
          break;

        case 189:
          shift = 64;
          break;

        case 190:
          shift = 213;
          break;

        case 191:
          shift = 154;
          break;

        case 192:
          shift = 88;
          break;

        case 193:
          shift = 118;
          break;

        case 194:
          shift = 183;
          break;

        case 195:
          shift = 89;
          break;

        case 196:
          shift = 9;
          break;

        case 197:
          shift = 253;
          break;

        case 198:
          shift = 117;
          break;

        case 199:
          shift = 230;
          break;

        case 200:
          shift = 56;
          break;

        case 201:
          shift = 130;
          break;

        case 202:
          shift = 170;
          break;

        case 203:
          shift = 85;
          break;

        case 204:
          shift = 69;
          break;

        case 205:
          shift = 229;
          break;

        case 206:
          shift = 45;
          break;

        case 207:
          shift = 75;
          break;

        case 208:
          shift = 188;
          break;

        case 209:
          shift = 191;
          break;

        case 210:
          shift = 190;
          break;

        case 211:
          shift = 233;
          break;

        case 212:
          shift = 110;
          break;

        case 213:
          shift = 115;
          break;

        case 214:
          shift = 158;
          break;

        case 215:
          shift = 91;
          break;

        case 216:
          shift = 84;
          break;

        case 217:
          shift = 244;
          break;

        case 218:
          shift = 11;
          break;

        case 219:
          shift = 215;
          break;

        case 220:
          shift = 63;
          break;

        case 221:
          shift = 47;
          break;

        case 222:
          shift = 163;
          break;

        case 223:
          shift = 67;
          break;

        case 224:
          shift = 172;
          break;

        case 225:
          shift = 8;
          break;

        case 226:
          shift = 135;
          break;

        case 227:
          shift = 106;
          break;

        case 228:
          shift = 128;
          break;

        case 229:
          shift = 181;
          break;

        case 230:
          shift = 144;
          break;

        case 231:
          shift = 33;
          break;

        case 232:
          shift = 139;
          break;

        case 233:
          shift = 35;
          break;

        case 234:
          shift = 254;
          break;

        case 235:
          shift = 81;
          break;

        case 236:
          shift = 93;
          break;

        case 237:
          shift = 76;
          break;

        case 238:
          shift = 98;
          break;

        case 239:
          shift = 226;
          break;

        case 240:
          shift = 129;
          break;

        case 241:
          shift = 30;
          break;

        case 242:
          shift = 174;
          break;

        case 243:
          shift = 109;
          break;

        case 244:
          shift = 166;
          break;

        case 245:
          shift = 17;
          break;

        case 246:
          shift = 22;
          break;

        case 247:
          shift = 57;
          break;

        case 248:
          shift = 86;
          break;

        case 249:
          shift = 137;
          break;

        case 250:
          shift = 164;
          break;

        case 251:
          shift = 186;
          break;

        case 252:
          shift = 54;
          break;

        case 253:
          shift = 96;
          break;

        case 254:
          shift = 145;
          break;

        default:
          shift = 237;
          break;
      }
      int charsStart = shift;

      // The low byte and the second byte of seed XOR key give the two starting values, each
      // reduced by the offset modulo 256; e.g. a byte of 10 with offset 20 gives -10, then 246.
      int temp = seed ^ key;
      int indentA = (temp & 255) - charsStart;
      if (indentA < 0) {

        indentA += 256;
      }
      int indentB = ((temp & 65535) >>> 8) - charsStart;
      if (indentB < 0) {

        indentB += 256;
      }

      // Even positions use indentA and odd positions indentB, so the two chains evolve
      // independently.
      for (int i2 = 0; i2 < chars.length; i2++) {
        switch (i2 % 2) {
          case 0:
            chars[i2] = (char)(chars[i2] ^ indentA);
            // Since 8 - 3 binds before <<, this is an 8-bit rotate right by 3 of the previous
            // value, XORed with the char just decoded; e.g. a value of 1 rotates to 32 before the
            // XOR.
            indentA = (chars[i2] ^ (indentA >>> 3 |
                                    indentA << 8 -
                                    3)) & 255;
            break;
          case 1:
            chars[i2] = (char)(chars[i2] ^ indentB);
            indentB = (chars[i2] ^ (indentB >>> 3 |
                                    indentB << 8 -
                                    3)) & 255;
            break;
        }
      }
      // Interning lets equal strings from different slots share one instance.
      LicenseLoader.decodedStrings[i] = new String(chars).intern();
    }

    return LicenseLoader.decodedStrings[i];
  }

  /**
   * Throws the given Throwable without wrapping; at call sites T is inferred as RuntimeException,
   * so no checked exception needs declaring, and the erased cast never fails.
   */
  private static <T extends Throwable> RuntimeException rethrow(Throwable t)
            throws T {
    // Never returns; the RuntimeException return type exists so callers can write throw
    // rethrow(...) to end their path.
    throw (T)t;
  }
}
