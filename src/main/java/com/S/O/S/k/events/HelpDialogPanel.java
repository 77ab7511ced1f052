package com.S.O.S.k.events;

import com.plugin.ide.core.cache.ReflectionHelper;
import com.S.O.S.pluginui.DialogType;
import com.S.O.S.pluginui.Session;
import com.S.O.S.pluginui.ActiveDialog;
import com.S.O.S.pluginui.Painter;
import com.plugin.ide.core.model.ModelValue;
import com.plugin.ide.core.AgreementHooks;
import com.plugin.ide.core.ComponentView;
import com.plugin.ide.core.Config;
import com.plugin.ide.core.account.Account;
import com.search.task.FeedbackDialogs;
import com.plugin.common.model.Target;
import com.intellij.ide.BrowserUtil;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.util.Pair;
import com.intellij.util.concurrency.AppExecutorUtil;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.function.Consumer;
import java.util.function.Function;

import org.jetbrains.annotations.NotNull;

public class HelpDialogPanel extends BaseHandler implements HelpPanel {

    private static final Logger LOG;
    private final Map<Config, DialogWidget> widgets;

    private final Session s_page;

    private final Account account;

    private final Executor executor = AppExecutorUtil.getAppExecutorService();

    private static final String[] KEY_REGEX;
    private static final String[] KEY_REGEX_ARRAY;

    // Per-string start keys, indexed by the first character of the encoded string
    private static final int[] CHAR_KEYS = {
            150, 230, 3, 228, 126, 98, 71, 154, 26, 113,
            193, 28, 120, 148, 179, 107, 208, 97, 21, 151,
            41, 227, 213, 155, 146, 203, 135, 239, 112, 17,
            86, 181, 198, 232, 24, 183, 4, 165, 233, 170,
            240, 234, 129, 180, 20, 46, 168, 48, 189, 58,
            136, 225, 207, 242, 87, 35, 215, 145, 162, 29,
            209, 42, 131, 160, 125, 43, 205, 118, 99, 139,
            0, 186, 164, 61, 245, 194, 49, 115, 243, 81,
            241, 221, 40, 163, 50, 141, 123, 76, 90, 36,
            2, 122, 218, 143, 57, 33, 88, 199, 134, 229,
            121, 220, 27, 210, 1, 169, 197, 159, 238, 91,
            16, 13, 9, 152, 94, 25, 63, 39, 200, 31,
            111, 222, 69, 109, 246, 32, 174, 7, 116, 8,
            217, 188, 211, 190, 66, 82, 95, 77, 6, 10,
            254, 196, 177, 204, 130, 47, 147, 255, 252, 250,
            191, 166, 119, 206, 60, 55, 149, 80, 133, 158,
            64, 223, 144, 78, 89, 83, 172, 201, 178, 92,
            156, 161, 62, 214, 53, 157, 184, 124, 51, 176,
            93, 104, 56, 23, 54, 182, 248, 175, 247, 173,
            106, 137, 226, 65, 236, 167, 34, 108, 52, 237,
            185, 202, 44, 142, 18, 114, 110, 219, 84, 79,
            19, 244, 30, 101, 5, 132, 22, 73, 100, 138,
            74, 96, 15, 12, 59, 105, 117, 192, 153, 128,
            67, 75, 102, 103, 70, 231, 253, 216, 187, 38,
            127, 68, 45, 11, 14, 235, 251, 171, 85, 37,
            249, 72, 212, 195, 140, 224
    };

    // Decodes the encoded string table: two blocks of length-prefixed chunks
    static {
        String[] strings = new String[9];
        int count = 0;
        String data = "";
        int dataLength = "".length();
        char chunkLength = '+';
        int key = 84;
        boolean lastBlock = false;
        int position = -1;
        while (true) {
            position++;
            char[] chars = data.substring(position, position + chunkLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 124;
                        break;
                    case 1:
                        mask = 61;
                        break;
                    case 2:
                        mask = 96;
                        break;
                    case 3:
                        mask = 97;
                        break;
                    case 4:
                        mask = 126;
                        break;
                    case 5:
                        mask = 26;
                        break;
                    default:
                        mask = 10;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            strings[count++] = new String(chars).intern();
            if ((position += chunkLength) < dataLength) {
                chunkLength = data.charAt(position);
                continue;
            }
            if (lastBlock) {
                break;
            }
            data = "";
            dataLength = "".length();
            chunkLength = '\u0006';
            position = -1;
            key = 18;
            lastBlock = true;
        }
        KEY_REGEX = strings;
        KEY_REGEX_ARRAY = new String[9];
        LOG = Logger.getInstance(HelpDialogPanel.class);
    }

    HelpDialogPanel(@NotNull Account account, long key, @NotNull Session state, @NotNull Map<Config, DialogWidget> widgets) {
        super(DialogType.DIALOG);
        long widgetKey = key ^ 0x3231f4851ca7L;
        int widgetKeyHigh = (int) (widgetKey >>> 32);
        int widgetKeyMiddle = (int) (widgetKey << 32 >>> 48);
        int widgetKeyLow = (int) (widgetKey << 48 >>> 48);
        long initKey = key ^ 0x2711c6eb072cL;
        this.widgets = widgets;
        this.s_page = state;
        this.account = account;

        registerWidget(widgetKeyHigh, widgetKeyMiddle, (char) widgetKeyLow);
        initialize(initKey);
    }

    @Override
    public void showPanel(long key) {
        key ^= 0x5e2718870d24L;

        account.show((int)(key >>> 32), null, (int)(key << 32 >>> 48), (char)(int)(key << 48 >>> 48));
    }

    @Override
    public void showDialog(long key) {
        key ^= 0xec25c477746L;

        FeedbackDialogs.showFormDialog((int)(key >>> 32), (int)(key << 32 >>> 48), account, (char)(int)(key << 48 >>> 48), true, null);
    }

    @Override
    public void close() {
        account.close();
    }

    @Override
    public void browseHelp(long key) {
        try {
            Executor executor = this.executor;
            Object[] args = ReflectionHelper.pack((Runnable) () -> {
                try {
                    long urlKey = 67291001078816L;
                    long argumentKey = urlKey ^ 0x8b310477b3aL;
                    try {
                        Object[] urlArgs = ReflectionHelper.pack(argumentKey);
                        Method urlMethod = ReflectionHelper.resolve(4933885494025114560L, urlKey);
                        String url;
                        try {
                            url = (String) urlMethod.invoke(null, urlArgs);
                        } catch (InvocationTargetException e) {
                            throw e.getTargetException();
                        }
                        BrowserUtil.browse(url);
                    } catch (Exception e) {
                        LOG.error(e);
                    }
                } catch (Throwable t) {
                    throw rethrow(t);
                }
            });
            // Hands the task to the executor
            Method method = ReflectionHelper.resolve(3503913600967335877L, key);
            try {
                method.invoke(executor, args);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    private void registerWidget(int keyHigh, int keyMiddle, char keyLow) {
        try {
            final long mask = (long) keyHigh << 32 | (long) keyMiddle << 48 >>> 32 | (long) keyLow << 48 >>> 48;
            Config current = s_page.currentConfig();
            if (current == null) {
                return;
            }
            // Checks that the current configuration has a widget
            Object[] args = ReflectionHelper.pack(current);
            Method method = ReflectionHelper.resolve(-422992887864160956L, mask);
            boolean registered;
            try {
                registered = (Boolean) method.invoke(widgets, args);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            if (registered) {
                return;
            }
            throw new IllegalStateException(decryptString(1273869330 + 15750, -1273869330 - 16189, (int) mask));
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    private void initialize(long key) {
        try {
            long valueKey = key ^ 0x345792ac887L;
            long itemsKey = key ^ 0x588f1fd15340L;
            final int plane = (int) (itemsKey >>> 32);
            final int panel = (int) (itemsKey << 32 >>> 48);
            final int record = (int) (itemsKey << 48 >>> 48);
            long handlerKey = key ^ 0x6c030a359c91L;
            int handlerKeyHigh = (int) (handlerKey >>> 32);
            int handlerKeyMiddle = (int) (handlerKey << 32 >>> 48);
            int handlerKeyLow = (int) (handlerKey << 48 >>> 48);
            long listenerKey = key ^ 0x70913ce57df7L;
            long widgetKey = key ^ 0x676b9c22eafaL;
            long optionKey = key ^ 0x345792ac887L;
            long painterKey = key ^ 0x70913ce57df7L;
            long bindKey = key ^ 0x5e7173752795L;
            int[] flags = Flags.current();
            setValue(valueKey, DIALOG_TYPE, Checksum.of(account.activeDialogType()));
            setValue(valueKey, DIALOG_NAME, Checksum.of(account.activeDialogName()));
            setupItems(ACTIVE_WIDGET, CONFIG, (Function<Config, DialogWidget>) (config) -> {
                try {
                    long lookupKey = 77804177002300L;
                    long prepareKey = lookupKey ^ 0xf6b34d44930L;
                    int prepareKeyHigh = (int) (prepareKey >>> 32);
                    int prepareKeyMiddle = (int) (prepareKey << 32 >>> 48);
                    int prepareKeyLow = (int) (prepareKey << 48 >>> 48);
                    int[] lookupFlags = Flags.current();
                    Object[] args = ReflectionHelper.pack(config);
                    Method method = ReflectionHelper.resolve(1082010341080388991L, lookupKey);
                    Object found;
                    try {
                        found = method.invoke(widgets, args);
                    } catch (InvocationTargetException e) {
                        throw e.getTargetException();
                    }
                    final DialogWidget w4 = (DialogWidget) found;
                    if (lookupFlags != null && w4 instanceof ConfigurableComponent) {
                        ((ConfigurableComponent) w4).prepare(prepareKeyHigh, prepareKeyMiddle, (char) prepareKeyLow);
                    }
                    return w4;
                } catch (Throwable t) {
                    throw rethrow(t);
                }
            }, plane, panel, (char) record);
            final Config p5 = s_page.currentConfig();
            if (flags != null && p5 == null) {
                setValue(valueKey, ENABLED, Boolean.valueOf(true));
            } else {
                Object widget = p5;
                if (flags != null) {
                    Object[] args = ReflectionHelper.pack(p5);
                    Method method = ReflectionHelper.resolve(-2184449587879363628L, key);
                    try {
                        widget = method.invoke(widgets, args);
                    } catch (InvocationTargetException e) {
                        throw e.getTargetException();
                    }
                }
                final ConfigurableComponent component = (ConfigurableComponent) widget;
                component.handle(handlerKeyHigh, handlerKeyMiddle, Slot.LISTENER, Slot.TARGET, (char) handlerKeyLow, (Consumer<Pair>) (pair) -> {
                    long enabledKey = 0x6ed0f36d65b3L ^ 0x7f56f3c44ca3L;
                    int[] pairFlags = Flags.current();
                    final Listener first = (Listener) pair.first;
                    final Target second = (Target) pair.second;
                    boolean ready;
                    if (pairFlags == null) {
                        ready = first != null || second != null;
                    } else if (!first.isEnabled() && first.getHandle() != null) {
                        ready = true;
                    } else {
                        ready = second != null;
                    }
                    setValue(enabledKey, ENABLED, Boolean.valueOf(ready));
                });
                component.onChange(Slot.MODEL, listenerKey, (Consumer<ModelValue>) (value) -> {

                    setValue(0x242175c5844bL ^ 0x35a7756cad5bL, Slot.MODEL, value);
                });
                if (flags == null) {
                    setValue(valueKey, ENABLED, Boolean.valueOf(true));
                }
            }
            // Copies the registered configurations into a list
            Object[] keysArgs = ReflectionHelper.emptyArgs();
            Method keysMethod = ReflectionHelper.resolve(-2173358820525193356L, key);
            Object keys;
            try {
                keys = keysMethod.invoke(widgets, keysArgs);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            Object[] listArgs = ReflectionHelper.pack(keys);
            Method listMethod = ReflectionHelper.resolve(-2166117265303078576L, key);
            List configs;
            try {
                configs = (List) listMethod.invoke(null, listArgs);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            setValue(valueKey, CONFIGS, configs);
            Config selected = s_page.preferredConfig();
            Config checked = selected;
            if (flags != null) {
                if (checked == null) {
                    selected = p5;
                }
                checked = selected;
            }
            // Falls back to the first configuration when none is selected
            if (checked == null) {
                if (flags == null) {
                    Object candidate = configs;
                    selected = (Config) candidate;
                } else {
                    Object[] emptyArgs = ReflectionHelper.emptyArgs();
                    Method isEmptyMethod = ReflectionHelper.resolve(-2173410652168132746L, key);
                    boolean empty;
                    try {
                        empty = (Boolean) isEmptyMethod.invoke(configs, emptyArgs);
                    } catch (InvocationTargetException e) {
                        throw e.getTargetException();
                    }
                    if (!empty) {
                        Object[] indexArgs = ReflectionHelper.pack(0);
                        Method getMethod = ReflectionHelper.resolve(-2178961556466993242L, key);
                        Object candidate;
                        try {
                            candidate = getMethod.invoke(configs, indexArgs);
                        } catch (InvocationTargetException e) {
                            throw e.getTargetException();
                        }
                        selected = (Config) candidate;
                    }
                }
            }
            setValue(valueKey, CONFIG, selected);
            final ActiveDialog p6 = s_page.activeDialog();
            final DialogWidget activeWidget = (DialogWidget) getValue(widgetKey, ACTIVE_WIDGET);
            if (flags == null) {
                return;
            }
            if (activeWidget instanceof ConfigurableComponent) {
                ((ConfigurableComponent) activeWidget).setValue(optionKey, ConfigurableComponent.ACTIVE_DIALOG, p6);
            }
            onChange(Slot.PAINTER, painterKey, (Consumer<Painter>) (painter) -> {
                try {
                    long valuesKey = 17697451295442L;
                    long paintKey = valuesKey ^ 0x21899a207e07L;
                    painter.paint((int) (paintKey >>> 32), Painter.MODE, () -> DialogType.DIALOG, (int) (paintKey << 32 >>> 48),
                            (char) (int) (paintKey << 48 >>> 48));
                    Object[] args = ReflectionHelper.emptyArgs();
                    Method method = ReflectionHelper.resolve(4819157494032260285L, valuesKey);
                    Collection values;
                    try {
                        values = (Collection) method.invoke(widgets, args);
                    } catch (InvocationTargetException e) {
                        throw e.getTargetException();
                    }
                    values.forEach((Consumer<DialogWidget>) (w6) -> w6.setValue(0x4b7f81a576ecL ^ 0x5af9810c5ffcL, Slot.PAINTER, painter));
                } catch (Throwable t) {
                    throw rethrow(t);
                }
            });
            Binder.bind(bindKey, this, account);
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    @Override
    public void openInBrowser(long key) {
        key ^= 0x20e615ae2567L;
        int[] flags = Flags.current();
        final ComponentView m_binding = AgreementHooks.getInstance().getView();
        final Config h = (Config) getValue(key, CONFIG);
        boolean current = isCurrent(h);
        if (flags != null) {
            current = !current;
        }
        BrowserUtil.browse(m_binding.buildUrl(h, current));
    }

    private boolean isCurrent(@NotNull Config beanNode) {
        return beanNode.equals(s_page.currentConfig());
    }

    private static String decryptString(int flag_scope, int cache_scope, int val_to_update) {
        int getItem1_method = (flag_scope ^ val_to_update ^ 0xb84) & 0xFFFF;
        if (KEY_REGEX_ARRAY[getItem1_method] == null) {
            char[] s0 = KEY_REGEX[getItem1_method].toCharArray();
            int startKey = CHAR_KEYS[s0[0] & 0xFF];
            int getItem = (cache_scope ^ val_to_update) & 0xFF;
            int trigger_fetchItems = getItem - startKey;
            if (trigger_fetchItems < 0) {
                trigger_fetchItems += 256;
            }
            int getItem0 = (((cache_scope ^ val_to_update) & 0xFFFF) >>> 8);
            getItem0 = getItem0 - startKey;
            if (getItem0 < 0) {
                getItem0 += 256;
            }
            // Even and odd positions use separate rolling keys
            for (int s_char = 0; s_char < s0.length; s_char++) {
                int s_char_method = s_char % 2;
                if (s_char_method == 0) {
                    s0[s_char] ^= trigger_fetchItems;
                    trigger_fetchItems = ((trigger_fetchItems >>> 3) | (trigger_fetchItems << 5)) ^ s0[s_char];
                    trigger_fetchItems &= 0xFF;
                } else {
                    s0[s_char] ^= getItem0;
                    getItem0 = ((getItem0 >>> 3) | (getItem0 << 5)) ^ s0[s_char];
                    getItem0 &= 0xFF;
                }
            }
            KEY_REGEX_ARRAY[getItem1_method] = (new String(s0)).intern();
        }
        return KEY_REGEX_ARRAY[getItem1_method];
    }

    // Rethrows any throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
