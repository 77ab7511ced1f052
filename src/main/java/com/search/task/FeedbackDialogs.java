/*
 * Opens the IDE's EAP feedback, consent and feedback-form dialogs, and runs a feedback submission
 * through a form dialog on the event dispatch thread. Public entry points take a 64-bit key,
 * sometimes split into an int, an int and a char. Each method derives a fresh key for the next
 * call by XOR with its own constant and passes it down. All dialogs are built through
 * createWrappedDialog, which sizes, colours and titles them. Dialog titles and argument-error
 * messages come from a string table that the static initializer unpacks and decode unmasks lazily.
 * Most methods that take a version name reject null through throwInvalidArgument.
 */
package com.search.task;

import com.S.O.S.pluginui.FeedbackData;
import com.S.O.S.cache.FeedbackResponse;
import com.S.O.S.cache.FeedbackChannel;
import com.S.O.S.cache.ResultFuture;
import com.S.O.S.cache.SessionManager;
import com.intellij.ide.IdeBundle;
import com.intellij.ide.gdpr.Consent;
import com.intellij.ide.gdpr.ConsentOptions;
import com.intellij.openapi.application.impl.ApplicationInfoImpl;
import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.platform.ide.bootstrap.SplashManagerKt;
import com.intellij.ui.JBColor;
import com.intellij.util.concurrency.AppExecutorUtil;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionStage;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

import javax.swing.SwingUtilities;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class FeedbackDialogs {

  // Keys are passed split into a high int, a middle int and a low char and joined back here.
  public static void showEapDialog(
      final int keyHigh, final int keyMiddle, final SessionManager session,
      final @NotNull @NlsSafe String versionName, final char keyLow) {
    // keyHigh fills bits 32 to 63, the low 16 bits of keyMiddle fill bits 16 to 31 and the low 16
    // bits of keyLow fill bits 0 to 15. The left shift by 48 drops any higher bits of keyMiddle,
    // including sign extension. For example, keyHigh=1, keyMiddle=2 and keyLow=3 give
    // 0x0000000100020003 before the XOR.
    long key = ((long) keyHigh << 32 | (long) keyMiddle << 48 >>> 32 | (long) keyLow << 48 >>> 48)
        ^ 0x45b1fcabfdb6L;
    // The annotation is also checked at run time. throwInvalidArgument always throws, so
    // showDialog never receives a null version.
    if (versionName == null) {
      throwInvalidArgument(0);
    }
    showDialog(key, session, DialogContext.EAPContext, versionName);
  }

  public static void showConsentDialog(
      final long key, final @NotNull @NlsSafe String versionName) {
    // Two keys are derived from the one input, each with its own constant, so the consent lookup
    // and the dialog builder get different values.
    long consentKey = key ^ 0xbb8e8094befL;
    long dialogKey = key ^ 0x8d37dd87791L;
    if (versionName == null) {
      throwInvalidArgument(1);
    }
    final Consent consent = findFeedbackConsent(consentKey);
    // When no EAP feedback consent exists, the method returns without hiding the splash or showing
    // anything.
    if (consent != null) {
      DialogWrapper dialog = createConsentDialog(versionName, consent, dialogKey);
      // The splash is hidden before show(), so it is gone by the time the dialog appears.
      SplashManagerKt.hideSplash();
      dialog.show();
    }
  }

  public static void showVersionedDialog(
      final SessionManager session, final DialogContext dialogContext,
      final int keyHigh, final int keyMiddle, final char keyLow) {
    // Joins the key the same way as showEapDialog but with a different constant. The version shown
    // is the running application's version, not one supplied by the caller.
    showDialog(((long) keyHigh << 32 | (long) keyMiddle << 48 >>> 32 | (long) keyLow << 48 >>> 48)
                   ^ 0x59378cdabb25L,
               session, dialogContext, getAppVersion());
  }

  public static void showDialog(
      final long key, final SessionManager session,
      final @NotNull DialogContext dialogContext, final @NotNull @NlsSafe String versionName) {
    // This derived key reaches createEapDialog, which XORs it again before splitting it.
    long dialogKey = key ^ 0x3c054b6b1923L;
    if (versionName == null) {
      throwInvalidArgument(2);
    }
    DialogWrapper dialog = createEapDialog(dialogKey, session, dialogContext, versionName);
    // The splash is hidden only after the dialog has been built, so a failure while building
    // leaves the splash in place.
    SplashManagerKt.hideSplash();
    dialog.show();
  }

  public static void showFormDialog(
      final int keyHigh, final int keyMiddle, final @Nullable Account account, final char keyLow,
      final boolean firstAttempt, final @Nullable String message) {
    // The caller's split key is joined and XORed here. populateAndShowForm then derives its own
    // two keys from the result.
    populateAndShowForm(account, firstAttempt, message, getAppVersion(),
                        ((long) keyHigh << 32 | (long) keyMiddle << 48 >>> 32
                            | (long) keyLow << 48 >>> 48) ^ 0x69804ee1d150L);
  }

  public static void populateAndShowForm(
      final Account account, final boolean firstAttempt, final @Nullable String message,
      final @NotNull @NlsSafe String versionName, final long key) {
    // Each derived key is split into the same three parts that createFormDialog and setFormValues
    // join back, so the round trip is exact. For example, 0x0000000100020003 splits into high 1,
    // middle 2 and low 3.
    long dialogKey = key ^ 0x6b6232e76a00L;
    int dialogKeyHigh = (int) (dialogKey >>> 32);
    int dialogKeyMiddle = (int) (dialogKey << 32 >>> 48);
    int dialogKeyLow = (int) (dialogKey << 48 >>> 48);
    long formKey = key ^ 0x10650439426dL;
    int formKeyHigh = (int) (formKey >>> 32);
    int formKeyMiddle = (int) (formKey << 32 >>> 48);
    int formKeyLow = (int) (formKey << 48 >>> 48);
    if (versionName == null) {
      throwInvalidArgument(3);
    }
    // The dialog context is always ManualLoginContext here, whatever the caller's own context is.
    DialogWrapper dialog = createFormDialog(account, dialogKeyHigh, dialogKeyMiddle,
                                            (char) dialogKeyLow, DialogContext.ManualLoginContext,
                                            versionName);
    // Form values go to the account after the dialog is built and before show(), along with the
    // caller's firstAttempt flag and message.
    account.setFormValues(formKeyHigh, formKeyMiddle, firstAttempt, message, (char) formKeyLow);
    dialog.show();
  }

  public static CompletableFuture requestStateAsync(
      final @Nullable String message, final SessionManager session, final int keyHigh,
      final FeedbackChannel channel, final Map payload, final int keyMiddle, final char keyLow) {
    // The request is issued on the calling thread. Only the wait for its result moves to a pool
    // thread.
    ResultFuture future = session.requestState(message, channel, payload);
    // future.get() runs without a timeout, so the pool thread stays blocked until the ResultFuture
    // finishes.
    return CompletableFuture.supplyAsync(
        (Supplier<FeedbackResponse>) () -> (FeedbackResponse) future.get(),
        AppExecutorUtil.getAppExecutorService());
  }

  public static CompletableFuture<FeedbackResponse<FeedbackData>> submitFeedback(
      final SessionManager session, final FeedbackChannel channel,
      final @NotNull @NlsSafe String versionName,
      final Map<@NotNull String, @NotNull String> payload
  ) {
    if (versionName == null) {
      throwInvalidArgument(5);
    }
    // A fresh submission always starts as a first attempt with no message.
    return submitFeedbackInternal(session, channel, true, null, versionName, payload);
  }

  @SuppressWarnings("unchecked")
  private static CompletableFuture<FeedbackResponse<FeedbackData>> submitFeedbackInternal(
      final SessionManager session, final FeedbackChannel channel,
      final boolean firstAttempt, final @Nullable String message,
      final @NotNull @NlsSafe String versionName, final Map<@NotNull String, @NotNull String> payload
  ) {
    if (versionName == null) {
      throwInvalidArgument(6);
    }
    // This future is returned before the event-thread task below has run. It is completed only
    // through the CompletionListener handed to the account.
    CompletableFuture completion = new CompletableFuture<>();
    // Account creation, listener registration and the form dialog all run on the Swing event
    // thread, so callers may invoke this from any thread.
    SwingUtilities.invokeLater(() -> {
      // The starting key is fixed. The two keys derived from it go to register and to
      // populateAndShowForm.
      long key = 91080134451081L;
      long registerKey = key ^ 0x36a0f16836d7L;
      long formKey = key ^ 0x326a72941f2dL;
      // Each submission gets its own account bound to the given session and channel.
      Account account = new ConnectionImpl(session, channel);
      // The listener is registered before the form is shown, so it is attached to the account for
      // the whole time the dialog is open.
      account.register(registerKey, new CompletionListener(completion));
      populateAndShowForm(account, firstAttempt, message, versionName, formKey);
    });
    return completion;
  }

  private static @NlsSafe String getAppVersion() {
    // Reads the version name from the application info's shadow instance.
    return ApplicationInfoImpl.getShadowInstance().getVersionName();
  }

  private static boolean isAccepted(final FeedbackResponse<FeedbackData> sessionState) {
    // Returns true when there is nothing to judge (no response, no feedback or no payload) or when
    // the response reports success. A non-null response with a payload and isSuccessful() false is
    // the only way to get false.
    return sessionState == null
        || sessionState.getFeedback() == null
        || sessionState.getFeedback().getPayload() == null
        || sessionState.isSuccessful();
  }

  static @Nullable Consent findFeedbackConsent(final long key) {
    // Takes the list from the getFirst() of the result for the EAP feedback consent condition.
    // Only the first consent in that list is used.
    List<Consent> consents =
        ConsentOptions.getInstance().getConsents(ConsentOptions.condEAPFeedbackConsent()).getFirst();
    Iterator<Consent> iterator = consents.iterator();
    // An empty list gives null, which makes showConsentDialog do nothing.
    if (!iterator.hasNext()) {
      return null;
    }
    return iterator.next();
  }

  private static DialogWrapper createEapDialog(
      final long key, final SessionManager session,
      final @NotNull DialogContext dialogContext, final @NotNull @NlsSafe String versionName) {
    // XORs the incoming key and splits it into three parts, the same way populateAndShowForm does,
    // to match createFormDialog's signature.
    long dialogKey = key ^ 0x28bc0de90c95L;
    int dialogKeyHigh = (int) (dialogKey >>> 32);
    int dialogKeyMiddle = (int) (dialogKey << 32 >>> 48);
    int dialogKeyLow = (int) (dialogKey << 48 >>> 48);
    if (versionName == null) {
      throwInvalidArgument(7);
    }
    // The account is always created on the EAP channel, whichever context the caller passes.
    return createFormDialog(new ConnectionImpl(session, FeedbackChannel.EAP), dialogKeyHigh,
                            dialogKeyMiddle, (char) dialogKeyLow, dialogContext, versionName);
  }

  private static DialogWrapper createFormDialog(
      final Account account, final int keyHigh, final int keyMiddle, final char keyLow,
      final DialogContext dialogContext, final @NotNull @NlsSafe String versionName) {
    // Rebuilds the 64-bit key from the three parts, which reverses the split done by the callers,
    // and then XORs it with this method's constant.
    long key = ((long) keyHigh << 32 | (long) keyMiddle << 48 >>> 32 | (long) keyLow << 48 >>> 48)
        ^ 0xcd3709fd228L;
    if (versionName == null) {
      throwInvalidArgument(8);
    }
    // The dialog is built through a supplier, so it is constructed only after createWrappedDialog
    // has checked its arguments. The form dialog receives a value computed from two literal
    // constants.
    return createWrappedDialog(versionName,
                               () -> new FeedbackFormDialog(account, dialogContext, versionName,
                                                            0x68a08cbb0704L ^ 0x778b087a901fL),
                               key);
  }

  private static DialogWrapper createConsentDialog(
      final @NotNull @NlsSafe String versionName, final Consent consent, final long key) {
    // The XORed key is what createWrappedDialog uses to find the title text.
    long wrapKey = key ^ 0x353ca1c0e352L;
    if (versionName == null) {
      throwInvalidArgument(9);
    }
    // Same construction path as the form dialog, with the consent object and another fixed
    // constant for the consent dialog.
    return createWrappedDialog(versionName,
                               () -> new ConsentDialog(versionName, consent,
                                                       0x2fbd13dc451L ^ 0x156ee83b935eL),
                               wrapKey);
  }

  private static DialogWrapper createWrappedDialog(
      final @NotNull @NlsSafe String versionName,
      final @NotNull Supplier<DialogWrapper> dialogFactory, final long key) {
    if (versionName == null) {
      throwInvalidArgument(10);
    }
    if (dialogFactory == null) {
      throwInvalidArgument(11);
    }
    // The factory is called exactly once per call, so each call yields a new dialog instance.
    DialogWrapper dialog = dialogFactory.get();
    // Every wrapped dialog gets the same fixed 600 by 500 size, the theme background on both the
    // content panel and the root pane, and no resizing.
    dialog.setSize(600, 500);
    dialog.getContentPanel().setBackground(JBColor.background());
    dialog.getRootPane().setBackground(JBColor.background());
    dialog.setResizable(false);
    // The message key for the title comes from the string table, looked up with the low 32 bits of
    // key. decode itself only uses the low 16 bits. The version name is passed as the message
    // parameter.
    dialog.setTitle(IdeBundle.message(decode(-266596380 - 924, -266596380 - -875, (int) key),
                                      versionName));
    // A WindowCloseListener that holds the dialog is attached to the dialog's window.
    dialog.getWindow().addWindowListener(new WindowCloseListener(dialog));
    return dialog;
  }

  private static FeedbackResponse awaitResult(final ResultFuture future) {
    // Waits at most 30000 milliseconds, which is 30 seconds, for the result.
    return (FeedbackResponse) future.get(
        30000L,
        TimeUnit.MILLISECONDS
    );
  }

  @SuppressWarnings("unchecked")
  private static CompletionStage continueSubmission(
      final SessionManager session, final FeedbackChannel channel,
      final String versionName, final Map payload, final FeedbackResponse response
  ) {
    // An accepted response starts another submission with firstAttempt false, carrying the
    // response's message. Any other response is passed through as an already completed stage.
    if (isAccepted(response)) {
      return submitFeedbackInternal(session, channel, false, response.getMessage(), versionName,
                                    payload);
    }
    return CompletableFuture.completedFuture(response);
  }

  // Builds the message for a null @NotNull argument at the given parameter index.
  private static void throwInvalidArgument(final int index) {
    // Every decode call in this method uses the low 32 bits of this fixed key.
    long key = 96949690267152L;
    // The format string is filled with the three arguments gathered below.
    String format = decode(606460890 + (char) -22789, -606460890 + -(char) -20374, (int) key);
    Object[] args = new Object[3];
    // Number 11 selects a different first argument from all other numbers.
    switch (index) {
      case 11:
        args[0] = decode(606460890 + (char) -22787, -606460890 + -(char) -1171, (int) key);
        break;
      default:
        args[0] = decode(606460890 + (char) -22788, -606591960 - -(char) -2085, (int) key);
        break;
    }
    args[1] = decode(606460890 + (char) -22794, 606460890 + (char) -20237, (int) key);
    // Numbers 7 and 8 share one third argument, and so do 10 and 11. Number 0 and any number not
    // listed fall to the default.
    switch (index) {
      case 1:
        args[2] = decode(606460890 + (char) -22792, -606460890 + -(char) -11774, (int) key);
        break;
      case 2:
        args[2] = decode(606460890 + (char) -22791, 606460890 + (char) -14859, (int) key);
        break;
      case 3:
        args[2] = decode(606460890 + (char) -22782, 606591960 - (char) -2646, (int) key);
        break;
      case 4:
        args[2] = decode(606460890 + (char) -22781, 606460890 + (char) -15170, (int) key);
        break;
      case 5:
        args[2] = decode(606460890 + (char) -22780, 606460890 + (char) -1631, (int) key);
        break;
      case 6:
        args[2] = decode(606460890 + (char) -22779, 606591960 - (char) -228, (int) key);
        break;
      case 7:
      case 8:
        args[2] = decode(606460890 + (char) -22786, 606460890 + (char) -12212, (int) key);
        break;
      case 9:
        args[2] = decode(606460890 + (char) -22785, 606460890 + (char) -13894, (int) key);
        break;
      case 10:
      case 11:
        args[2] = decode(606460890 + (char) -22784, -606460890 + -(char) -6898, (int) key);
        break;
      default:
        args[2] = decode(606460890 + (char) -22793, 606591960 - (char) -1467, (int) key);
        break;
    }
    String msg = String.format(format, args);
    // The method never returns normally, so a caller's null branch never falls through to the code
    // after it.
    throw new IllegalArgumentException(msg);
  }

  // Decodes an entry of the string table once and caches the result.
  private static String decode(final int index, final int seed, final int key) {
    // Only the low 16 bits of index and key affect the table slot, and the same holds for seed and
    // key in the masks below. The result must be below 15, the table size, or the array access
    // throws.
    int digest = (index ^ key ^ 0xfffff4c4) & 0xffff;
    // Each slot is decoded on first use, and later calls return the cached string.
    if (decodedCache[digest] == null) {
      // toCharArray works on a copy, so the encoded entry stays intact.
      char[] payload = encodedStrings[digest].toCharArray();
      int initKey = 0;
      // The low byte of the entry's first character picks a starting value through a fixed
      // 256-case substitution. The value 255 lands in the default case.
      switch (initKey = payload[0] & 0xff) {
        case 0:
          initKey = 215;
          break;
        case 1:
          initKey = 11;
          break;
        case 2:
          initKey = 178;
          break;
        case 3:
          initKey = 188;
          break;
        case 4:
          initKey = 52;
          break;
        case 5:
          initKey = 67;
          break;
        case 6:
          initKey = 123;
          break;
        case 7:
          initKey = 50;
          break;
        case 8:
          initKey = 196;
          break;
        case 9:
          initKey = 6;
          break;
        case 10:
          initKey = 37;
          break;
        case 11:
          initKey = 92;
          break;
        case 12:
          initKey = 79;
          break;
        case 13:
          initKey = 118;
          break;
        case 14:
          initKey = 57;
          break;
        case 15:
          initKey = 71;
          break;
        case 16:
          initKey = 19;
          break;
        case 17:
          initKey = 251;
          break;
        case 18:
          initKey = 242;
          break;
        case 19:
          initKey = 77;
          break;
        case 20:
          initKey = 254;
          break;
        case 21:
          initKey = 82;
          break;
        case 22:
          initKey = 74;
          break;
        case 23:
          initKey = 44;
          break;
        case 24:
          initKey = 55;
          break;
        case 25:
          initKey = 62;
          break;
        case 26:
          initKey = 2;
          break;
        case 27:
          initKey = 170;
          break;
        case 28:
          initKey = 191;
          break;
        case 29:
          initKey = 83;
          break;
        case 30:
          initKey = 30;
          break;
        case 31:
          initKey = 168;
          break;
        case 32:
          initKey = 206;
          break;
        case 33:
          initKey = 28;
          break;
        case 34:
          initKey = 161;
          break;
        case 35:
          initKey = 84;
          break;
        case 36:
          initKey = 222;
          break;
        case 37:
          initKey = 200;
          break;
        case 38:
          initKey = 192;
          break;
        case 39:
          initKey = 131;
          break;
        case 40:
          initKey = 5;
          break;
        case 41:
          initKey = 45;
          break;
        case 42:
          initKey = 216;
          break;
        case 43:
          initKey = 157;
          break;
        case 44:
          initKey = 9;
          break;
        case 45:
          initKey = 141;
          break;
        case 46:
          initKey = 229;
          break;
        case 47:
          initKey = 226;
          break;
        case 48:
          initKey = 72;
          break;
        case 49:
          initKey = 143;
          break;
        case 50:
          initKey = 198;
          break;
        case 51:
          initKey = 113;
          break;
        case 52:
          initKey = 31;
          break;
        case 53:
          initKey = 237;
          break;
        case 54:
          initKey = 54;
          break;
        case 55:
          initKey = 155;
          break;
        case 56:
          initKey = 80;
          break;
        case 57:
          initKey = 250;
          break;
        case 58:
          initKey = 146;
          break;
        case 59:
          initKey = 186;
          break;
        case 60:
          initKey = 136;
          break;
        case 61:
          initKey = 51;
          break;
        case 62:
          initKey = 172;
          break;
        case 63:
          initKey = 189;
          break;
        case 64:
          initKey = 85;
          break;
        case 65:
          initKey = 27;
          break;
        case 66:
          initKey = 41;
          break;
        case 67:
          initKey = 208;
          break;
        case 68:
          initKey = 238;
          break;
        case 69:
          initKey = 59;
          break;
        case 70:
          initKey = 249;
          break;
        case 71:
          initKey = 42;
          break;
        case 72:
          initKey = 239;
          break;
        case 73:
          initKey = 73;
          break;
        case 74:
          initKey = 61;
          break;
        case 75:
          initKey = 4;
          break;
        case 76:
          initKey = 193;
          break;
        case 77:
          initKey = 201;
          break;
        case 78:
          initKey = 94;
          break;
        case 79:
          initKey = 230;
          break;
        case 80:
          initKey = 48;
          break;
        case 81:
          initKey = 112;
          break;
        case 82:
          initKey = 65;
          break;
        case 83:
          initKey = 152;
          break;
        case 84:
          initKey = 109;
          break;
        case 85:
          initKey = 93;
          break;
        case 86:
          initKey = 181;
          break;
        case 87:
          initKey = 185;
          break;
        case 88:
          initKey = 149;
          break;
        case 89:
          initKey = 195;
          break;
        case 90:
          initKey = 199;
          break;
        case 91:
          initKey = 69;
          break;
        case 92:
          initKey = 12;
          break;
        case 93:
          initKey = 138;
          break;
        case 94:
          initKey = 121;
          break;
        case 95:
          initKey = 0;
          break;
        case 96:
          initKey = 29;
          break;
        case 97:
          initKey = 164;
          break;
        case 98:
          initKey = 38;
          break;
        case 99:
          initKey = 252;
          break;
        case 100:
          initKey = 202;
          break;
        case 101:
          initKey = 119;
          break;
        case 102:
          initKey = 88;
          break;
        case 103:
          initKey = 24;
          break;
        case 104:
          initKey = 227;
          break;
        case 105:
          initKey = 105;
          break;
        case 106:
          initKey = 18;
          break;
        case 107:
          initKey = 159;
          break;
        case 108:
          initKey = 245;
          break;
        case 109:
          initKey = 142;
          break;
        case 110:
          initKey = 96;
          break;
        case 111:
          initKey = 165;
          break;
        case 112:
          initKey = 49;
          break;
        case 113:
          initKey = 114;
          break;
        case 114:
          initKey = 17;
          break;
        case 115:
          initKey = 86;
          break;
        case 116:
          initKey = 248;
          break;
        case 117:
          initKey = 231;
          break;
        case 118:
          initKey = 169;
          break;
        case 119:
          initKey = 190;
          break;
        case 120:
          initKey = 35;
          break;
        case 121:
          initKey = 110;
          break;
        case 122:
          initKey = 26;
          break;
        case 123:
          initKey = 228;
          break;
        case 124:
          initKey = 25;
          break;
        case 125:
          initKey = 217;
          break;
        case 126:
          initKey = 14;
          break;
        case 127:
          initKey = 124;
          break;
        case 128:
          initKey = 218;
          break;
        case 129:
          initKey = 232;
          break;
        case 130:
          initKey = 132;
          break;
        case 131:
          initKey = 234;
          break;
        case 132:
          initKey = 184;
          break;
        case 133:
          initKey = 247;
          break;
        case 134:
          initKey = 209;
          break;
        case 135:
          initKey = 147;
          break;
        case 136:
          initKey = 220;
          break;
        case 137:
          initKey = 58;
          break;
        case 138:
          initKey = 7;
          break;
        case 139:
          initKey = 156;
          break;
        case 140:
          initKey = 90;
          break;
        case 141:
          initKey = 97;
          break;
        case 142:
          initKey = 225;
          break;
        case 143:
          initKey = 40;
          break;
        case 144:
          initKey = 197;
          break;
        case 145:
          initKey = 139;
          break;
        case 146:
          initKey = 23;
          break;
        case 147:
          initKey = 66;
          break;
        case 148:
          initKey = 182;
          break;
        case 149:
          initKey = 140;
          break;
        case 150:
          initKey = 219;
          break;
        case 151:
          initKey = 179;
          break;
        case 152:
          initKey = 115;
          break;
        case 153:
          initKey = 175;
          break;
        case 154:
          initKey = 236;
          break;
        case 155:
          initKey = 171;
          break;
        case 156:
          initKey = 56;
          break;
        case 157:
          initKey = 87;
          break;
        case 158:
          initKey = 243;
          break;
        case 159:
          initKey = 100;
          break;
        case 160:
          initKey = 153;
          break;
        case 161:
          initKey = 99;
          break;
        case 162:
          initKey = 233;
          break;
        case 163:
          initKey = 128;
          break;
        case 164:
          initKey = 253;
          break;
        case 165:
          initKey = 210;
          break;
        case 166:
          initKey = 60;
          break;
        case 167:
          initKey = 22;
          break;
        case 168:
          initKey = 235;
          break;
        case 169:
          initKey = 194;
          break;
        case 170:
          initKey = 150;
          break;
        case 171:
          initKey = 204;
          break;
        case 172:
          initKey = 107;
          break;
        case 173:
          initKey = 240;
          break;
        case 174:
          initKey = 203;
          break;
        case 175:
          initKey = 167;
          break;
        case 176:
          initKey = 176;
          break;
        case 177:
          initKey = 1;
          break;
        case 178:
          initKey = 213;
          break;
        case 179:
          initKey = 207;
          break;
        case 180:
          initKey = 89;
          break;
        case 181:
          initKey = 160;
          break;
        case 182:
          initKey = 154;
          break;
        case 183:
          initKey = 47;
          break;
        case 184:
          initKey = 126;
          break;
        case 185:
          initKey = 180;
          break;
        case 186:
          initKey = 244;
          break;
        case 187:
          initKey = 34;
          break;
        case 188:
          initKey = 241;
          break;
        case 189:
          initKey = 174;
          break;
        case 190:
          initKey = 111;
          break;
        case 191:
          initKey = 70;
          break;
        case 192:
          initKey = 33;
          break;
        case 193:
          initKey = 68;
          break;
        case 194:
          initKey = 104;
          break;
        case 195:
          initKey = 63;
          break;
        case 196:
          initKey = 75;
          break;
        case 197:
          initKey = 205;
          break;
        case 198:
          initKey = 10;
          break;
        case 199:
          initKey = 120;
          break;
        case 200:
          initKey = 187;
          break;
        case 201:
          initKey = 177;
          break;
        case 202:
          initKey = 162;
          break;
        case 203:
          initKey = 13;
          break;
        case 204:
          initKey = 46;
          break;
        case 205:
          initKey = 91;
          break;
        case 206:
          initKey = 151;
          break;
        case 207:
          initKey = 3;
          break;
        case 208:
          initKey = 144;
          break;
        case 209:
          initKey = 76;
          break;
        case 210:
          initKey = 137;
          break;
        case 211:
          initKey = 211;
          break;
        case 212:
          initKey = 127;
          break;
        case 213:
          initKey = 8;
          break;
        case 214:
          initKey = 145;
          break;
        case 215:
          initKey = 214;
          break;
        case 216:
          initKey = 122;
          break;
        case 217:
          initKey = 108;
          break;
        case 218:
          initKey = 130;
          break;
        case 219:
          initKey = 134;
          break;
        case 220:
          initKey = 116;
          break;
        case 221:
          initKey = 255;
          break;
        case 222:
          initKey = 173;
          break;
        case 223:
          initKey = 98;
          break;
        case 224:
          initKey = 103;
          break;
        case 225:
          initKey = 16;
          break;
        case 226:
          initKey = 183;
          break;
        case 227:
          initKey = 32;
          break;
        case 228:
          initKey = 129;
          break;
        case 229:
          initKey = 101;
          break;
        case 230:
          initKey = 95;
          break;
        case 231:
          initKey = 43;
          break;
        case 232:
          initKey = 166;
          break;
        case 233:
          initKey = 21;
          break;
        case 234:
          initKey = 15;
          break;
        case 235:
          initKey = 125;
          break;
        case 236:
          initKey = 158;
          break;
        case 237:
          initKey = 135;
          break;
        case 238:
          initKey = 117;
          break;
        case 239:
          initKey = 39;
          break;
        case 240:
          initKey = 53;
          break;
        case 241:
          initKey = 36;
          break;
        case 242:
          initKey = 106;
          break;
        case 243:
          initKey = 246;
          break;
        case 244:
          initKey = 212;
          break;
        case 245:
          initKey = 78;
          break;
        case 246:
          initKey = 64;
          break;
        case 247:
          initKey = 148;
          break;
        case 248:
          initKey = 20;
          break;
        case 249:
          initKey = 102;
          break;
        case 250:
          initKey = 223;
          break;
        case 251:
          initKey = 133;
          break;
        case 252:
          initKey = 224;
          break;
        case 253:
          initKey = 81;
          break;
        case 254:
          initKey = 163;
          break;
        default:
          initKey = 221;
          break;
      }
      // Both mask bytes come from seed XOR key, minus the starting value, wrapped into 0 to 255.
      // For example, a low byte of 16 with a starting value of 50 gives 16 - 50 = -34, and adding
      // 256 gives 222.
      int mixed = seed ^ key;
      int header = (mixed & 0xff) - initKey;
      if (header < 0) {
        header += 256;
      }
      int footer = ((mixed & 0xffff) >>> 8) - initKey;
      if (footer < 0) {
        footer += 256;
      }
      // Even positions use the header mask and odd positions use the footer mask, starting with
      // position 0, the character that chose the starting value. After each character, its mask
      // becomes the decoded character XOR the old mask rotated left by 5 bits within a byte. For
      // example, 0x81 rotates to 0x30. Because each mask depends on the characters decoded before
      // it, an entry can only be decoded from its start.
      for (int i = 0; i < payload.length; i++) {
        if ((i % 2) == 0) {
          payload[i] = (char) (payload[i] ^ header);
          header = (payload[i] ^ (header << 5 | header >>> 3)) & 0xff;
        } else {
          payload[i] = (char) (payload[i] ^ footer);
          footer = (payload[i] ^ (footer << 5 | footer >>> 3)) & 0xff;
        }
      }
      // The interned result is stored so the work happens once per slot.
      decodedCache[digest] = new String(payload).intern();
    }
    return decodedCache[digest];
  }

  /**
   * Masked entries in the order the static initializer produced them. decode selects among them by
   * the slot number it computes.
   */
  private static final String[] encodedStrings;
  /**
   * Parallel to encodedStrings. A slot stays null until decode first fills it.
   */
  private static final String[] decodedCache;

  // Unpacks the string table: length-prefixed chunks, each XOR-masked with a per-part key.
  static {
    // The two parts together must yield at most 15 chunks, or storing the next one throws.
    final String[] source = new String[15];
    int pos = 0;
    String str = "";
    int bufSize = "".length();
    // The first chunk's length comes from this value. Each later chunk's length is the character
    // just before that chunk.
    char chunkLength = '\u0012';
    // Starting at -1 lets the increment at the top of the loop put the first chunk at position 0.
    int off = -1;
    int key = 22;
    boolean lastPart = false;
    while (true) {
      off++;
      // The increment skips the length character, so off points at the chunk's first character.
      char[] buf = str.substring(off, off + chunkLength).toCharArray();
      int i = 0;
      do {
        int mask;
        // The mask repeats every seven positions and is XORed with the part key. For example, in
        // the first part position 0 uses 22 ^ 0x34 = 0x22.
        switch (i % 7) {
          case 0:
            mask = 0x34;
            break;
          case 1:
            mask = 0x31;
            break;
          case 2:
            mask = 0x24;
            break;
          case 3:
            mask = 0x5c;
            break;
          case 4:
            mask = 0x17;
            break;
          case 5:
            mask = 0x11;
            break;
          default:
            mask = 0x7e;
            break;
        }
        // The do-while reaches buf[0] before it checks the length, so every chunk must be at least
        // one character long.
        buf[i] = (char) (buf[i] ^ (key ^ mask));
        i++;
      } while (i < buf.length);
      source[pos++] = new String(buf).intern();
      // Adding the chunk length lands off on the next length character. If that is still inside
      // the part, its value becomes the next chunk length.
      if ((off += chunkLength) < bufSize) {
        chunkLength = str.charAt(off);
        continue;
      }
      // The loop ends after the second part runs out of chunks.
      if (lastPart) {
        break;
      }
      // The second part starts over with its own first-chunk length of 20 and key 9.
      str = "";
      bufSize = "".length();
      chunkLength = '\u0014';
      off = -1;
      key = 9;
      lastPart = true;
    }
    encodedStrings = source;
    // The cache has the same size as the table and starts all null.
    decodedCache = new String[15];
  }
}
