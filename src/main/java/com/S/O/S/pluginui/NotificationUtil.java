package com.S.O.S.pluginui;

import com.account.license.status.Result;
import com.account.plugin.core.AgreementHooks;
import com.account.plugin.core.AsyncLauncher;
import com.S.O.S.cache.ActionSpec;
import com.S.O.S.cache.Notification2;
import com.S.O.S.cache.NotificationLevel;
import com.account.plugin.core.cache.ReflectionHelper;
import com.intellij.diagnostic.LoadingState;
import com.intellij.ide.AppLifecycleListener;
import com.intellij.ide.ui.InProductNotificationDialog;
import com.intellij.notification.Notification;
import com.intellij.notification.NotificationType;
import com.intellij.notification.Notifications;
import com.intellij.notification.NotificationsManager;
import com.intellij.openapi.application.Application;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.ModalityState;
import com.intellij.openapi.util.JDOMUtil;
import com.intellij.openapi.util.NlsContexts;
import com.intellij.util.concurrency.AppExecutorUtil;
import com.intellij.util.ui.EdtInvocationManager;
import com.jetbrains.O.O.D;

import java.awt.KeyboardFocusManager;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Predicate;

import javax.swing.JTextArea;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

import org.jdom.Element;
import org.jdom.Namespace;
import org.jetbrains.annotations.NotNull;

public final class NotificationUtil {
  public static void postWithListener(Consumer<? super FeedbackData> callback, Runnable runnable) {
    invokeWhenReady(new ConsumerRunnable(callback, runnable));
  }

  public static void invokeWhenReady(@NotNull final ActionHandler setup) {
    if (setup == null) throwInvalidArgument(0);
    SwingUtilities.invokeLater(() -> {
      long id = 0x39653bf8eb92L ^ 0x17d79543f96L;
      final Application application = ApplicationManager.getApplication();
      if (application == null || !LoadingState.APP_READY.isOccurred()) {
        long delay = 100;
        if (application == null) {
          delay = 3000;
        }
        AsyncLauncher.schedule(delay, id, () ->
          invokeWhenReady(setup));
        return;
      }
      if (application.isDisposed()) {
        setup.onDisposed();
      } else {
        setup.onReady(application);
      }
    });
  }

  public static void runWhenAppReady(final long id, final @NotNull Runnable runnable) {
    if (runnable == null) throwInvalidArgument(1);
    if (!LoadingState.APP_READY.isOccurred() || ApplicationManager.getApplication() == null) {
      callReflective(AppExecutorUtil.getAppScheduledExecutorService(), ReflectionHelper.wrapArgs((Runnable) () ->
          runWhenAppReady(0xb9825d25348L ^ 0x2c47b782de48L, runnable), 3000L, TimeUnit.MILLISECONDS),
          ReflectionHelper.findMethod(-8269804940049441151L, id));
      return;
    }
    callReflective(AppExecutorUtil.getAppExecutorService(), ReflectionHelper.wrapArgs(runnable),
        ReflectionHelper.findMethod(-8266164750104551985L, id));
  }

  public static void runAfterStartup(final long id, final @NotNull Runnable runnable) {
    long launcherId = id ^ 0x504cdb40ed4cL;
    if (runnable == null) throwInvalidArgument(2);
    if (LoadingState.APP_READY.isOccurred() && ApplicationManager.getApplication() != null) {
      final Application application = ApplicationManager.getApplication();
      if (application.isDisposed()) {
        runnable.run();
      } else {
        application.getMessageBus().simpleConnect().subscribe(AppLifecycleListener.TOPIC, new RunnableLifecycleListener(runnable));
      }
    } else {
      AsyncLauncher.schedule(3000L, launcherId, () ->
        runAfterStartup(0x704af03e4048L ^ 0x181e69d27900L, runnable));
    }
  }

  public static void applyFocusTraversalKeys(final long id, final JTextArea jTextArea) {
    Set forwardKeys = (Set) callReflective(null, ReflectionHelper.wrapArgs(KeyStroke.getKeyStroke(decodeString(-1458678030 + -(char) -9023, 1458809100 - (char) -10309, (int) id))),
        ReflectionHelper.findMethod(2482230116890137025L, id));
    jTextArea.setFocusTraversalKeys(KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS, forwardKeys);
    Set backwardKeys = (Set) callReflective(null, ReflectionHelper.wrapArgs(KeyStroke.getKeyStroke(decodeString(-1458678030 + -(char) -9022, -1458809100 - -(char) -2258, (int) id))),
        ReflectionHelper.findMethod(2482230116890137025L, id));
    jTextArea.setFocusTraversalKeys(KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS, backwardKeys);
  }

  public static boolean runOnEdt(final Runnable runnable, final long id) {
    return runOnEdtWithModality(runnable, id ^ 0x2caca460ccbfL, ModalityState.nonModal());
  }

  public static boolean runOnEdtWithModality(final Runnable runnable, final long id, @NotNull final ModalityState modalityState) {
    if (modalityState == null) throwInvalidArgument(3);
    D<Boolean> result = new D<>(Boolean.TRUE);
    EdtInvocationManager.invokeAndWaitIfNeeded(() -> {
      long resultId = 116451207136050L;
      final Application application = ApplicationManager.getApplication();
      if (application != null && !ModalityState.current().accepts(modalityState)) {
        callReflective(result, ReflectionHelper.wrapArgs(false), ReflectionHelper.findMethod(-4368467377300221014L, resultId));
        return;
      }
      runnable.run();
    });
    return (Boolean) callReflective(result, ReflectionHelper.emptyArgs(), ReflectionHelper.findMethod(4840315848780266784L, id));
  }

  public static void showNotification(@NlsContexts.NotificationTitle String s, @NlsContexts.NotificationContent int idHigh, int idMiddle, char c, @NlsContexts.NotificationContent String s3, final NotificationType notificationType) {
    long guid = ((long) idHigh << 32 | (long) idMiddle << 48 >>> 32 | (long) c << 48 >>> 48) ^ 0x2306a5285fc6L;
    Notification2 data = parseSpec(s, guid, s3);
    if (data == null) {
      postNotification(s, s3, notificationType, new Function<Notification, Notification>() {
        public Notification apply(Notification notification) {
          return notification;
        }
      });
      return;
    }
    NotificationLevel level = data.getLevel();
    String title = data.getTitle();
    String content = data.getContent();
    NotificationType type = notificationType;
    if (level != null) {
      type = level.toNotificationType();
    }
    postNotification(title, content, type, new Function<Notification, Notification>() {
      public Notification apply(Notification notification) {
        long actionsId = 115362138613438L;
        Iterator iterator = (Iterator) callReflective(data.getActions(), ReflectionHelper.emptyArgs(), ReflectionHelper.findMethod(-1833761287998401762L, actionsId));
        while ((Boolean) callReflective(iterator, ReflectionHelper.emptyArgs(), ReflectionHelper.findMethod(-1833847273305217519L, actionsId))) {
          final ActionSpec action = (ActionSpec) callReflective(iterator, ReflectionHelper.emptyArgs(), ReflectionHelper.findMethod(-1833917266119895726L, actionsId));
          notification.addAction(action.getAction());
        }
        return notification;
      }
    });
  }

  private static Notification2 parseSpec(@NlsContexts.NotificationTitle String s, long id, String s2) {
    try {
      Element element = JDOMUtil.load(s2);
      if (decodeString(909363660 - 21822, -909363660 - -(char) -24225, (int) id).equals(element.getName())) {
        Namespace xmlns = element.getNamespace();
        String requiredText = element.getChildText(decodeString(909363660 - 21821, 909363660 - 32646, (int) id), xmlns);
        if (requiredText == null) {
          return null;
        }
        String text = element.getChildText(decodeString(909363660 - 21828, -909363660 - -(char) -26390, (int) id), xmlns);
        String levelText = element.getChildText(decodeString(909363660 - 21827, 909363660 - (char) -19773, (int) id), xmlns);
        NotificationLevel level;
        if (decodeString(909363660 - 21826, -909363660 - -(char) -29663, (int) id).equals(levelText)) {
          level = NotificationLevel.ERR;
        } else if (decodeString(909363660 - 21825, -909363660 - -29933, (int) id).equals(levelText)) {
          level = NotificationLevel.WARN;
        } else if (decodeString(909363660 - 21832, -909363660 - -32675, (int) id).equals(levelText)) {
          level = NotificationLevel.INFO;
        } else {
          level = null;
        }
        Element child = element.getChild(decodeString(909363660 - 21831, -909363660 - -(char) -31884, (int) id), xmlns);
        List<ActionSpec> actions;
        if (child != null) {
          actions = new ArrayList<>();
          List children = child.getChildren(decodeString(909363660 - 21830, 909363660 - (char) -17397, (int) id), xmlns);
          Iterator iterator = (Iterator) callReflective(children, ReflectionHelper.emptyArgs(), ReflectionHelper.findMethod(3218265035814244707L, id));
          while ((Boolean) callReflective(iterator, ReflectionHelper.emptyArgs(), ReflectionHelper.findMethod(3219090070617926705L, id))) {
            Element element2 = (Element) callReflective(iterator, ReflectionHelper.emptyArgs(), ReflectionHelper.findMethod(3219160268719136626L, id));
            String actionKey = element2.getChildText(decodeString(909363660 - 21829, -909363660 - -(char) -16579, (int) id), xmlns);
            if (actionKey != null) {
              final String actionValue = element2.getChildText(decodeString(909363660 - 21836, -909363660 - -25517, (int) id), xmlns);
              if (actionValue != null) {
                callReflective(actions, ReflectionHelper.wrapArgs(new ActionPair(actionKey, actionValue)), ReflectionHelper.findMethod(3232635513966740853L, id));
              }
            }
          }
        } else {
          actions = (List<ActionSpec>) callReflective(null, ReflectionHelper.emptyArgs(), ReflectionHelper.findMethod(3216091025087775197L, id));
        }
        return new NotificationData(level, text, s, requiredText, actions);
      }
      return null;
    } catch (Throwable t) {
      return null;
    }
  }

  public static void showProductNotification(int timeStamp, Result s, int severity, Notification2 data, char temp) {
    long guid = (long) timeStamp << 32 | (long) severity << 48 >>> 32 | (long) temp << 48 >>> 48;
    if (s.isValid() && 0 <= data.getDialogId() && InProductNotificationDialog.enabled()) {
      callReflective(ApplicationManager.getApplication(), ReflectionHelper.wrapArgs((Runnable) () -> {
            InProductNotificationDialog dialog = new InProductNotificationDialog(null, data.getDialogId(), System.currentTimeMillis());
            dialog.show();
            dialog.handleAction();
          },
          ModalityState.nonModal()), ReflectionHelper.findMethod(-8258953589550704114L, guid));
      return;
    }
    postNotification(data.getTitle(), data.getContent(), data.getLevel().toNotificationType(), new Function<Notification, Notification>() {
      public Notification apply(Notification notification) {
        long actionsId = 94529666334344L;
        Iterator iterator = (Iterator) callReflective(data.getActions(), ReflectionHelper.emptyArgs(), ReflectionHelper.findMethod(-4703140364694172888L, actionsId));
        while ((Boolean) callReflective(iterator, ReflectionHelper.emptyArgs(), ReflectionHelper.findMethod(-4703199967622808025L, actionsId))) {
          final ActionSpec action = (ActionSpec) callReflective(iterator, ReflectionHelper.emptyArgs(), ReflectionHelper.findMethod(-4703269958831600284L, actionsId));
          notification.addAction(action.getAction());
        }
        return notification;
      }
    });
  }

  // Reports a null value passed to a @NotNull parameter.
  private static void throwInvalidArgument(final int n) {
    long id = 98354443226995L;
    String format = decodeString(-307883430 - -(char) -15086, 307883430 - (char) -8461, (int) id);
    Object[] args = new Object[3];
    switch (n) {
      case 3:
        args[0] = decodeString(-307883430 - -(char) -15084, 307883430 - (char) -26038, (int) id);
        break;
      default:
        args[0] = decodeString(-307883430 - -(char) -15083, -307883430 - -(char) -14671, (int) id);
        break;
    }
    args[1] = decodeString(-307883430 - -(char) -15081, -307883430 - -(char) -22980, (int) id);
    switch (n) {
      case 1:
        args[2] = decodeString(-307883430 - -(char) -15079, 307883430 - (char) -10964, (int) id);
        break;
      case 2:
        args[2] = decodeString(-307883430 - -(char) -15080, 307883430 - 29655, (int) id);
        break;
      case 3:
        args[2] = decodeString(-307883430 - -(char) -15077, 307883430 - (char) -20024, (int) id);
        break;
      default:
        args[2] = decodeString(-307883430 - -(char) -15082, -307883430 - -(char) -12774, (int) id);
        break;
    }
    throw new IllegalArgumentException(String.format(format, args));
  }

  public static void postNotification(@NlsContexts.NotificationTitle final String s, final @NlsContexts.NotificationContent String s2, final NotificationType notificationType, final Function<? super Notification, ? extends Notification> function2) {
    invokeWhenReady(application -> {
      long id = 33550478065867L;
      long expireId = id ^ 0x274cb295aad4L;
      long packedId = id ^ 0x4d054589f83eL;
      int idHigh = (int) (packedId >>> 32);
      int idMiddle = (int) (packedId << 32 >>> 48);
      int idLow = (int) (packedId << 48 >>> 48);
      expireMatching(expireId, (Predicate<Notification>) notification -> {
        long equalsId = 7959804862306L;
        return (Boolean) callReflective(null, ReflectionHelper.wrapArgs(notificationType, notification.getType()), ReflectionHelper.findMethod(6856265790481486965L, equalsId))
            && (Boolean) callReflective(null, ReflectionHelper.wrapArgs(s, notification.getTitle()), ReflectionHelper.findMethod(6856265790481486965L, equalsId))
            && (Boolean) callReflective(null, ReflectionHelper.wrapArgs(s2, notification.getContent()), ReflectionHelper.findMethod(6856265790481486965L, equalsId));
      });
      Notification posted = (Notification) callReflective(function2,
          ReflectionHelper.wrapArgs(new ExpiringNotification(s, idHigh, s2, notificationType, idMiddle, (char) idLow)),
          ReflectionHelper.findMethod(-4573242252557242671L, id));
      Notifications.Bus.notify(posted);
    });
  }

  public static void expireMatching(final long id, final Predicate filter) {
    NotificationsManager notificationMgr = NotificationsManager.getNotificationsManager();
    ExpiringNotification[] notificationArr = notificationMgr.getNotificationsOfType(ExpiringNotification.class, null);
    for (final ExpiringNotification result : notificationArr) {
      if ((Boolean) callReflective(filter, ReflectionHelper.wrapArgs(result), ReflectionHelper.findMethod(7664343198236159406L, id))) {
        result.expire();
      }
    }
  }

  // Invokes the method and rethrows whatever the call itself throws.
  private static Object callReflective(Object target, Object[] args, Method method) {
    try {
      return method.invoke(target, args);
    } catch (InvocationTargetException e) {
      throw sneakyThrow(e.getTargetException());
    } catch (IllegalAccessException e) {
      throw sneakyThrow(e);
    }
  }

  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    throw (T) thrown;
  }

  private static AgreementHooks[] guardStates;

  private static final String[] encodedStrings;

  private static final String[] decodedStrings;

  // Unpacks the string table read by decodeString.
  static {
    String[] decrypted = new String[21];
    int count = 0;
    String blob = "";
    int blobLength = "".length();
    char chunkLength = '\u000b';
    AgreementHooks[] hooks = new AgreementHooks[4];
    int offset = -1;
    setGuardStates(hooks);
    int[] mask = {1, 86, 16, 116, 32, 84, 87};
    int key = 36;
    boolean lastBlob = false;
    while (true) {
      offset++;
      char[] chunk = blob.substring(offset, offset + chunkLength).toCharArray();
      int index = 0;
      do {
        chunk[index] = (char) (chunk[index] ^ (key ^ mask[index % 7]));
        index++;
      } while (index < chunk.length);
      decrypted[count++] = new String(chunk).intern();
      if ((offset += chunkLength) < blobLength) {
        chunkLength = blob.charAt(offset);
        continue;
      }
      if (lastBlob) {
        break;
      }
      blob = "";
      blobLength = "".length();
      chunkLength = '\u0018';
      offset = -1;
      key = 58;
      lastBlob = true;
    }
    encodedStrings = decrypted;
    decodedStrings = new String[21];
  }

  public static void setGuardStates(AgreementHooks[] guardStat) {
    guardStates = guardStat;
  }

  public static AgreementHooks[] getGuardStates() {
    return NotificationUtil.guardStates;
  }

  private static String decodeString(int id, int seed, int key) {
    int slot = (id ^ key ^ 0x5812) & 0xFFFF;
    if (decodedStrings[slot] == null) {
      char[] charArray = encodedStrings[slot].toCharArray();
      int shift;

      switch (charArray[0] & 0xFF) {
        case 0: {
          shift = 49;
          break;
        }
        case 1: {
          shift = 88;
          break;
        }
        case 2: {
          shift = 47;
          break;
        }
        case 3: {
          shift = 180;
          break;
        }
        case 4: {
          shift = 11;
          break;
        }
        case 5: {
          shift = 157;
          break;
        }
        case 6: {
          shift = 185;
          break;
        }
        case 7: {
          shift = 36;
          break;
        }
        case 8: {
          shift = 82;
          break;
        }
        case 9: {
          shift = 102;
          break;
        }
        case 10: {
          shift = 144;
          break;
        }
        case 11: {
          shift = 187;
          break;
        }
        case 12: {
          shift = 149;
          break;
        }
        case 13: {
          shift = 74;
          break;
        }
        case 14: {
          shift = 175;
          break;
        }
        case 15: {
          shift = 114;
          break;
        }
        case 16: {
          shift = 217;
          break;
        }
        case 17: {
          shift = 121;
          break;
        }
        case 18: {
          shift = 41;
          break;
        }
        case 19: {
          shift = 200;
          break;
        }
        case 20: {
          shift = 3;
          break;
        }
        case 21: {
          shift = 244;
          break;
        }
        case 22: {
          shift = 160;
          break;
        }
        case 23: {
          shift = 62;
          break;
        }
        case 24: {
          shift = 112;
          break;
        }
        case 25: {
          shift = 119;
          break;
        }
        case 26: {
          shift = 15;
          break;
        }
        case 27: {
          shift = 220;
          break;
        }
        case 28: {
          shift = 193;
          break;
        }
        case 29: {
          shift = 56;
          break;
        }
        case 30: {
          shift = 104;
          break;
        }
        case 31: {
          shift = 58;
          break;
        }
        case 32: {
          shift = 196;
          break;
        }
        case 33: {
          shift = 94;
          break;
        }
        case 34: {
          shift = 245;
          break;
        }
        case 35: {
          shift = 216;
          break;
        }
        case 36: {
          shift = 70;
          break;
        }
        case 37: {
          shift = 78;
          break;
        }
        case 38: {
          shift = 194;
          break;
        }
        case 39: {
          shift = 103;
          break;
        }
        case 40: {
          shift = 122;
          break;
        }
        case 41: {
          shift = 67;
          break;
        }
        case 42: {
          shift = 228;
          break;
        }
        case 43: {
          shift = 190;
          break;
        }
        case 44: {
          shift = 65;
          break;
        }
        case 45: {
          shift = 60;
          break;
        }
        case 46: {
          shift = 89;
          break;
        }
        case 47: {
          shift = 87;
          break;
        }
        case 48: {
          shift = 27;
          break;
        }
        case 49: {
          shift = 184;
          break;
        }
        case 50: {
          shift = 59;
          break;
        }
        case 51: {
          shift = 164;
          break;
        }
        case 52: {
          shift = 156;
          break;
        }
        case 53: {
          shift = 151;
          break;
        }
        case 54: {
          shift = 124;
          break;
        }
        case 55: {
          shift = 53;
          break;
        }
        case 56: {
          shift = 171;
          break;
        }
        case 57: {
          shift = 227;
          break;
        }
        case 58: {
          shift = 214;
          break;
        }
        case 59: {
          shift = 39;
          break;
        }
        case 60: {
          shift = 162;
          break;
        }
        case 61: {
          shift = 97;
          break;
        }
        case 62: {
          shift = 153;
          break;
        }
        case 63: {
          shift = 189;
          break;
        }
        case 64: {
          shift = 131;
          break;
        }
        case 65: {
          shift = 1;
          break;
        }
        case 66: {
          shift = 111;
          break;
        }
        case 67: {
          shift = 92;
          break;
        }
        case 68: {
          shift = 28;
          break;
        }
        case 69: {
          shift = 129;
          break;
        }
        case 70: {
          shift = 107;
          break;
        }
        case 71: {
          shift = 213;
          break;
        }
        case 72: {
          shift = 80;
          break;
        }
        case 73: {
          shift = 44;
          break;
        }
        case 74: {
          shift = 79;
          break;
        }
        case 75: {
          shift = 139;
          break;
        }
        case 76: {
          shift = 230;
          break;
        }
        case 77: {
          shift = 132;
          break;
        }
        case 78: {
          shift = 181;
          break;
        }
        case 79: {
          shift = 137;
          break;
        }
        case 80: {
          shift = 225;
          break;
        }
        case 81: {
          shift = 29;
          break;
        }
        case 82: {
          shift = 168;
          break;
        }
        case 83: {
          shift = 77;
          break;
        }
        case 84: {
          shift = 166;
          break;
        }
        case 85: {
          shift = 2;
          break;
        }
        case 86: {
          shift = 224;
          break;
        }
        case 87: {
          shift = 93;
          break;
        }
        case 88: {
          shift = 188;
          break;
        }
        case 89: {
          shift = 45;
          break;
        }
        case 90: {
          shift = 174;
          break;
        }
        case 91: {
          shift = 150;
          break;
        }
        case 92: {
          shift = 210;
          break;
        }
        case 93: {
          shift = 154;
          break;
        }
        case 94: {
          shift = 126;
          break;
        }
        case 95: {
          shift = 238;
          break;
        }
        case 96: {
          shift = 38;
          break;
        }
        case 97: {
          shift = 234;
          break;
        }
        case 98: {
          shift = 141;
          break;
        }
        case 99: {
          shift = 86;
          break;
        }
        case 100: {
          shift = 135;
          break;
        }
        case 101: {
          shift = 253;
          break;
        }
        case 102: {
          shift = 106;
          break;
        }
        case 103: {
          shift = 133;
          break;
        }
        case 104: {
          shift = 147;
          break;
        }
        case 105: {
          shift = 161;
          break;
        }
        case 106: {
          shift = 75;
          break;
        }
        case 107: {
          shift = 40;
          break;
        }
        case 108: {
          shift = 222;
          break;
        }
        case 109: {
          shift = 76;
          break;
        }
        case 110: {
          shift = 146;
          break;
        }
        case 111: {
          shift = 207;
          break;
        }
        case 112: {
          shift = 98;
          break;
        }
        case 113: {
          shift = 118;
          break;
        }
        case 114: {
          shift = 169;
          break;
        }
        case 115: {
          shift = 219;
          break;
        }
        case 116: {
          shift = 108;
          break;
        }
        case 117: {
          shift = 61;
          break;
        }
        case 118: {
          shift = 182;
          break;
        }
        case 119: {
          shift = 83;
          break;
        }
        case 120: {
          shift = 14;
          break;
        }
        case 121: {
          shift = 64;
          break;
        }
        case 122: {
          shift = 54;
          break;
        }
        case 123: {
          shift = 254;
          break;
        }
        case 124: {
          shift = 13;
          break;
        }
        case 125: {
          shift = 6;
          break;
        }
        case 126: {
          shift = 66;
          break;
        }
        case 127: {
          shift = 26;
          break;
        }
        case 128: {
          shift = 143;
          break;
        }
        case 129: {
          shift = 250;
          break;
        }
        case 130: {
          shift = 16;
          break;
        }
        case 131: {
          shift = 128;
          break;
        }
        case 132: {
          shift = 201;
          break;
        }
        case 133: {
          shift = 117;
          break;
        }
        case 134: {
          shift = 63;
          break;
        }
        case 135: {
          shift = 18;
          break;
        }
        case 136: {
          shift = 42;
          break;
        }
        case 137: {
          shift = 52;
          break;
        }
        case 138: {
          shift = 4;
          break;
        }
        case 139: {
          shift = 183;
          break;
        }
        case 140: {
          shift = 221;
          break;
        }
        case 141: {
          shift = 205;
          break;
        }
        case 142: {
          shift = 223;
          break;
        }
        case 143: {
          shift = 195;
          break;
        }
        case 144: {
          shift = 55;
          break;
        }
        case 145: {
          shift = 247;
          break;
        }
        case 146: {
          shift = 84;
          break;
        }
        case 147: {
          shift = 32;
          break;
        }
        case 148: {
          shift = 12;
          break;
        }
        case 149: {
          shift = 158;
          break;
        }
        case 150: {
          shift = 20;
          break;
        }
        case 151: {
          shift = 130;
          break;
        }
        case 152: {
          shift = 24;
          break;
        }
        case 153: {
          shift = 177;
          break;
        }
        case 154: {
          shift = 125;
          break;
        }
        case 155: {
          shift = 9;
          break;
        }
        case 156: {
          shift = 249;
          break;
        }
        case 157: {
          shift = 48;
          break;
        }
        case 158: {
          shift = 105;
          break;
        }
        case 159: {
          shift = 197;
          break;
        }
        case 160: {
          shift = 235;
          break;
        }
        case 161: {
          shift = 69;
          break;
        }
        case 162: {
          shift = 21;
          break;
        }
        case 163: {
          shift = 51;
          break;
        }
        case 164: {
          shift = 10;
          break;
        }
        case 165: {
          shift = 34;
          break;
        }
        case 166: {
          shift = 208;
          break;
        }
        case 167: {
          shift = 101;
          break;
        }
        case 168: {
          shift = 50;
          break;
        }
        case 169: {
          shift = 5;
          break;
        }
        case 170: {
          shift = 155;
          break;
        }
        case 171: {
          shift = 172;
          break;
        }
        case 172: {
          shift = 90;
          break;
        }
        case 173: {
          shift = 91;
          break;
        }
        case 174: {
          shift = 134;
          break;
        }
        case 175: {
          shift = 7;
          break;
        }
        case 176: {
          shift = 243;
          break;
        }
        case 177: {
          shift = 140;
          break;
        }
        case 178: {
          shift = 198;
          break;
        }
        case 179: {
          shift = 68;
          break;
        }
        case 180: {
          shift = 95;
          break;
        }
        case 181: {
          shift = 209;
          break;
        }
        case 182: {
          shift = 25;
          break;
        }
        case 183: {
          shift = 186;
          break;
        }
        case 184: {
          shift = 226;
          break;
        }
        case 185: {
          shift = 100;
          break;
        }
        case 186: {
          shift = 109;
          break;
        }
        case 187: {
          shift = 85;
          break;
        }
        case 188: {
          shift = 212;
          break;
        }
        case 189: {
          shift = 231;
          break;
        }
        case 190: {
          shift = 142;
          break;
        }
        case 191: {
          shift = 127;
          break;
        }
        case 192: {
          shift = 165;
          break;
        }
        case 193: {
          shift = 203;
          break;
        }
        case 194: {
          shift = 30;
          break;
        }
        case 195: {
          shift = 96;
          break;
        }
        case 196: {
          shift = 31;
          break;
        }
        case 197: {
          shift = 8;
          break;
        }
        case 198: {
          shift = 148;
          break;
        }
        case 199: {
          shift = 35;
          break;
        }
        case 200: {
          shift = 57;
          break;
        }
        case 201: {
          shift = 204;
          break;
        }
        case 202: {
          shift = 236;
          break;
        }
        case 203: {
          shift = 152;
          break;
        }
        case 204: {
          shift = 138;
          break;
        }
        case 205: {
          shift = 199;
          break;
        }
        case 206: {
          shift = 116;
          break;
        }
        case 207: {
          shift = 115;
          break;
        }
        case 208: {
          shift = 71;
          break;
        }
        case 209: {
          shift = 237;
          break;
        }
        case 210: {
          shift = 22;
          break;
        }
        case 211: {
          shift = 211;
          break;
        }
        case 212: {
          shift = 242;
          break;
        }
        case 213: {
          shift = 167;
          break;
        }
        case 214: {
          shift = 81;
          break;
        }
        case 215: {
          shift = 0;
          break;
        }
        case 216: {
          shift = 192;
          break;
        }
        case 217: {
          shift = 136;
          break;
        }
        case 218: {
          shift = 246;
          break;
        }
        case 219: {
          shift = 252;
          break;
        }
        case 220: {
          shift = 179;
          break;
        }
        case 221: {
          shift = 46;
          break;
        }
        case 222: {
          shift = 99;
          break;
        }
        case 223: {
          shift = 163;
          break;
        }
        case 224: {
          shift = 72;
          break;
        }
        case 225: {
          shift = 73;
          break;
        }
        case 226: {
          shift = 191;
          break;
        }
        case 227: {
          shift = 33;
          break;
        }
        case 228: {
          shift = 176;
          break;
        }
        case 229: {
          shift = 110;
          break;
        }
        case 230: {
          shift = 229;
          break;
        }
        case 231: {
          shift = 215;
          break;
        }
        case 232: {
          shift = 23;
          break;
        }
        case 233: {
          shift = 240;
          break;
        }
        case 234: {
          shift = 159;
          break;
        }
        case 235: {
          shift = 37;
          break;
        }
        case 236: {
          shift = 178;
          break;
        }
        case 237: {
          shift = 17;
          break;
        }
        case 238: {
          shift = 218;
          break;
        }
        case 239: {
          shift = 113;
          break;
        }
        case 240: {
          shift = 206;
          break;
        }
        case 241: {
          shift = 43;
          break;
        }
        case 242: {
          shift = 120;
          break;
        }
        case 243: {
          shift = 170;
          break;
        }
        case 244: {
          shift = 255;
          break;
        }
        case 245: {
          shift = 145;
          break;
        }
        case 246: {
          shift = 248;
          break;
        }
        case 247: {
          shift = 232;
          break;
        }
        case 248: {
          shift = 241;
          break;
        }
        case 249: {
          shift = 123;
          break;
        }
        case 250: {
          shift = 251;
          break;
        }
        case 251: {
          shift = 239;
          break;
        }
        case 252: {
          shift = 19;
          break;
        }
        case 253: {
          shift = 173;
          break;
        }
        case 254: {
          shift = 202;
          break;
        }
        default: {
          shift = 233;
          break;
        }
      }

      int evenKey = ((seed ^= key) & 0xFF) - shift;
      if (evenKey < 0) {
        evenKey += 256;
      }
      int oddKey = ((seed & 0xFFFF) >>> 8) - shift;
      if (oddKey < 0) {
        oddKey += 256;
      }
      for (int i = 0; i < charArray.length; ++i) {
        if (i % 2 == 0) {
          charArray[i] ^= evenKey;
          evenKey = ((evenKey >>> 3 | evenKey << 5) ^ charArray[i]) & 0xFF;
        } else {
          charArray[i] ^= oddKey;
          oddKey = ((oddKey >>> 3 | oddKey << 5) ^ charArray[i]) & 0xFF;
        }
      }

      decodedStrings[slot] = new String(charArray).intern();
    }

    return decodedStrings[slot];
  }
}
