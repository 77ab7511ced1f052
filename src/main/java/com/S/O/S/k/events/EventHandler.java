/*
 * Keeps a handler's UI state in keyed slots of the base class: a message built from a default and
 * an override, an account loaded from the configuration, a pending result with its release action,
 * a display name and a checksum. The constructor seeds these slots and wires bindings and
 * observers among them. fetch runs a three-step reflective chain over the session's items to get a
 * result, and release moves the pending result into the account slot. Most base calls take a key
 * made by XOR from a long, and some pass it split into an int, an int and a char.
 */
package com.S.O.S.k.events;

import com.account.app.core.Config;
import com.account.app.core.Item;
import com.account.app.core.cache.ReflectionHelper;
import com.product.plugin.core.statistics.Checksum;
import com.S.O.S.pluginui.DialogType;
import com.S.O.S.pluginui.Session;
import com.account.license.model.Result;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.function.BiFunction;
import java.util.function.Consumer;
import java.util.function.Function;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class EventHandler extends BaseHandler {
    protected final Session context;
    /**
     * True while an override message is present; the message observer uses it to choose which
     * source slot to reset.
     */
    private boolean paused;

    protected EventHandler(@NotNull long key, @NotNull Config config, @NotNull Session context,
                           @NotNull DialogType parentType) {
        super(parentType);
        // Per-call keys handed on to the base class methods
        long messageKey = key ^ 0x7e6acc8d411cL;
        long valueKey = key ^ 0x5c57519eae83L;
        long combineKey = key ^ 0x107421832670L;
        long observeKey = key ^ 0x2f8314511bf3L;
        long bindKey = key ^ 0x79d37653544L;
        // The key is split into its high 32 bits, bits 16 to 31 and its low 16 bits; invoke and
        // matches rebuild a long from such parts with the same shifts.
        int bindHigh = (int) (bindKey >>> 32);
        int bindMid = (int) (bindKey << 32 >>> 48);
        int bindLow = (int) (bindKey << 48 >>> 48);

        this.context = context;

        setMessage(messageKey, Slot.OVERRIDE_MESSAGE, null);
        setMessage(messageKey, Slot.DEFAULT_MESSAGE, null);
        setValue(valueKey, Slot.AUXILIARY, (Object) null);
        // The override wins: a non-null override becomes the message and sets paused, otherwise
        // the default is used and paused is cleared.
        combine(combineKey, Slot.MESSAGE, Slot.DEFAULT_MESSAGE, Slot.OVERRIDE_MESSAGE,
                (BiFunction<Message, Message, Message>) (previous, added) -> {
                    if (added != null) {
                        paused = true;
                        return added;
                    }
                    paused = false;
                    return previous;
                });
        observe(Slot.MESSAGE, observeKey, (Consumer<Message>) msg -> {
            long resetKey = 0x4f66f1ddc847L ^ 0x7cdd6c670ec8L;
            if (msg != null) {
                return;
            }
            // When the combined message becomes null, only the slot currently in use is reset: the
            // override slot if paused, otherwise the default slot.
            setMessage(resetKey, paused ? Slot.OVERRIDE_MESSAGE : Slot.DEFAULT_MESSAGE, null);
        });
        bind(Slot.ACCOUNT, Slot.CONFIG, (Function<Config, Account>) this::fetch, bindHigh, bindMid, (char) bindLow);
        setValue(valueKey, Slot.PENDING_RESULT, (Object) null);
        observe(Slot.ACCOUNT, observeKey, (Consumer<Account>) account -> {
            long clearKey = 0x23a154d9a0aaL ^ 0x3227547089baL;
            if (account.isLoading()) {
                return;
            }
            // A pending result is dropped once the account has finished loading with a value; a
            // null value leaves it in place.
            if (account.getValue() != null) {
                setValue(clearKey, Slot.PENDING_RESULT, (Object) null);
            }
        });
        // The release action exists only while a pending result is set, and is null otherwise.
        bind(Slot.RELEASE_ACTION, Slot.PENDING_RESULT, (Function<Result, Runnable>) result ->
                result != null ? () -> release(0x7e409aaf6fbbL ^ 0x4531cb703fdfL) : null,
                bindHigh, bindMid, (char) bindLow);
        setValue(valueKey, Slot.CONFIG, config);
        bind(Slot.NAME, Slot.CONFIG, (Function<Config, String>) c -> lookupName(c, context),
                bindHigh, bindMid, (char) bindLow);
    }

    protected final Account<Result> fetch(@NotNull Config config) {
        long key = 0x59232077d85dL ^ 0x157162a09dcL;
        int keyHigh = (int) (key >>> 32);
        int keyMid = (int) (key << 32 >>> 48);
        int keyLow = (int) (key << 48 >>> 48);

        Result result = invoke(keyHigh, keyMid, config, context, (char) keyLow);
        return Wrapper.of(result);
    }

    @Nullable
    public static Result invoke(@NotNull int i, @NotNull int i1, @NotNull Config config, @NotNull Session session,
                                char c) {
        try {
            // Rebuilds the key from its parts: for i=1, i1=2, c=3 it is 0x100020003.
            long key = (long) i << 32 | (long) i1 << 48 >>> 32 | (long) c << 48 >>> 48;

            Object stageOne;
            Method methodOne;
            Object stageTwo;
            Method methodTwo;
            Object stageThree;
            Method methodThree;

            // Each stage looks up its method by key and calls it on the previous stage's result
            Object[] argsOne = ReflectionHelper.wrapArgs(session.getItems(config));
            methodOne = ReflectionHelper.findMethod(-3325433361528993542L, key);
            try {
                stageOne = methodOne.invoke((Object) null, argsOne);
            } catch (InvocationTargetException ite) {
                // Unwrapping means callers see the exception the reflected method threw, not the
                // reflection wrapper around it.
                throw ite.getTargetException();
            }
            Object[] argsTwo = ReflectionHelper.wrapArgs((Function<Item, Result>) item -> item.getResult());
            methodTwo = ReflectionHelper.findMethod(-3325828356181220825L, key);
            try {
                stageTwo = methodTwo.invoke(stageOne, argsTwo);
            } catch (InvocationTargetException ite) {
                throw ite.getTargetException();
            }
            Object[] argsThree = ReflectionHelper.wrapArgs(null);
            methodThree = ReflectionHelper.findMethod(-3322473021134803951L, key);
            try {
                stageThree = methodThree.invoke(stageTwo, argsThree);
            } catch (InvocationTargetException ite) {
                throw ite.getTargetException();
            }
            return (Result) stageThree;
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    protected static String lookupName(Config config, @NotNull Session session) {
        return session.getName(config);
    }

    private void release(long key) {
        long getKey = key ^ 0x4ed9b47e5b09L;
        long setKey = key ^ 0x2af751767974L;
        // The pending result is read and copied into the account slot before the pending slot is
        // cleared, so the order of these two calls matters.
        setValue(setKey, Slot.ACCOUNT, Wrapper.of((Result) getValue(getKey, Slot.PENDING_RESULT)));
        setValue(setKey, Slot.PENDING_RESULT, (Object) null);
    }

    boolean matches(int i, int i1, char c) {
        return ((Config) getValue(((long) i << 32 | (long) i1 << 48 >>> 32 | (long) c << 48 >>> 48) ^ 0x458878da1d59L,
                Slot.CONFIG)).equals(context.getConfig());
    }

    void apply(@NotNull Checksum checksum, long key) {
        long matchKey = key ^ 0x1421074ef040L;
        int matchHigh = (int) (matchKey >>> 32);
        int matchMid = (int) (matchKey << 32 >>> 48);
        int matchLow = (int) (matchKey << 48 >>> 48);
        long setKey = key ^ 0x35879a9ccf64L;

        // The checksum is stored only when the configuration held by this handler equals the
        // session's current one.
        if (matches(matchHigh, matchMid, (char) matchLow)) {
            setValue(setKey, Slot.CHECKSUM, checksum);
        }
    }

    /**
     * Throws any throwable, checked or not, without declaring it; the RuntimeException return type
     * only lets callers write throw rethrow(t), and the method never returns.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
        throw (T) t;
    }

}
