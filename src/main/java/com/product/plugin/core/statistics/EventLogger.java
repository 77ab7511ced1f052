/*
 * Builds telemetry event lists and hands them to IntelliJ's feature-usage event ids once the
 * application is ready. Each log method starts from createEvent, which adds the session id and the
 * milliseconds since construction, then adds its own keyed fields, builds the list and passes it
 * to logEventList. The log methods XOR a caller-supplied long with constants to get the values
 * passed to each add call and to runWhenAppReady. Some of them first pack two ints and a char into
 * that long. The logger holds at most one EventSession and one EventRecorder: start and init
 * methods replace them, and close methods clear them.
 */
package com.product.plugin.core.statistics;

import com.product.plugin.core.cache.ReflectionHelper;
import com.S.O.S.pluginui.NotificationUtil;
import com.intellij.internal.statistic.eventLog.events.FusInputEvent;
import com.intellij.internal.statistic.eventLog.events.VarargEventId;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class EventLogger {
    /**
     * Shared by every instance because it is static. Its value reaches sessionId only through a
     * method that ReflectionHelper looks up and that is invoked on this counter, so
     * ReflectionHelper decides which operation runs.
     */
    private static final AtomicInteger sequence = new AtomicInteger(0);
    /**
     * Set once in the constructor. createEvent subtracts it from the current time to get the
     * elapsed-time field.
     */
    private final long startTime;
    protected final int sessionId;
    /**
     * Volatile so that another thread sees at once when startSession replaces the session or
     * closeSession clears it. Callers test it for null before each use.
     */
    protected volatile EventSession session;

    /**
     * Volatile for the same reason as session. It stays null until initRecorder runs, and the
     * recorder methods do nothing while it is null.
     */
    protected volatile EventRecorder recorder;

    // The session id is read from the shared counter through a reflective call.
    EventLogger() {
        try {
            long key = 38615747884813L;
            startTime = System.currentTimeMillis();
            AtomicInteger counter = sequence;
            Object[] arguments = ReflectionHelper.arguments();
            Method method = ReflectionHelper.findMethod(8614155365766595178L, key);
            int value;
            try {
                // The result is unboxed to int. A null result would throw NullPointerException,
                // which the outer catch rethrows unchanged.
                value = (Integer) method.invoke(counter, arguments);
            } catch (InvocationTargetException e) {
                // Unwraps the reflective wrapper so the constructor's caller sees the exception
                // the invoked method actually threw.
                throw e.getTargetException();
            }
            sessionId = value;
        } catch (Throwable undeclared) {
            // sneakyThrow never returns. This throw statement tells the compiler that the catch
            // block ends abruptly, so the final fields count as definitely assigned.
            throw sneakyThrow(undeclared);
        }
    }

    protected void logEventList(VarargEventId eventId, List events,long s) {
        // Logging is deferred into a lambda that captures eventId and the list. The event is
        // recorded when runWhenAppReady runs the lambda, not when this method returns.
        NotificationUtil.runWhenAppReady(s ^ 0x460749fa5704L, () -> eventId.log(events));
    }

    @NotNull
    protected EventBuilder createEvent(long k) {
        // One derived value is passed to both add calls, so both fields receive the same key.
        long k4 = k ^ 0x1f13b791af90L;
        return new EventBuilder()
                .add(EventKey.SESSION_ID, sessionId,k4)
                .add(EventKey.ELAPSED_TIME, System.currentTimeMillis() - startTime,k4);
    }

    public void finish() {
        // Calls a static shutdown and touches no instance state. Any open session or recorder is
        // left as it is.
        EventLogger2.shutdown();
    }

    public void logFlags4(boolean e1,long s, boolean e2, boolean e3) {
        long s9 = s ^ 0xa060318c05bL, s5=s ^ 0x1515b4896fcbL, s8=s ^ 0x46d27706c364L;
        logEventList(EventKey.FLAGS_LOGGED, createEvent(s9)
                .add(EventKey.FLAG, e1, s5)
                .add(EventKey.SECOND_FLAG, e2, s5)
                .add(EventKey.THIRD_FLAG, e3, s5).build(), s8);
    }

    public void logFlags3(boolean b1,long key, boolean b2) {
        long k1 = key ^ 0x225cee3bb62bL;
        long k6 = key ^ 0x3d4f59aa19bbL;
        long k3 = key ^ 0x6e889a25b514L;
        logEventList(EventKey.FLAG_PAIR_LOGGED, createEvent(k1)
                .add(EventKey.FIRST_OPTION, b1, k6)
                .add(EventKey.SECOND_OPTION, b2, k6).build(), k3);
    }

    public void logSimple(long key) {
        logEventList(EventKey.SIMPLE_LOGGED, createEvent(key ^ 0x36b6ecbcffc8L).build(), key ^ 0x7a6298a2fcf7L);
    }

    public void logPosition(int x, int y, char key) {
        // key packed from the two ints and the char
        long k = (long) x << 32 | (long) y << 48 >>> 32 | (long) key << 48 >>> 48;
        logEventList(EventKey.POSITION_LOGGED, createEvent(k ^ 0x3fa3d4cec11aL).build(), k ^ 0x7377a0d0c225L);
    }

    public void logTwoFlags(long key,boolean t1,boolean t2) {
        long k3 = key ^ 0x49baf43ecadaL;
        long k1 = key ^ 0x56a943af654aL;
        logEventList(EventKey.SWITCHES_LOGGED, createEvent(k3) .add(EventKey.FIRST_SWITCH, t1, k1)
                .add(EventKey.SECOND_SWITCH, t2, k1) .build(), key ^ 0x56e8020c9e5L);
    }

    public void logFlag(long key,boolean flag) {
        long k1 = key ^ 0x7c5b1282da0L;
        long k3 =key ^ 0x18d606b98230L;
        long k4 = key ^ 0x4b11c5362e9fL;
        logEventList(EventKey.FLAG_LOGGED, createEvent(k1).add(EventKey.FLAG, flag, k3).build(), k4);
    }

    public void logAction(@NotNull EventGroup g, @Nullable EventAction a,long key) {
        long k1 = key ^ 0x49bfdb40e262L;
        long k3 = key ^ 0x56ac6cd14df2L;
        long k4 = key ^ 0x56baf5ee15dL;
        logEventList(EventKey.ACTION_LOGGED, createEvent(k1).add(EventKey.GROUP, g, k3) .add(EventKey.ACTION, a, k3)
                .build(), k4);
    }

    public void logTarget(@NotNull long key,@NotNull EventGroup g) {
        long k1 = key ^ 0x502c8b3a1f4L,  k3 = key ^ 0x1a117f220e64L,  k4 = key ^ 0x49d6bcada2cbL;
        logEventList(EventKey.TARGET_LOGGED, createEvent(k1)
                .add(EventKey.GROUP, g,k3).build(), k4);
    }

    public void logPlacement(@NotNull EventGroup g, @Nullable int x, int y, @Nullable EventAction a,char key) {
        // Same packing as logPosition, with k2 as the base for the three derived values.
        long k2 = (long) x << 32 | (long) y << 48 >>> 32 | (long) key << 48 >>> 48;
        long k1 = k2 ^ 0x6b1eca8aedbeL;
        long k3 = k2 ^ 0x740d7d1b422eL;
        long k4 = k2 ^ 0x27cabe94ee81L;
        logEventList(EventKey.PLACEMENT_LOGGED, createEvent(k1)
                .add(EventKey.GROUP, g,k3).add(EventKey.ACTION, a,k3).build(), k4);
    }

    public void logInput(@Nullable FusInputEvent e,@Nullable int x, @Nullable @NotNull EventAction a, int y,@NotNull EventGroup g,char key) {
        // Same packing. The parameters arrive in a different order from the order the fields are
        // added in.
        long k2 = (long) x << 32 | (long) y << 48 >>> 32 | (long) key << 48 >>> 48;
        long k1 = k2 ^ 0x569d4b73b4a2L;
        long k3 = k2 ^ 0x498efce21b32L;
        long s = k2 ^ 0x1a493f6db79dL;
        logEventList(EventKey.INPUT_LOGGED, createEvent(k1)
                .add(EventKey.INPUT_EVENT, e,k3).add(EventKey.ACTION, a, k3).add(EventKey.GROUP, g,k3).build(), s);
    }

    public void endSession() {
// Does nothing when there is no session. Unlike closeSession, it leaves the field set.
if(null!=session){session.end();}
    }

    public void startSession(@NotNull EventGroup g, @NotNull EventAction a, @Nullable String t, @Nullable long k, @Nullable FusInputEvent e) {
        long key = k ^ 0x7a6df3412d33L, k4 = k ^ 0x657e44d082a3L, k2 = k ^ 0x36b9875f2e0cL;
        // The session is replaced before the start event is built. A previous session is dropped
        // without end or close being called on it.
        session = new EventSession(this, g, a, t, e);
        List events = createEvent(key).add(EventKey.ACTION, a,k4).add(EventKey.TEXT, t,k4)
                .add(EventKey.INPUT_EVENT, e,k4).add(EventKey.GROUP, g,k4).build();
        logEventList(EventKey.SESSION_STARTED, events, k2);
    }

    public void closeSession(long key, boolean b) {
        // The parameter is overwritten, so session.close receives the derived value, not the
        // caller's.
        key = key ^ 0x2f703c2f2a56L;
if(null != session){
session.close(key, b);
}
// Cleared even when it was already null. After this, endSession does nothing until startSession
// runs again.
session = null;
    }

    public void stopRecorder() {
if(null!=recorder){recorder.stop();}
    }

    public void setRecorderEnabled(boolean b) {
if(null != recorder){ recorder.setEnabled(b);}
    }

    public void flushRecorder() {
if(null != recorder){recorder.flush();}
    }

    public void initRecorder() {
	// Replaces any existing recorder without stopping or closing it first.
	recorder = new EventRecorder(this);
    }

    public void closeRecorder(int x,int y, char key,boolean b) {
        // Packs the same way as logPosition, but the XOR is applied to the packed value as a
        // whole.
        long k = ((long) x << 32 | (long) y << 48 >>> 32 | (long) key << 48 >>> 48) ^ 0x427eba85c122L;
        if(null != recorder){
            recorder.close(k,b);
        }
        // Cleared in every case, so stopRecorder, setRecorderEnabled and flushRecorder do nothing
        // until initRecorder runs again.
        recorder = null;
    }

    public void logRecord(boolean b,@NotNull EventGroup g, @NotNull EventRequest r, @Nullable Checksum c,long k) {
        // k2 keys all four added fields. k1 goes to createEvent and k3 goes to the deferred
        // logging call.
        long k1 = k ^ 0x198baeb75b5aL,  k2 = k ^ 0x6981926f4caL,  k3 = k ^ 0x555fdaa95865L;
        logEventList(EventKey.RECORD_LOGGED, createEvent(k1)
                .add(EventKey.FLAG, b,k2)
                .add(EventKey.GROUP, g,k2)
                .add(EventKey.REQUEST, r,k2)
                .add(EventKey.CHECKSUM, c,k2)
                .build(), k3);
    }

    public void logGroupFlag(long key,@NotNull boolean f,@NotNull EventGroup g) {
        long k =0x3cff3e21dbb5L ^ key,  k3 = 0x23ec89b07425L ^ key,  k5 = 0x702b4a3fd88aL ^ key;
        logEventList(EventKey.GROUP_FLAG_LOGGED, createEvent(k)
                .add(EventKey.FLAG, f,k3)
                .add(EventKey.GROUP, g, k3).build(),
                k5);
    }

    public void logRequest(boolean b, EventRequest r, long k) {
        long k1 = k ^ 0x2b1b6f318ee2L,k6 = k ^ 0x3408d8a02172L,k3=k ^ 0x67cf1b2f8dddL;
        EventBuilder builder = createEvent(k1)
                .add(EventKey.FLAG, b, k6)
                .add(EventKey.REQUEST, r, k6);
        logEventList(EventKey.REQUEST_LOGGED, builder.build(), k3);
    }

    public void logResult(boolean b, long k, @Nullable EventRequest r, @Nullable EventAction a) {
        long k1=k^0x4c8b562665a0L, k4 = k^0x5398e1b7ca30L, k2= k^0x5f2238669fL;
        // The request and the action may be null, and they are passed to add as given.
        EventBuilder builder = createEvent(k1).add(EventKey.FLAG, b, k4).add(EventKey.REQUEST, r,k4).add(EventKey.ACTION, a, k4);
        logEventList(EventKey.RESULT_LOGGED, builder.build(), k2);
    }

    public void logCompletion(long key) {
        long k1 = key ^0x5f5dd8c2b851L ,k6 = key ^0x1389acdcbb6eL;
        logEventList(EventKey.COMPLETION_LOGGED, createEvent(k1).build(), k6);
    }

    public void logUpdate(long key) {
        long k1 = key ^0x2cae80955cc1L ,k6 = key ^0x607af48b5ffeL;
        logEventList(EventKey.UPDATE_LOGGED, createEvent(k1).build(), k6);
    }

    public void logCancel(long key) {
        long k1 = key ^0x617164a60948L, k2 = key ^ 0x2da510b80a77L;
        logEventList(EventKey.CANCEL_LOGGED, createEvent(k1).build(), k2);
    }

    public void logStatus(int x, EventStatus a, int y, char key) {
        long k9 = (long) x << 32 | (long) y << 48 >>> 32 | (long) key << 48 >>> 48;
        long k1=k9^0x69e9835b7088L;
        long k12=k9^0x76fa34cadf18L;
        long k2=k9^0x253df74573b7L;
        // Only the status field is added on top of the session id and elapsed time from
        // createEvent.
        EventBuilder builder = createEvent(k1).add(EventKey.STATUS, a, k12);
        logEventList(EventKey.STATUS_LOGGED, builder.build(), k2);
    }

    public void logStop(@Nullable EventAction a,long k) {
        long k1=0x37c2ea8c6297L^k,k4=0x28d15d1dcd07L^k,k9=0x7b169e9261a8L^k;
        // The action may be null, and it is handed to add without a check.
        EventBuilder builder = createEvent(k1).add(EventKey.ACTION, a, k4);
        logEventList(EventKey.STOP_LOGGED, builder.build(), k9);
    }

    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Type erasure makes the cast unchecked, so the Throwable is thrown as it is. The
        // RuntimeException return type lets callers write throw sneakyThrow(...) so the compiler
        // treats their block as ending abruptly.
        throw (T) thrown;
    }
}
