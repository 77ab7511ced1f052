/*
 * Drives a start-trial dialog: it builds the dialog's actions, logs the user's choices through the
 * event logger, opens browser pages and the proxy settings, and gets a trial license without
 * blocking the UI thread. startTrial logs the start and runs the caller's hook, then obtainLicense
 * runs in the background and picks one of two request paths by login state. The outcome comes back
 * on the Swing thread: success applies the license and opens a trial page, and failure is logged
 * and sent as text to the registered listeners. Many calls go through methods that
 * ReflectionHelper resolves from numeric keys and invokeResolved invokes, while message keys and
 * the logger name are decoded on demand by decrypt.
 */
package com.S.O.S.k.events;

import com.product.common.license.Result;
import com.product.plugin.core.AgreementHooks;
import com.product.plugin.core.Config;
import com.product.plugin.core.LicenseException;
import com.product.plugin.core.LicenseItem;
import com.product.plugin.core.MessageBundle;
import com.S.O.S.cache.AssetEntry;
import com.S.O.S.cache.FeedbackChannel;
import com.S.O.S.cache.LicenseMode;
import com.S.O.S.cache.LicenseRequest;
import com.S.O.S.cache.PrefsUpdateCache;
import com.product.plugin.core.cache.ReflectionHelper;
import com.product.plugin.core.cache.TrialComponent;
import com.product.plugin.core.connection.Account;
import com.search.task.ConnectionImpl;
import com.search.task.LoginState;
import com.S.O.S.pluginui.ActiveDialog;
import com.S.O.S.pluginui.FeedbackData;
import com.product.plugin.core.pluginui.Session;
import com.product.plugin.core.statistics.EventAction;
import com.product.plugin.core.statistics.EventGroup;
import com.product.plugin.core.statistics.EventLogger;
import com.product.plugin.core.statistics.EventStatus;
import com.intellij.ide.BrowserUtil;
import com.intellij.openapi.application.Application;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.impl.ApplicationInfoImpl;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.util.net.HttpConfigurable;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Predicate;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.SwingUtilities;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Holds the session, the connection built from it and the completion callback, and the long or int
 * parameters of its public methods are turned into keys for method lookup, string decoding and
 * event logging rather than used as data.
 */
public class TrialDialogPresenter {

    /**
     * Created in the static block from a decoded name, so it depends on PACKED_STRINGS and
     * STRING_CACHE being assigned first in that block.
     */
    private static final Logger LOG;
    // Encrypted string table, decrypted lazily by decrypt()
    private static final String[] PACKED_STRINGS;
    /**
     * Same length as PACKED_STRINGS (20); a slot stays null until decrypt first decodes that
     * entry, and later calls return the cached string.
     */
    private static final String[] STRING_CACHE;

    /**
     * Receives every trial, placement and status event logged here; it is package-visible so the
     * action classes built in createActions can reach it.
     */
    @NotNull
    final EventLogger tracker;
    /**
     * Callbacks that receive a failure message from notifyFailure; entries are added only through
     * addListener.
     */
    private final List<Consumer<String>> listeners;
    /**
     * Supplies the config, the context for the connection, the license items searched for a trial,
     * and applyLicense and setPending used after a trial is granted.
     */
    @NotNull
    private final Session services;
    /**
     * Built once in the constructor; its login state chooses the license path in obtainLicense,
     * and its feedback data is used both for the license request and for the trial page link.
     */
    @NotNull
    private final Account connection;
    /**
     * Run on the Swing thread after a trial license has been applied and before the trial page
     * opens.
     */
    @NotNull
    final Runnable onDone;
    /**
     * Returned as it stands by getDialog and may be null.
     */
    @Nullable
    ActiveDialog dialog;

    static {
        // Only the low 32 bits matter, because the value is cast to int before it is passed to
        // decrypt.
        long key = 115652710167394L;
        String[] strings = new String[20];
        // The first call fills the table from index 0 and returns how many entries it wrote, so
        // the second call appends right after them.
        int count = unpackStrings("", 24, 17, strings, 0);
        unpackStrings("", 15, 76, strings, count);
        PACKED_STRINGS = strings;
        STRING_CACHE = new String[20];
        // The logger name is a decoded table entry; the int cast of key is the method key that
        // decrypt mixes into the slot and the cipher seed.
        LOG = Logger.getInstance(decrypt(-2125765118, 2125774744, (int) key));
    }

    /**
     * The connection is created here with FeedbackChannel.OTHER, so the connection's state is
     * fixed for the life of this presenter.
     */
    public TrialDialogPresenter(@NotNull Session services, @NotNull EventLogger tracker, @NotNull Runnable onDone) {
        this.listeners = new ArrayList<>();
        this.services = services;
        this.connection = new ConnectionImpl(services.getContext(), FeedbackChannel.OTHER);
        this.onDone = onDone;
        this.tracker = tracker;
    }

    @Nullable
    public ActiveDialog getDialog() {
        return this.dialog;
    }

    @NlsSafe
    @NotNull
    public String getApplicationName() {
        // Reads the full application name from the platform's application info shadow instance on
        // each call; nothing is cached.
        String name = ApplicationInfoImpl.getShadowInstance().getFullApplicationName();
        return name;
    }

    @NotNull
    public String getVersionName2() {
        // Supplies the version text that createActions passes as the argument of the info action's
        // message.
        String version = ApplicationInfoImpl.getShadowInstance().getVersionName();
        return version;
    }

    /**
     * Builds a trial action, a purchase action and an info action whose labels are bundle messages
     * under decoded keys; with a licensed config it returns info, trial and purchase in that
     * order, otherwise only trial and purchase. In each branch one action gets a flag set through
     * putValue under a decoded key, and the packed array goes to a static method that
     * ReflectionHelper resolves from a fixed key and cfg, whose return value is cast to List.
     */
    public List createActions(long cfg) {
        AbstractAction trial = new TrialAction(this, MessageBundle.message(decrypt(1531311427, -1531307691, (int) cfg), new Object[0]));
        PurchaseAction purchase = new PurchaseAction(this, MessageBundle.message(decrypt(1531311426, -1531285402, (int) cfg), new Object[0]));
        AbstractAction info = new InfoAction(this, MessageBundle.message(decrypt(1531311425, -1531304140, (int) cfg), getVersionName2()));
        // A null config is handled like an unlicensed one, so the info action is dropped rather
        // than a NullPointerException being thrown.
        Config config = this.services.getConfig();
        if (config != null && config.hasLicense()) {
            info.putValue(decrypt(1531311424, -1531290908, (int) cfg), true);
            // The actions are wrapped by ReflectionHelper.pack so that they form the argument
            // array for Method.invoke; the null target in the next call means the resolved method
            // is static.
            Object[] args = ReflectionHelper.pack(new Action[]{info, trial, purchase});
            return (List) invokeResolved(null, args, ReflectionHelper.findMethod(6951707270067612122L, cfg));
        }
        // Without a license the flag goes on the trial action instead of the info action.
        trial.putValue(decrypt(1531311431, 1531293460, (int) cfg), true);
        Object[] args = ReflectionHelper.pack(new Action[]{trial, purchase});
        return (List) invokeResolved(null, args, ReflectionHelper.findMethod(6951707270067612122L, cfg));
    }

    public void openPurchasePage(long cfg) {
        // The XOR turns cfg into the key that logAction expects, so each caller's cfg chooses the
        // logging variant and the same XOR has to stay in step with the caller.
        this.tracker.logAction(EventGroup.StartTrialDialog, EventAction.TrialWizard, cfg ^ 0x463b9e9581fcL);
        // The purchase URL is built from the current config, which may be null, and is opened in
        // the system browser right after the event is logged.
        BrowserUtil.browse(AgreementHooks.getInstance().getLinks().purchaseUrl(this.services.getConfig(), false));
    }

    /**
     * Two keys are derived from cfg: one for the trial-start log and one for the background
     * scheduling call. The order is fixed: log, run beforeTrial on the calling thread, then
     * obtainLicense in the background, with one of the two consumers below running later on the
     * Swing thread.
     */
    public void startTrial(long cfg, Runnable beforeTrial, Runnable onFinish) {
        long variant1 = cfg ^ 0x5c5b84cf9431L;
        long dialogCfg = cfg ^ 0x219a12050029L;

        this.tracker.logTrialStart(variant1);
        beforeTrial.run();
        runInBackground(() -> {
            // The argument is an XOR of two literals, so obtainLicense always gets the same key
            // whatever cfg is passed to startTrial.
            return obtainLicense(0x60c513c019a0L ^ 0x6672babbc35bL);
        }, (Consumer<LicenseHolder>) (holder) -> {
            long seed = 14056428842259L;
            long cfgDialog = seed ^ 0x48da094fb75L;
            long cfgPage = seed ^ 0x25bdc5afb2a9L;
            // A holder without a component is reported as a failure with a generic bundle message,
            // and this branch returns before the try block.
            if (holder.component == null) {
                LOG.error(decrypt(999110781, -999106089, (int) seed));
                notifyFailure(cfgDialog, MessageBundle.message(decrypt(999110770, 999119716, (int) seed), new Object[0]), EventStatus.Other);
                return;
            }
            try {
                // The steps run in order: apply the license, run onDone, open the trial page, then
                // clear the pending flag. If any step throws, the remaining steps are skipped and
                // the exception message is reported as an Other failure.
                this.services.applyLicense(this.services.getConfig(), holder.license);
                this.onDone.run();
                openTrialInfo(cfgPage);
                this.services.setPending(false);
            } catch (Exception e) {
                LOG.error(e);
                notifyFailure(cfgDialog, e.getMessage(), EventStatus.Other);
            } finally {
                // In this branch onFinish runs whether the steps above succeed or throw.
                onFinish.run();
            }

        }, (Consumer<Exception>) e -> {
            // A key derived from literals only, so failure events from this path always log with
            // the same key.
            long status = 0x1c0dfca57844L ^ 0x144898432e22L;
            LOG.error(e);

            // The user message of a LicenseException wins when it is not empty; for other
            // exceptions the raw message is used, and it may be null.
            String errorDesc = e.getMessage();
            if (e instanceof LicenseException && !StringUtil.isEmpty(((LicenseException) e).getUserMessage())) {
                errorDesc = ((LicenseException) e).getUserMessage();
            }

            // Only TrialNotSupportedException, which obtainLicense throws when no suitable license
            // item exists, maps to the TrialNotSupported status.
            EventStatus state = e instanceof TrialNotSupportedException ? EventStatus.TrialNotSupported : EventStatus.Other;
            notifyFailure(status, errorDesc, state);
            onFinish.run();
        }, dialogCfg);
    }

    /**
     * Builds the trial page link from the baseline build number as text (231 becomes "231"), the
     * user id or null without a config, a key derived from cfg, and the connection's feedback
     * code. It opens the browser only when the builder returns a URL.
     */
    private void openTrialInfo(long cfg) {
        long actionLink = cfg ^ 0x2563f32ffa77L;
        AgreementHooks liceApi = AgreementHooks.getInstance();
        String prdSet = Integer.toString(liceApi.getBuildInfo().getBaselineVersion());
        Config config = this.services.getConfig();
        String uuid = config != null ? config.getUserId() : null;
        String code = this.connection.getFeedbackData().getCode();
        String homeUrl = liceApi.getLinks().trialLinks().build(uuid, prdSet, actionLink, code);
        if (homeUrl == null) {
            return;
        }
        BrowserUtil.browse(homeUrl);
    }

    /**
     * Logs a placement event and then opens the HTTP proxy settings owned by parent; the three
     * numeric parameters only form the logging key.
     */
    public void openSettings(int ile, int prdTypeFallback, JComponent parent, char prdCodeFallback) {
        // The three values are packed into one long: ile fills bits 32 to 63, the low 16 bits of
        // prdTypeFallback fill bits 16 to 31, and prdCodeFallback fills bits 0 to 15. For example
        // 1, 2 and 3 give 0x100020003 before the XOR with the constant.
        long historyKey = ((long) ile << 32 | (long) prdTypeFallback << 48 >>> 32 | (long) prdCodeFallback << 48 >>> 48) ^ 0x613ee0948955L;
        this.tracker.logPlacement(historyKey, EventGroup.StartTrialDialog);
        HttpConfigurable.editConfigurable(parent);
    }

    public void addListener(int ile, Consumer listener, int prdTypeFallback, char prdCodeFallback) {
        // Packs the three values the same way as openSettings but with no XOR, and the result is
        // used as the key for resolving the method.
        long listKey = (long) ile << 32 | (long) prdTypeFallback << 48 >>> 32 | (long) prdCodeFallback << 48 >>> 48;
        // The resolved method is invoked on the listeners list with the listener as its only
        // argument; notifyFailure later walks this same list.
        invokeResolved(this.listeners, ReflectionHelper.pack(listener), ReflectionHelper.findMethod(6635402779295069628L, listKey));
    }

    /**
     * Runs on a background thread through runInBackground, and any exception it throws, checked
     * ones included, reaches the failure consumer in startTrial.
     */
    private LicenseHolder obtainLicense(long cfg) throws LicenseException {
        long prefsKey = cfg ^ 0x2a12f534cbc9L;
        long sessKey = cfg ^ 0x601456210d71L;
        // A logged-in connection uses the PrefsUpdateCache path, which sends a request with the
        // connection's feedback data; any other state uses the TrialComponent path, which builds
        // its own trial request.
        if (this.connection.getLoginState() == LoginState.LOGGED_IN) {
            PrefsUpdateCache local = findLicense(prefsKey, this.services);
            if (local == null) {
                // Throwing this type makes startTrial report the TrialNotSupported status instead
                // of Other.
                throw new TrialNotSupportedException(MessageBundle.message(decrypt(1451511703, -1451506330, (int) cfg), new Object[0]));
            }
            FeedbackData productData = this.connection.getFeedbackData();
            LicenseMode mode = LicenseMode.TRIAL;
            // The request options come from a static method with no arguments that is resolved
            // from a fixed key and cfg.
            List options = (List) invokeResolved(null, ReflectionHelper.emptyArgs(), ReflectionHelper.findMethod(-2682760951225829448L, cfg));
            local.request(new LicenseRequest(productData, mode, options));
            // The asset entry is read only after request has returned, so it reflects the result
            // of the request just sent.
            AssetEntry req = local.getAssetEntry();
            return new LicenseHolder(local, req);
        }
        TrialComponent remote = findTrialComponent(sessKey, this.services);
        if (remote == null) {
            throw new TrialNotSupportedException(MessageBundle.message(decrypt(1451511700, 1451503473, (int) cfg), new Object[0]));
        }
        remote.request(remote.createTrialRequest());
        // As on the other path, the result is read after the request, and the holder keeps the
        // component with it so startTrial can apply the license.
        Result data = remote.getResult();
        return new LicenseHolder(remote, data);
    }

    /**
     * Reverses the packing used in openSettings after an XOR: bits 32 to 63 give the int, bits 16
     * to 31 give the middle value, and bits 0 to 15 give the char. For k equal to 0x100020003 the
     * parts are 1, 2 and 3.
     */
    private void notifyFailure(long eventKey, String state, EventStatus eventStatus) {
        long k = eventKey ^ 0x4ca04809ffd5L;
        this.tracker.logStatus((int) (k >>> 32), eventStatus, (int) (k << 32 >>> 48), (char) ((int) (k << 48 >>> 48)));
        // Each listener receives the same message in list order on the calling thread, which is
        // the Swing thread when called from startTrial; an exception from one listener stops the
        // rest.
        this.listeners.forEach((listener) -> {
            long listenerKey = 135287412496300L;
            invokeResolved(listener, ReflectionHelper.pack(state), ReflectionHelper.findMethod(1699648939271730493L, listenerKey));
        });
    }

    // Picks the first license item of this type through a chain of reflective calls
    private static PrefsUpdateCache findLicense(long cfg, Session services) {
        // The license items for the current config pass through five resolved calls in turn: the
        // first takes no arguments, the next two take a predicate and a cast function, the fourth
        // again takes none, and the last gets a single null argument. Callers treat a null result
        // as meaning no matching item exists.
        Collection items = services.getLicenseItems(services.getConfig());
        Object stream = invokeResolved(items, ReflectionHelper.emptyArgs(), ReflectionHelper.findMethod(1259317747085705374L, cfg));
        Object filtered = invokeResolved(stream, ReflectionHelper.pack((Predicate<LicenseItem>) item -> item instanceof PrefsUpdateCache),
                ReflectionHelper.findMethod(1260493108480603203L, cfg));
        Object mapped = invokeResolved(filtered, ReflectionHelper.pack((Function<LicenseItem, PrefsUpdateCache>) item -> (PrefsUpdateCache) item),
                ReflectionHelper.findMethod(1259721978542497533L, cfg));
        Object first = invokeResolved(mapped, ReflectionHelper.emptyArgs(), ReflectionHelper.findMethod(1248773771185904248L, cfg));
        // This last call receives a packed null, and the value it returns is cast straight to
        // PrefsUpdateCache.
        return (PrefsUpdateCache) invokeResolved(first, ReflectionHelper.pack(null), ReflectionHelper.findMethod(1249538557507415202L, cfg));
    }

    // Picks the first trial component through a chain of reflective calls
    private static TrialComponent findTrialComponent(long cfg, Session services) {
        // Has the same five-call shape as findLicense but with different method keys, and it keeps
        // only TrialComponent items.
        Collection items = services.getLicenseItems(services.getConfig());
        Object stream = invokeResolved(items, ReflectionHelper.emptyArgs(), ReflectionHelper.findMethod(-2899837848507759066L, cfg));
        Object filtered = invokeResolved(stream, ReflectionHelper.pack((Predicate<LicenseItem>) item -> item instanceof TrialComponent),
                ReflectionHelper.findMethod(-2898521783919070469L, cfg));
        Object mapped = invokeResolved(filtered, ReflectionHelper.pack((Function<LicenseItem, TrialComponent>) item -> (TrialComponent) item),
                ReflectionHelper.findMethod(-2899433664296069051L, cfg));
        Object first = invokeResolved(mapped, ReflectionHelper.emptyArgs(), ReflectionHelper.findMethod(-2887718691744932672L, cfg));
        // Returns a TrialComponent, or null when none exists, which obtainLicense turns into
        // TrialNotSupportedException.
        return (TrialComponent) invokeResolved(first, ReflectionHelper.pack(null), ReflectionHelper.findMethod(-2887077066862761446L, cfg));
    }

    // Runs the task off the UI thread and hands its result or failure back on the Swing thread
    private static void runInBackground(Callable task, Consumer onSuccess, Consumer onFailure, long cfg) {
        // The task is invoked inside a new Runnable, and that Runnable is handed to the
        // application through a method resolved from cfg. Because invokeResolved rethrows the
        // task's own exception unwrapped, a checked LicenseException reaches the catch block as
        // itself.
        Application application = ApplicationManager.getApplication();
        Object[] args = ReflectionHelper.pack((Runnable) () -> {
            long cfgBg = 130748277739874L;
            try {
                Object result = invokeResolved(task, ReflectionHelper.emptyArgs(), ReflectionHelper.findMethod(5837959560754694528L, cfgBg));
                // A result is handed to onSuccess in a later Swing event, never on the background
                // thread, so the consumer can touch UI state.
                SwingUtilities.invokeLater(() -> {
                    long successKey = 139072402362069L;
                    invokeResolved(onSuccess, ReflectionHelper.pack(result), ReflectionHelper.findMethod(1076176434183482436L, successKey));
                });
            } catch (Exception e) {
                // Only Exception subclasses are caught, so an Error thrown by the task is not
                // passed to onFailure.
                SwingUtilities.invokeLater(() -> {
                    long failureKey = 28120909628826L;
                    invokeResolved(onFailure, ReflectionHelper.pack(e), ReflectionHelper.findMethod(5017079446907610891L, failureKey));
                });
            }
        });
        invokeResolved(application, args, ReflectionHelper.findMethod(-787733845241332009L, cfg));
    }

    // Invokes a resolved method and rethrows whatever the target threw, unwrapped
    private static Object invokeResolved(Object target, Object[] args, Method method) {
        // A null target works only for static methods. The args array must match the resolved
        // method's parameters, which is why callers wrap values with ReflectionHelper.pack or
        // emptyArgs.
        try {
            return method.invoke(target, args);
        } catch (InvocationTargetException e) {
            // Throws the target's own exception instead of InvocationTargetException, so callers
            // catch the same types they would catch from a direct call.
            throw sneakyThrow(e.getTargetException());
        } catch (IllegalAccessException e) {
            throw sneakyThrow(e);
        }
    }

    // Splits a packed blob into length-prefixed chunks and undoes the per-chunk XOR
    private static int unpackStrings(String packed, int firstLength, int key, String[] target, int count) {
        // Each chunk is XORed char by char with key ^ shift, where shift repeats every 7
        // positions. For key 17 the char at j = 1 is XORed with 17 ^ 63 = 46. Every chunk is
        // interned into target starting at count, and the return value is the next free index.
        int length = firstLength;
        int pos = 0;
        while (true) {
            char[] chars = packed.substring(pos, pos + length).toCharArray();
            int j = 0;
            do {
                int shift;
                switch (j % 7) {
                    case 0: shift = 36; break;
                    case 1: shift = 63; break;
                    case 2: shift = 97; break;
                    case 3: shift = 38; break;
                    case 4: shift = 33; break;
                    case 5: shift = 5; break;
                    default: shift = 9; break;
                }
                chars[j] = (char) (chars[j] ^ (key ^ shift));
                j++;
            } while (j < chars.length);
            target[count++] = new String(chars).intern();
            pos += length;
            // After a chunk, the next char in the blob gives the length of the following chunk,
            // and the loop stops when the position reaches the end of the blob.
            if (pos >= packed.length()) {
                return count;
            }
            length = packed.charAt(pos);
            pos++;
        }
    }

    // Decrypts one entry of the string table and caches the result
    private static String decrypt(int index, int seed, int methodKey) {
        // The slot is the low 16 bits of index ^ methodKey ^ constant and has to land below 20,
        // the size of both tables; each decoded string is computed only once.
        int slot = (index ^ methodKey ^ 0xffff9569) & 0xffff;
        if (STRING_CACHE[slot] == null) {
            char[] chars = PACKED_STRINGS[slot].toCharArray();
            int offset;
            // The first encoded char's low byte picks an offset from a fixed table; this char is
            // also decoded in the loop below like every other char.
            switch (chars[0] & 0xff) {
                case 0: offset = 50; break;
                case 1: offset = 79; break;
                case 2: offset = 250; break;
                case 3: offset = 57; break;
                case 4: offset = 237; break;
                case 5: offset = 35; break;
                case 6: offset = 110; break;
                case 7: offset = 27; break;
                case 8: offset = 249; break;
                case 9: offset = 225; break;
                case 10: offset = 145; break;
                case 11: offset = 100; break;
                case 12: offset = 5; break;
                case 13: offset = 8; break;
                case 14: offset = 76; break;
                case 15: offset = 6; break;
                case 16: offset = 86; break;
                case 17: offset = 243; break;
                case 18: offset = 80; break;
                case 19: offset = 123; break;
                case 20: offset = 228; break;
                case 21: offset = 252; break;
                case 22: offset = 83; break;
                case 23: offset = 219; break;
                case 24: offset = 21; break;
                case 25: offset = 112; break;
                case 26: offset = 56; break;
                case 27: offset = 33; break;
                case 28: offset = 144; break;
                case 29: offset = 169; break;
                case 30: offset = 84; break;
                case 31: offset = 208; break;
                case 32: offset = 161; break;
                case 33: offset = 241; break;
                case 34: offset = 29; break;
                case 35: offset = 218; break;
                case 36: offset = 111; break;
                case 37: offset = 1; break;
                case 38: offset = 162; break;
                case 39: offset = 206; break;
                case 40: offset = 211; break;
                case 41: offset = 179; break;
                case 42: offset = 74; break;
                case 43: offset = 154; break;
                case 44: offset = 109; break;
                case 45: offset = 213; break;
                case 46: offset = 68; break;
                case 47: offset = 65; break;
                case 48: offset = 26; break;
                case 49: offset = 78; break;
                case 50: offset = 160; break;
                case 51: offset = 177; break;
                case 52: offset = 134; break;
                case 53: offset = 197; break;
                case 54: offset = 209; break;
                case 55: offset = 81; break;
                case 56: offset = 253; break;
                case 57: offset = 147; break;
                case 58: offset = 116; break;
                case 59: offset = 121; break;
                case 60: offset = 193; break;
                case 61: offset = 39; break;
                case 62: offset = 20; break;
                case 63: offset = 221; break;
                case 64: offset = 46; break;
                case 65: offset = 72; break;
                case 66: offset = 223; break;
                case 67: offset = 97; break;
                case 68: offset = 101; break;
                case 69: offset = 173; break;
                case 70: offset = 22; break;
                case 71: offset = 12; break;
                case 72: offset = 175; break;
                case 73: offset = 19; break;
                case 74: offset = 157; break;
                case 75: offset = 152; break;
                case 76: offset = 187; break;
                case 77: offset = 98; break;
                case 78: offset = 232; break;
                case 79: offset = 43; break;
                case 80: offset = 71; break;
                case 81: offset = 210; break;
                case 82: offset = 189; break;
                case 83: offset = 45; break;
                case 84: offset = 99; break;
                case 85: offset = 239; break;
                case 86: offset = 40; break;
                case 87: offset = 242; break;
                case 88: offset = 224; break;
                case 89: offset = 131; break;
                case 90: offset = 42; break;
                case 91: offset = 64; break;
                case 92: offset = 62; break;
                case 93: offset = 153; break;
                case 94: offset = 165; break;
                case 95: offset = 32; break;
                case 96: offset = 28; break;
                case 97: offset = 155; break;
                case 98: offset = 182; break;
                case 99: offset = 82; break;
                case 100: offset = 216; break;
                case 101: offset = 14; break;
                case 102: offset = 143; break;
                case 103: offset = 245; break;
                case 104: offset = 53; break;
                case 105: offset = 16; break;
                case 106: offset = 125; break;
                case 107: offset = 230; break;
                case 108: offset = 205; break;
                case 109: offset = 60; break;
                case 110: offset = 113; break;
                case 111: offset = 31; break;
                case 112: offset = 127; break;
                case 113: offset = 104; break;
                case 114: offset = 196; break;
                case 115: offset = 170; break;
                case 116: offset = 3; break;
                case 117: offset = 148; break;
                case 118: offset = 184; break;
                case 119: offset = 202; break;
                case 120: offset = 87; break;
                case 121: offset = 142; break;
                case 122: offset = 51; break;
                case 123: offset = 133; break;
                case 124: offset = 192; break;
                case 125: offset = 37; break;
                case 126: offset = 194; break;
                case 127: offset = 58; break;
                case 128: offset = 23; break;
                case 129: offset = 88; break;
                case 130: offset = 52; break;
                case 131: offset = 124; break;
                case 132: offset = 38; break;
                case 133: offset = 128; break;
                case 134: offset = 222; break;
                case 135: offset = 102; break;
                case 136: offset = 235; break;
                case 137: offset = 234; break;
                case 138: offset = 48; break;
                case 139: offset = 198; break;
                case 140: offset = 25; break;
                case 141: offset = 69; break;
                case 142: offset = 118; break;
                case 143: offset = 36; break;
                case 144: offset = 59; break;
                case 145: offset = 63; break;
                case 146: offset = 150; break;
                case 147: offset = 129; break;
                case 148: offset = 94; break;
                case 149: offset = 149; break;
                case 150: offset = 137; break;
                case 151: offset = 126; break;
                case 152: offset = 15; break;
                case 153: offset = 13; break;
                case 154: offset = 231; break;
                case 155: offset = 7; break;
                case 156: offset = 168; break;
                case 157: offset = 172; break;
                case 158: offset = 4; break;
                case 159: offset = 140; break;
                case 160: offset = 214; break;
                case 161: offset = 0; break;
                case 162: offset = 215; break;
                case 163: offset = 106; break;
                case 164: offset = 90; break;
                case 165: offset = 49; break;
                case 166: offset = 186; break;
                case 167: offset = 181; break;
                case 168: offset = 136; break;
                case 169: offset = 17; break;
                case 170: offset = 174; break;
                case 171: offset = 34; break;
                case 172: offset = 227; break;
                case 173: offset = 75; break;
                case 174: offset = 55; break;
                case 175: offset = 190; break;
                case 176: offset = 115; break;
                case 177: offset = 117; break;
                case 178: offset = 217; break;
                case 179: offset = 85; break;
                case 180: offset = 236; break;
                case 181: offset = 138; break;
                case 182: offset = 108; break;
                case 183: offset = 201; break;
                case 184: offset = 229; break;
                case 185: offset = 120; break;
                case 186: offset = 96; break;
                case 187: offset = 67; break;
                case 188: offset = 146; break;
                case 189: offset = 251; break;
                case 190: offset = 164; break;
                case 191: offset = 255; break;
                case 192: offset = 11; break;
                case 193: offset = 238; break;
                case 194: offset = 10; break;
                case 195: offset = 95; break;
                case 196: offset = 247; break;
                case 197: offset = 199; break;
                case 198: offset = 66; break;
                case 199: offset = 171; break;
                case 200: offset = 92; break;
                case 201: offset = 91; break;
                case 202: offset = 166; break;
                case 203: offset = 24; break;
                case 204: offset = 246; break;
                case 205: offset = 226; break;
                case 206: offset = 132; break;
                case 207: offset = 107; break;
                case 208: offset = 163; break;
                case 209: offset = 204; break;
                case 210: offset = 195; break;
                case 211: offset = 54; break;
                case 212: offset = 167; break;
                case 213: offset = 151; break;
                case 214: offset = 41; break;
                case 215: offset = 203; break;
                case 216: offset = 105; break;
                case 217: offset = 70; break;
                case 218: offset = 178; break;
                case 219: offset = 207; break;
                case 220: offset = 135; break;
                case 221: offset = 61; break;
                case 222: offset = 2; break;
                case 223: offset = 244; break;
                case 224: offset = 47; break;
                case 225: offset = 188; break;
                case 226: offset = 156; break;
                case 227: offset = 191; break;
                case 228: offset = 18; break;
                case 229: offset = 220; break;
                case 230: offset = 183; break;
                case 231: offset = 180; break;
                case 232: offset = 185; break;
                case 233: offset = 122; break;
                case 234: offset = 159; break;
                case 235: offset = 89; break;
                case 236: offset = 9; break;
                case 237: offset = 176; break;
                case 238: offset = 77; break;
                case 239: offset = 103; break;
                case 240: offset = 254; break;
                case 241: offset = 119; break;
                case 242: offset = 93; break;
                case 243: offset = 248; break;
                case 244: offset = 158; break;
                case 245: offset = 233; break;
                case 246: offset = 141; break;
                case 247: offset = 73; break;
                case 248: offset = 212; break;
                case 249: offset = 200; break;
                case 250: offset = 114; break;
                case 251: offset = 44; break;
                case 252: offset = 240; break;
                case 253: offset = 139; break;
                case 254: offset = 130; break;
                default: offset = 30; break;
            }
            // The even key comes from the low byte of seed ^ methodKey and the odd key from the
            // next byte, each minus the offset and wrapped into 0 to 255. For example a low byte
            // of 10 with offset 50 gives -40 + 256 = 216.
            int mixed = seed ^ methodKey;
            int evenKey = (mixed & 0xff) - offset;
            if (evenKey < 0) {
                evenKey += 256;
            }
            int oddKey = ((mixed & 0xffff) >>> 8) - offset;
            if (oddKey < 0) {
                oddKey += 256;
            }
            // Even and odd positions use separate keys. After each char is decoded, its key is
            // rotated right by 3 within 8 bits and XORed with the decoded char, so every char
            // depends on the previous decoded char of the same parity. For example key 1 rotates
            // to 32 before that XOR.
            for (int j = 0; j < chars.length; j++) {
                if (j % 2 == 0) {
                    chars[j] = (char) (chars[j] ^ evenKey);
                    evenKey = ((evenKey >>> 3 | evenKey << 5) ^ chars[j]) & 0xff;
                } else {
                    chars[j] = (char) (chars[j] ^ oddKey);
                    oddKey = ((oddKey >>> 3 | oddKey << 5) ^ chars[j]) & 0xff;
                }
            }
            // Stores the interned result, so later calls for the same slot return the identical
            // String instance.
            STRING_CACHE[slot] = new String(chars).intern();
        }
        return STRING_CACHE[slot];
    }

    // Rethrows any throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // At the call sites T is taken to be RuntimeException, so checked exceptions get through
        // without being declared. The method never returns, and its return type only lets callers
        // write throw in front of the call.
        throw (T) thrown;
    }

}
