/*
 * Coordinates a license dialog flow over a list of step components. The constructor validates the
 * list, maps the first ProductHandler, LoginStep and SurveyStep to the FREE_USAGE, LICENSE and
 * TRIAL dialogs, and derives the current step from the account state and the active dialog.
 * Property bindings copy CHECKSUM upward from the steps and PAINTER downward to them. When the
 * wizard's config is the session's config, MESSAGE is also relayed both ways. onCommand refreshes
 * ACCOUNT, and handleItem completes the login step at most once.
 */
package com.S.O.S.k.events;

import com.plugin.license.core.Config;
import com.search.task.LoginState;
import com.product.plugin.core.statistics.Checksum;
import com.S.O.S.pluginui.ActiveDialog;
import com.S.O.S.pluginui.DialogType;
import com.S.O.S.pluginui.Painter;
import com.S.O.S.pluginui.Session;
import com.intellij.util.containers.ContainerUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.jetbrains.annotations.NotNull;

public class LicenseWizard extends EventHandler implements ConfigurableComponent {
  /**
   * Insertion-ordered, so availableDialogs lists FREE_USAGE, LICENSE and TRIAL in that order,
   * omitting any dialog whose step type is absent.
   */
  private final Map<ActiveDialog, Component2> handlersByKey;
  /**
   * Returned as the current step whenever the account has a value.
   */
  private final OverviewStep license;

  /**
   * Set after handleItem completes the login step, so later step changes never complete it again.
   */
  private boolean closed = false;

  public LicenseWizard(
      @NotNull Config config,
      @NotNull long hoursSince,
      @NotNull Session session,
      @NotNull List<Component2> requirements
  ) {
    // Every helper call below gets its own value, derived from hoursSince by XOR with a fixed
    // constant.
    super(hoursSince ^ 0x6700fc5e7a96L, config, session, DialogType.DIALOG);
    long hashMinus = hoursSince ^ 0x6e96482cfc8dL;
    long hashEach = hoursSince ^ 0x78e661ff6a6fL;
    long hashPath = hoursSince ^ 0x42742a72ef55L;
    long hashKey = hoursSince ^ 0x44705f9cdf7eL;
    long hashOrd = hoursSince ^ 0x4883e80f6165L;

    // Throws before any lookup, so the OverviewStep search below always finds a match and its
    // orElseThrow does not fire.
    checkRequiredItems(hashMinus, requirements);
    this.handlersByKey = buildHandlerMap(hashEach, requirements);
    this.license = (OverviewStep) findFirst(requirements, OverviewStep.class, hashPath)
        .orElseThrow(() -> new IllegalStateException(
            decode(670554120 - (char) -19885, 670554120 - (char) -22186, (int) 25562974824777L) + config
                + decode(670554120 - (char) -19887, 670554120 - (char) -14912, (int) 25562974824777L)));

    // Reads handlersByKey and license, so it must run after both are assigned.
    setupItems(hashKey, config, session);

    // Every new current step is passed to handleItem.
    onChange(currentStep, hashOrd, (Component2 step) -> handleItem(0x789419b21870L ^ 0x387625c0023fL, step));
    for (Iterator<Component2> iterator = requirements.iterator(); iterator.hasNext(); ) {
      Component2 component2 = iterator.next();
      component2.onChange(Keys.CHECKSUM, hashOrd,
          (Checksum o) -> set(0x56d3f00cbcfcL ^ 0x4755f0a595ecL, Keys.CHECKSUM, o));
    }
    onChange(Keys.PAINTER, hashOrd, (Painter o) -> requirements.forEach(
        w3 -> w3.set(0x65520f2a811cL ^ 0x74d40f83a80cL, Keys.PAINTER, o)));
  }

  /**
   * Checks the list in order: empty, then no OverviewStep, then no LoginStep; each failure throws
   * IllegalStateException with the configured Config in its message.
   */
  private void checkRequiredItems(@NotNull long hours, @NotNull List<Component2> requirements) {
    long hashFix = hours ^ 0x31ef00e40ae5L;

    Config config = (Config) get(hashFix, Keys.CONFIG);

    if (requirements.isEmpty()) {
      throw new IllegalStateException(decode(448390470 + (char) -22486, 448390470 + (char) -19697, (int) hours)
          + config + decode(448390470 + (char) -22485, -448390470 + -(char) -1012, (int) hours));
    }

    boolean exists = ContainerUtil.exists(requirements, o -> o instanceof OverviewStep);
    if (!exists) {
      throw new IllegalStateException(decode(448390470 + (char) -22484, -448390470 + -(char) -11861, (int) hours)
          + config + decode(448390470 + (char) -22483, 448390470 + (char) -25786, (int) hours));
    }

    exists = ContainerUtil.exists(requirements, o -> o instanceof LoginStep);
    if (!exists) {
      throw new IllegalStateException(decode(448390470 + (char) -22482, 448390470 + (char) -24275, (int) hours)
          + config + decode(448390470 + (char) -22481, 448390470 + (char) -5374, (int) hours));
    }
  }

  private void setupItems(@NotNull long hourInt, @NotNull Config config, @NotNull Session session) {
    long hashHour = hourInt ^ 0x330482418398L;
    long hashGroup = hourInt ^ 0x7f27f25c0b6bL;
    long hashChecksum = hourInt ^ 0x69de81e40969L;
    // Splits hashChecksum into 32, 16 and 16 bits, e.g. 0x0000000100020003 gives unionId 1,
    // signalType 2, userId 3; onCommand packs its arguments the same way.
    int unionId = (int) (hashChecksum >>> 32);
    int signalType = (int) ((hashChecksum << 32) >>> 48);
    int userId = (int) ((hashChecksum << 48) >>> 48);
    long hashAlpha = hourInt ^ 0x766f951f01baL;
    long hashBeta = hourInt ^ 0xcf3b793be1bL;
    long hashGamma = hourInt ^ 0xcf3b793be1bL;

    // A non-null account value selects the overview step; otherwise the handler for the active
    // dialog, which is null when that dialog has no mapped step.
    derive(hashHour, currentStep, Keys.ACCOUNT, activeDialog, (Account account, ActiveDialog dialog) -> {
      if (account.getValue() != null) return this.license;
      return handlersByKey.get(dialog);
    });

    set(hashGroup, availableDialogs, new ArrayList<>(handlersByKey.keySet()));
    set(hashGroup, activeDialog, ActiveDialog.LICENSE);

    // Reference comparison: only the exact session Config instance enables the message relay.
    if (config == session.getConfig()) {
      String userName = session.getUserName();
      if (userName != null) {
        postMessage(Keys.MESSAGE, unionId, signalType, (char) userId, userName, new MessageAction[0]);
      }

      // The overview step comes first, then the handlers; each one forwards MESSAGE both to and
      // from the wizard.
      List<Component2> items = collectItems(hashAlpha);
      for (Component2 item : items) {
        onChange(Keys.MESSAGE, hashBeta, (Message m) -> item.set(0x3d243d93f65bL ^ 0x2ca23d3adf4bL, Keys.MESSAGE, m));
        item.onChange(Keys.MESSAGE, hashGamma, (Message m) -> set(0x1707950e9a3dL ^ 0x68195a7b32dL, Keys.MESSAGE, m));
      }
    }
  }

  @NotNull
  private List<Component2> collectItems(long hash) {
    // One extra slot holds the overview step ahead of the mapped handlers.
    List<Component2> result = new ArrayList<>(handlersByKey.size() + 1);
    result.add(license);
    result.addAll(handlersByKey.values());
    return result;
  }

  @Override
  public void onCommand(int socketId, int senderId, char ordinal) {
    // Places socketId in bits 32–63, the low 16 bits of senderId in bits 16–31 and ordinal in bits
    // 0–15, e.g. (1, 2, 3) gives 0x100020003.
    long hash = ((long) socketId << 32) | ((long) senderId << 48) >>> 32 | ((long) ordinal << 48) >>> 48;
    long hashDel = hash ^ 0x3c00e3204d61L;
    long hashSet = hash ^ 0x582e06286f1cL;

    Config config = (Config) get(hashDel, Keys.CONFIG);
    // Without a config, ACCOUNT keeps its previous value.
    if (config == null) return;

    set(hashSet, Keys.ACCOUNT, fetch(config));
  }

  // Completes the login step once, when a logged-in subscription user has no subscriptions.
  private void handleItem(long hashNum, Component2 item) {
    long hashBin = hashNum ^ 0x354ad9d31122L;
    long signalHash = hashNum ^ 0x4a3cbce793e5L;
    long signalHash2 = hashNum ^ 0x73338b4559ccL;

    if (closed) return;
    if (!(item instanceof LoginStep)) return;

    LoginStep loginForm = (LoginStep) item;

    // Only the Subscription mode qualifies; any other mode leaves the step open.
    if (item.get(hashBin, LoginStep.MODE) != Status.Subscription) return;

    if (!isLoggedIn(signalHash, (Binder) loginForm)) return;

    Account managed = (Account) item.get(hashBin, LoginStep.SUBSCRIPTIONS);
    // A null subscriptions value counts as empty; a non-empty list or a load still in progress
    // skips completion.
    if (managed.isLoading()) return;
    if (managed.getValue() != null) {
      List<?> subscriptions = (List<?>) managed.getValue();
      if (!subscriptions.isEmpty()) return;
    }

    // closed is set only after complete returns, so a throw here leaves the next step change free
    // to retry.
    loginForm.complete(signalHash2);
    closed = true;
  }

  /**
   * Returns false while the login state is null or still loading, and true only for LOGGED_IN.
   */
  private static boolean isLoggedIn(@NotNull long hour, @NotNull Binder loginBinder) {
    long hashKey = hour ^ 0x7f76653482c7L;
    Account loginState = (Account) loginBinder.get(hashKey, Binder.LOGIN_STATE);
    if (loginState == null || loginState.isLoading()) return false;

    return loginState.getValue() == LoginState.LOGGED_IN;
  }

  private Map<ActiveDialog, Component2> buildHandlerMap(@NotNull long hours, @NotNull List<Component2> monitoredItems) {
    long hashFind = hours ^ 0x3a924b8d853aL;

    Map<ActiveDialog, Component2> typeMap = new LinkedHashMap<>();

    // Only the first item of each type is mapped; a missing type adds no key.
    findFirst(monitoredItems, ProductHandler.class, hashFind).ifPresent(item -> typeMap.put(ActiveDialog.FREE_USAGE, item));
    findFirst(monitoredItems, LoginStep.class, hashFind).ifPresent(item -> typeMap.put(ActiveDialog.LICENSE, item));
    findFirst(monitoredItems, SurveyStep.class, hashFind).ifPresent(item -> typeMap.put(ActiveDialog.TRIAL, item));

    return typeMap;
  }

  private Optional<Component2> findFirst(List<Component2> items, Class<?> ofType, long hour) {
    // isAssignableFrom lets subclasses match; no match yields an empty Optional.
    return Optional.ofNullable(ContainerUtil.find(items, item -> ofType.isAssignableFrom(item.getClass())));
  }

  /**
   * Indexed by character position modulo 7 when the packed chunks are unmasked.
   */
  private static final int[] PACK_MASKS = {127, 67, 106, 60, 16, 116, 113};

  /**
   * Holds 256 entries indexed by the low byte of a packed string's first char, giving decode its
   * starting shift.
   */
  private static final int[] SEED_TABLE = {
      77, 156, 60, 71, 196, 101, 58, 202, 83, 38, 145, 89, 140, 66, 64, 204,
      210, 246, 155, 9, 10, 176, 244, 212, 47, 86, 218, 231, 114, 232, 143, 134,
      105, 61, 163, 87, 40, 95, 15, 44, 55, 195, 253, 24, 201, 126, 151, 7,
      213, 162, 149, 136, 88, 28, 82, 217, 181, 62, 23, 93, 191, 5, 36, 33,
      164, 178, 183, 152, 30, 173, 200, 131, 146, 16, 240, 112, 209, 141, 147, 80,
      63, 79, 67, 2, 194, 226, 118, 26, 18, 250, 109, 180, 168, 237, 48, 193,
      22, 104, 167, 6, 85, 31, 236, 153, 171, 225, 197, 190, 214, 45, 132, 158,
      57, 223, 208, 116, 248, 122, 25, 68, 1, 154, 216, 72, 42, 92, 4, 29,
      229, 251, 14, 241, 108, 148, 94, 245, 111, 84, 0, 34, 150, 249, 78, 188,
      166, 65, 255, 206, 59, 172, 115, 96, 127, 144, 90, 174, 184, 182, 49, 186,
      230, 17, 242, 175, 170, 119, 50, 203, 69, 100, 129, 11, 107, 53, 43, 254,
      128, 252, 238, 75, 37, 222, 103, 3, 187, 98, 185, 81, 27, 142, 207, 211,
      199, 113, 76, 189, 133, 97, 106, 39, 239, 165, 220, 13, 74, 117, 161, 35,
      160, 91, 125, 224, 219, 235, 169, 234, 102, 159, 12, 54, 192, 41, 205, 52,
      221, 46, 73, 32, 227, 19, 179, 56, 124, 228, 215, 137, 139, 121, 177, 247,
      8, 110, 243, 20, 123, 157, 138, 233, 99, 135, 21, 51, 130, 198, 120, 70
  };

  private static final String[] packedStrings;
  private static final String[] decodedStrings;

  // Decodes an entry of the packed string table once and caches it.
  private static String decode(int id, int seed, int key) {
    // Only the low 16 bits of id ^ key ^ the constant select the table slot.
    int index = (id ^ key ^ 0xffff8cf8) & 0xffff;
    if (decodedStrings[index] == null) {
      char[] chars = packedStrings[index].toCharArray();
      // Two running keys start from the low and high bytes of the low 16 bits of seed ^ key, each
      // minus shift and wrapped into 0–255, e.g. 16 - 20 gives 252.
      int shift = SEED_TABLE[chars[0] & 0xff];
      int mixed = seed ^ key;
      int even = (mixed & 0xff) - shift;
      if (even < 0) even += 256;
      int odd = ((mixed & 0xffff) >>> 8) - shift;
      if (odd < 0) odd += 256;
      for (int pos = 0; pos < chars.length; pos++) {
        if (pos % 2 == 0) {
          chars[pos] = (char) (chars[pos] ^ even);
          // Rotates the key right by 3 within 8 bits and mixes in the decoded char, so each output
          // depends on every earlier char at the same parity; e.g. key 1 becomes 32 before the
          // XOR.
          even = ((even >>> 3 | even << 5) ^ chars[pos]) & 0xff;
        } else {
          chars[pos] = (char) (chars[pos] ^ odd);
          odd = ((odd >>> 3 | odd << 5) ^ chars[pos]) & 0xff;
        }
      }
      // Cached per slot, so each slot's string is decoded only once and later calls return the
      // interned instance.
      decodedStrings[index] = new String(chars).intern();
    }
    return decodedStrings[index];
  }

  // Unpacks length-prefixed chunks of the two source strings into the packed string table.
  static {
    String[] encodedStrings2 = new String[21];
    int k1 = 0;
    String[] sources = {"", ""};
    int[] firstLengths = {18, 10};
    int[] keys = {72, 110};
    for (int part = 0; part < sources.length; part++) {
      String s1 = sources[part];
      int start = 0;
      int length = firstLengths[part];
      while (true) {
        // Each chunk is unmasked by XOR with the part key and the position's PACK_MASKS entry.
        char[] values = s1.substring(start, start + length).toCharArray();
        for (int j = 0; j < values.length; j++) {
          values[j] = (char) (values[j] ^ (keys[part] ^ PACK_MASKS[j % 7]));
        }
        encodedStrings2[k1++] = new String(values).intern();
        start += length;
        if (start >= s1.length()) break;
        // The char following a chunk gives the next chunk's length and is skipped.
        length = s1.charAt(start);
        start++;
      }
    }
    packedStrings = encodedStrings2;
    // Filled lazily by decode, slot for slot with packedStrings.
    decodedStrings = new String[21];
  }
}
