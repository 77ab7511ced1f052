package com.S.O.S.cache;

import com.intellij.openapi.application.Application;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.ModalityState;
import com.intellij.openapi.project.Project;
import com.intellij.ui.LicensingFacade;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Collection;
import java.util.Iterator;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.function.BiConsumer;
import java.util.function.Function;

import kotlinx.coroutines.Deferred;
import kotlinx.coroutines.GlobalScope;

import org.jetbrains.annotations.NotNull;

import com.plugin.license.core.CheckPhase;
import com.plugin.license.core.ComponentView;
import com.plugin.license.core.Config;
import com.plugin.license.core.DeferredUtil;
import com.plugin.license.core.Handler;
import com.plugin.license.core.Store;
import com.plugin.license.core.Texts;
import com.plugin.license.core.item.Item;
import com.plugin.license.core.item.ItemContext;
import com.plugin.license.core.item.ItemKey;
import com.S.O.S.pluginui.LicenseDialogs;

public class ProjectLicenseTask extends FlagHelper {

    private final Store store;
    private final Handler session;
    private final ComponentView view;
    private final BiConsumer<? super Project, Boolean> projectListener;
    private final BiConsumer<? super Project, ? super LicensingFacade> licenseListener;
    private final Future<? extends Project> projectFuture;
    private final Config environment;
    private final String pluginId;
    private final File cacheFile;
    private final Collection<Item> items;
    private final String licenseKey;
    private volatile boolean running = true;

    private static final int[] CHUNK_MASKS = {65, 34, 39, 103, 45, 59, 93};

    private static final int[] SUBSTITUTION = {
            102, 34, 95, 238, 134, 120, 158, 48, 237, 114,
            59, 70, 117, 127, 219, 64, 243, 109, 144, 138,
            224, 83, 39, 15, 31, 24, 169, 249, 99, 209,
            244, 5, 194, 167, 87, 11, 236, 0, 183, 165,
            113, 97, 125, 255, 4, 129, 96, 161, 131, 240,
            80, 152, 27, 180, 3, 107, 68, 254, 53, 253,
            172, 210, 121, 168, 220, 116, 111, 143, 140, 146,
            29, 192, 155, 17, 199, 58, 177, 227, 49, 170,
            63, 133, 9, 190, 40, 141, 13, 186, 75, 248,
            193, 162, 230, 212, 184, 175, 203, 42, 65, 153,
            19, 72, 233, 239, 105, 251, 26, 151, 112, 215,
            84, 218, 213, 157, 76, 2, 110, 150, 91, 221,
            173, 56, 86, 119, 73, 206, 14, 79, 137, 38,
            67, 232, 122, 250, 108, 148, 57, 43, 132, 30,
            61, 147, 66, 145, 12, 124, 185, 228, 149, 201,
            18, 139, 7, 71, 20, 60, 62, 198, 23, 135,
            55, 94, 136, 77, 118, 197, 103, 28, 164, 89,
            45, 74, 247, 154, 191, 229, 252, 241, 216, 100,
            208, 171, 246, 123, 166, 196, 178, 204, 142, 6,
            51, 159, 47, 104, 37, 242, 126, 90, 223, 10,
            211, 128, 225, 217, 21, 235, 226, 32, 182, 93,
            200, 163, 245, 22, 36, 82, 85, 222, 181, 101,
            54, 88, 33, 187, 41, 231, 8, 202, 52, 16,
            207, 174, 130, 78, 1, 179, 176, 195, 115, 106,
            234, 81, 189, 92, 69, 50, 188, 214, 205, 98,
            35, 46, 25, 44, 156, 160
    };

    private static final String[] ENCODED_STRINGS;
    private static final String[] DECODED_STRINGS;

    // Unpacks the two packed string tables; each chunk is prefixed by its length.
    static {
        String[] decoded = new String[13];
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        char chunkLength = '\u0015';
        int position = -1;
        int key = 62;
        boolean lastPart = false;
        while (true) {
            position++;
            char[] chars = packed.substring(position, position + chunkLength).toCharArray();
            int index = 0;
            do {
                chars[index] = (char) (chars[index] ^ (key ^ CHUNK_MASKS[index % 7]));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            if ((position += chunkLength) < packedLength) {
                chunkLength = packed.charAt(position);
                continue;
            }
            if (lastPart) {
                break;
            }
            packed = "";
            packedLength = "".length();
            chunkLength = '\u0006';
            position = -1;
            key = 26;
            lastPart = true;
        }
        ENCODED_STRINGS = decoded;
        DECODED_STRINGS = new String[13];
    }

    public ProjectLicenseTask(Config environment, int kind, String pluginId, Collection<Item> items, String licenseKey,
                              Future<? extends Project> projectFuture, BiConsumer<? super Project, Boolean> projectListener, BiConsumer<? super Project, ? super LicensingFacade> licenseListener,
                              @NotNull File cacheFile) {
        super(new LazyValue(() -> null));
        long key = 30261030520053L;
        long derivedKey = key ^ 0x24b2d0d35632L;
        if (cacheFile == null) {
            throwError(0);
        }
        this.environment = environment;
        this.licenseKey = licenseKey;
        Object[] args = ReflectionHelper.wrapArgs(items);
        Method copyMethod = ReflectionHelper.findMethod(-8884205294649509875L, key);
        this.items = (Collection) invokeUnwrapped(copyMethod, null, args);
        this.projectFuture = projectFuture;
        this.pluginId = pluginId;
        this.cacheFile = cacheFile;
        session = new DefaultProjectState(environment, pluginId, kind);
        store = new Store(environment);
        view = new LicenseDialogs(new ItemKey(environment.getBundle(), derivedKey));
        this.projectListener = projectListener;
        this.licenseListener = licenseListener;
    }

    @Override
    protected boolean isRunning() {
        return running;
    }

    @Override
    public ComponentView getChecker() {
        return view;
    }

    @Override
    public @NotNull Store getStore() {
        Store result = store;
        if (result == null) {
            throwError(1);
        }
        return result;
    }

    @Override
    public String getLicenseUrl() {
        long key = 27941838592810L;
        return Texts.combine(decodeString(-1218557790 + -(char) -6342, -1218688860 - -(char) -5348, (int) key),
                pluginId + decodeString(-1218557790 + -(char) -6343, -1218688860 - -(char) -3231, (int) key));
    }

    @Override
    public @NotNull Handler getSession() {
        Handler result = session;
        if (result == null) {
            throwError(2);
        }
        return result;
    }

    @Override
    public boolean isCancellable() {
        return false;
    }

    @Override
    protected final boolean isBackground() {
        return false;
    }

    @Override
    public void execute(@NotNull CheckPhase phase) {
        long key = 45622847278164L;
        boolean testMode = FlagHelper.isTestMode();
        if (testMode && phase == null) {
            throwError(3);
        }
        // A failure of the phase is rethrown only after the entries have been set up.
        Throwable failure = null;
        try {
            phase.activate();
        } catch (Throwable e) {
            failure = e;
        }
        setEntrySource(() -> {
            long sourceKey = 2327552572225L;
            Collection source = items;
            Object[] sourceArgs = ReflectionHelper.noArgs();
            Method sourceMethod = ReflectionHelper.findMethod(-4939814213124796703L, sourceKey);
            Object elements = invokeUnwrapped(sourceMethod, source, sourceArgs);
            Object[] mapArgs = ReflectionHelper.wrapArgs(elements, (Function<Item, ItemEntry>) item -> {
                ItemContext context = new ItemContext(item, 0x78ef5474d9d6L ^ 0x51d30155285dL, licenseKey, cacheFile);
                return new ItemEntry(this, item, context);
            });
            Method mapMethod = ReflectionHelper.findMethod(-4971487697331740895L, sourceKey);
            return (Iterator) invokeUnwrapped(mapMethod, null, mapArgs);
        });
        Collection entries = findEntries(true, null);
        started = true;
        Object first = entries;
        boolean empty = false;
        if (testMode) {
            Object[] emptyArgs = ReflectionHelper.noArgs();
            Method emptyCheck = ReflectionHelper.findMethod(894930760319017777L, key);
            empty = (Boolean) invokeUnwrapped(emptyCheck, entries, emptyArgs);
            if (empty) {
                setPhase(CheckPhase.EMPTY);
            } else {
                // Recheck delay clamped to between 5 seconds and 15 minutes.
                scheduler.schedule(Math.min(Math.max(5000L, getRecheckDelay()), 900000L), this);
                Object[] viewArgs = ReflectionHelper.noArgs();
                Method viewMethod = ReflectionHelper.findMethod(893799902942853620L, key);
                Object entryView = invokeUnwrapped(viewMethod, entries, viewArgs);
                Object[] firstArgs = ReflectionHelper.noArgs();
                Method firstEntryMethod = ReflectionHelper.findMethod(893643894773137336L, key);
                first = invokeUnwrapped(firstEntryMethod, entryView, firstArgs);
            }
        }
        if (!empty) {
            Config config = ((ItemEntry) first).getConfig();
            Items.notifyOnEdt(projectFuture, project -> runCheck(project, config, null));
        }
        if (failure != null) {
            throw sneakyThrow(failure);
        }
    }

    @Override
    protected final void startForeground() {
        notifyProject(false);
    }

    @Override
    protected final void startBackground() {
        notifyProject(true);
    }

    private void notifyProject(boolean background) {
        long key = 118217247013286L;
        boolean testMode = FlagHelper.isTestMode();
        try {
            Future future = projectFuture;
            Object[] args = ReflectionHelper.wrapArgs(10L, TimeUnit.MILLISECONDS);
            Method getMethod = ReflectionHelper.findMethod(-5050627724172971974L, key);
            Project project = (Project) invokeUnwrapped(getMethod, future, args);
            if (testMode && project == null) {
                return;
            }
            if (!project.isDisposed()) {
                Application application = ApplicationManager.getApplication();
                if (testMode && application == null) {
                    return;
                }
                Object[] scheduleArgs = ReflectionHelper.wrapArgs((Runnable) () -> {
                    long listenerKey = 76764091356200L;
                    if (!project.isDisposed()) {
                        BiConsumer listener = this.projectListener;
                        Object[] listenerArgs = ReflectionHelper.wrapArgs(project, Boolean.valueOf(background));
                        Method acceptMethod = ReflectionHelper.findMethod(-7777551874088644143L, listenerKey);
                        invokeUnwrapped(acceptMethod, listener, listenerArgs);
                    }
                }, ModalityState.nonModal());
                Method scheduleMethod = ReflectionHelper.findMethod(-5051272187525747062L, key);
                invokeUnwrapped(scheduleMethod, application, scheduleArgs);
            }
        } catch (Throwable ignored) {
        }
    }

    @Override
    public @NotNull Deferred<?> getCheckJob() {
        long key = 40444096551127L;
        long derivedKey = key ^ 0x7fe35689eaafL;
        boolean debugMode = FlagHelper.isDebugMode();
        Deferred deferred = super.getCheckJob();
        Object[] stateArgs = ReflectionHelper.noArgs();
        Method stateMethod = ReflectionHelper.findMethod(1795977969766217291L, key);
        boolean keepOriginal = (Boolean) invokeUnwrapped(stateMethod, projectFuture, stateArgs);
        if (!debugMode) {
            if (!keepOriginal) {
                if (deferred == null) {
                    throwError(4);
                }
                return deferred;
            }
            Object[] secondArgs = ReflectionHelper.noArgs();
            Method secondMethod = ReflectionHelper.findMethod(1772259811343758134L, key);
            keepOriginal = (Boolean) invokeUnwrapped(secondMethod, projectFuture, secondArgs);
        }
        if (keepOriginal) {
            if (deferred == null) {
                throwError(4);
            }
            return deferred;
        }
        Deferred mapped = DeferredUtil.map(GlobalScope.INSTANCE, deferred, derivedKey, result -> {
            long resultKey = 128114916217252L;
            boolean testMode = FlagHelper.isTestMode();
            if (!testMode) {
                return result;
            }
            if (result instanceof LicensingFacade) {
                try {
                    Object[] getArgs = ReflectionHelper.noArgs();
                    Method getMethod = ReflectionHelper.findMethod(5902905344778674443L, resultKey);
                    Project project = (Project) invokeUnwrapped(getMethod, projectFuture, getArgs);
                    Application application = ApplicationManager.getApplication();
                    Object[] scheduleArgs = ReflectionHelper.wrapArgs((Runnable) () -> {
                        long listenerKey = 20655011685523L;
                        BiConsumer listener = licenseListener;
                        Object[] listenerArgs = ReflectionHelper.wrapArgs(project, (LicensingFacade) result);
                        Method acceptMethod = ReflectionHelper.findMethod(7254105888045277546L, listenerKey);
                        invokeUnwrapped(acceptMethod, listener, listenerArgs);
                    }, ModalityState.any());
                    Method scheduleMethod = ReflectionHelper.findMethod(5900940044673631880L, resultKey);
                    invokeUnwrapped(scheduleMethod, application, scheduleArgs);
                } catch (Throwable ignored) {
                }
            }
            return result;
        });
        if (mapped == null) {
            throwError(5);
        }
        return mapped;
    }

    @Override
    protected void stopChecks() {
        try {
            running = false;
            notifyProject(inBackground);
        } finally {
            super.stopChecks();
        }
    }

    // Reports a null where a non-null value was required.
    private static void throwError(int kind) {
        long key = 90299756117379L;
        boolean debugMode = FlagHelper.isDebugMode();
        boolean stateError = kind == 1 || kind == 2 || kind == 4 || kind == 5;
        String format = stateError
                ? decodeString(-1931316450 - -5284, 1931316450 - (char) -29864, (int) key)
                : decodeString(-1931316450 - -5285, -1931316450 - -17383, (int) key);
        Object[] args = new Object[debugMode ? kind : (stateError ? 2 : 3)];
        if (!debugMode) {
            if (stateError) {
                args[0] = decodeString(-1931316450 - -5286, 1931316450 - 29091, (int) key);
            } else if (kind == 3) {
                args[0] = decodeString(-1931316450 - -5289, 1931316450 - 20836, (int) key);
            } else {
                args[0] = decodeString(-1931316450 - -5287, -1931316450 - -(char) -31995, (int) key);
            }
        }
        // In debug mode each case falls through to the next one.
        switch (kind) {
            default:
                args[1] = decodeString(-1931316450 - -5288, 1931316450 - 4956, (int) key);
                if (!debugMode) {
                    break;
                }
            case 1:
                args[1] = decodeString(-1931316450 - -5291, -1931316450 - -3891, (int) key);
                if (!debugMode) {
                    break;
                }
            case 2:
                args[1] = decodeString(-1931316450 - -5290, 1931316450 - (char) -31860, (int) key);
                if (!debugMode) {
                    break;
                }
            case 4:
            case 5:
                args[1] = decodeString(-1931316450 - -5293, 1931316450 - 5996, (int) key);
        }
        switch (kind) {
            default:
                args[2] = decodeString(-1931316450 - -5292, 1931316450 - 15525, (int) key);
                if (!debugMode) {
                    break;
                }
            case 1:
            case 2:
            case 4:
            case 5:
                if (!debugMode) {
                    break;
                }
            case 3:
                args[2] = decodeString(-1931316450 - -5295, 1931316450 - 29672, (int) key);
        }
        String message = String.format(format, args);
        if (stateError) {
            throw new IllegalStateException(message);
        }
        throw new IllegalArgumentException(message);
    }

    private static String decodeString(int id, int seed, int key) {
        int index = (id ^ key ^ 0x7a42) & 0xffff;
        if (DECODED_STRINGS[index] == null) {
            char[] chars = ENCODED_STRINGS[index].toCharArray();
            int shift = SUBSTITUTION[chars[0] & 0xff];
            int mixed = seed ^ key;
            int evenKey = (mixed & 0xff) - shift;
            if (evenKey < 0) {
                evenKey += 256;
            }
            int oddKey = ((mixed & 0xffff) >>> 8) - shift;
            if (oddKey < 0) {
                oddKey += 256;
            }
            for (int position = 0; position < chars.length; position++) {
                if (position % 2 == 0) {
                    chars[position] = (char) (chars[position] ^ evenKey);
                    evenKey = ((evenKey >>> 3 | evenKey << 5) ^ chars[position]) & 0xff;
                } else {
                    chars[position] = (char) (chars[position] ^ oddKey);
                    oddKey = ((oddKey >>> 3 | oddKey << 5) ^ chars[position]) & 0xff;
                }
            }
            DECODED_STRINGS[index] = new String(chars).intern();
        }
        return DECODED_STRINGS[index];
    }

    // Invokes the method and rethrows whatever the target threw.
    private static Object invokeUnwrapped(Method method, Object target, Object[] args) {
        try {
            return method.invoke(target, args);
        } catch (InvocationTargetException e) {
            throw sneakyThrow(e.getTargetException());
        } catch (IllegalAccessException e) {
            throw sneakyThrow(e);
        }
    }

    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
