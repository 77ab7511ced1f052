/*
 * Runs the plugin's license actions: free activation, trial start, key entry and refresh,
 * restoring a saved entry, listing products, subscribing and status checks. The constructor picks
 * the license providers out of the DialogContext once, by type. Each public method first checks
 * that its provider was found; if it wasn't, the method logs and returns an already failed future.
 * Otherwise it hands the work to runAsync on the shared application pool. Most actions end in
 * resolveLicense, which installs the provider in the registry under the settings and reads the
 * registry's item result back. So the registry's current provider is state shared by every action,
 * and the one that ran last wins.
 */
package com.S.O.S.pluginui;

import com.product.ide.core.CancelException;
import com.product.ide.core.Config;
import com.product.ide.core.Item;
import com.product.ide.core.LicenseException;
import com.product.ide.core.LicenseItem;
import com.product.ide.core.PluginServices;
import com.product.ide.core.ServiceException;
import com.product.ide.core.Strings2;
import com.search.task.Account;
import com.search.task.LoginState;
import com.S.O.S.cache.AssetEntry;
import com.S.O.S.cache.BundledPluginInfo;
import com.S.O.S.cache.Checker;
import com.S.O.S.cache.EqualsVisitor;
import com.S.O.S.cache.LicenseInfo;
import com.S.O.S.cache.LicenseMode;
import com.S.O.S.cache.LicenseRequest;
import com.S.O.S.cache.PrefsUpdateCache;
import com.product.ide.core.cache.Session;
import com.S.O.S.cache.StatusCallback;
import com.S.O.S.cache.TicketClient;
import com.product.shared.license.Result;
import com.intellij.ide.BrowserUtil;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.util.ThrowableComputable;
import com.intellij.util.concurrency.AppExecutorUtil;
import com.intellij.util.containers.ContainerUtil;

import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Public methods return futures that never complete on the calling thread. They complete on an
 * application pool thread, or fail right away when the needed provider is missing. The failure
 * cause then is a PlaceholderResult, which must be a Throwable because it is passed to
 * failedFuture.
 */
public class LicenseController {
    private static final Logger LOG = Logger.getInstance(LicenseController.class);

    /**
     * Taken from AppExecutorUtil, so the pool belongs to the application and is never shut down
     * here. The nested verification in activateKey runs on this same pool, so the outer task holds
     * one thread while it waits for the inner one.
     */
    @NotNull
    private final ExecutorService executor;
    /**
     * Used in three ways: it supplies the user for every LicenseRequest, its login state gates
     * activateFree, and runAsync resets it whenever a task ends in CancelException.
     */
    @NotNull
    private final Account            account ;
    /**
     * Both the source of the providers, read once in the constructor, and the place results come
     * from. resolveLicense writes a provider into it and reads the matching item back.
     */
    @NotNull
    private final DialogContext      registry;
    /**
     * The key under which resolveLicense installs providers in the registry. Its id is also passed
     * to the URL builder in openLicensePage.
     */
    @NotNull
    private final Config settings ;

    /**
     * Null when no provider of this type was offered. In that case activateFree, startTrial,
     * restoreSettings and loadProducts all fail without doing any work.
     */
    @Nullable
    private final PrefsUpdateCache activator;
    /**
     * Needed by refreshKey and activateKey. Both fail at once when this is null.
     */
    @Nullable
    private final Session              session;
    /**
     * Only subscribe uses this client. Depending on the error, it may be cleaned up after a failed
     * subscription.
     */
    @Nullable
    private final TicketClient    subscription;
    /**
     * Only fetchStatus reads this, passing it straight to resolveLicense.
     */
    @Nullable
    private final Checker               checker;

    /**
     * ContainerUtil.find returns the first element that matches, or null. So each field holds the
     * first provider of its type, and one object that implements several of these types fills
     * several fields.
     */
    public LicenseController(@NotNull Account       account,
                             @NotNull DialogContext registry,
                             @NotNull Config   settings)

    {
        this.executor = AppExecutorUtil.getAppExecutorService();

        this.account  = account;
        this.registry = registry;
        this.settings    = settings;

        // Read only once. Providers the registry offers later for the same settings never reach
        // these final fields.
        Collection selectedComponents = registry.getProviders(settings);

        // The cast cannot fail, because the predicate only accepts instances of the target type. A
        // null result stays null.
        session      = (Session)              ContainerUtil.find(selectedComponents, item -> item instanceof Session             );
        activator    = (PrefsUpdateCache)     ContainerUtil.find(selectedComponents, item -> item instanceof PrefsUpdateCache   );
        subscription = (TicketClient)   ContainerUtil.find(selectedComponents, item -> item instanceof TicketClient);
        checker      = (Checker)              ContainerUtil.find(selectedComponents, item -> item instanceof Checker             );
    }

    /**
     * Checks three things in order: the activator is present, the user names contain one expected
     * entry, and the user is logged in. Only then does it queue a FREE request. The key is used
     * only in its low 32 bits, cast to int, to pick the messages for these failures.
     */
    public CompletableFuture<Result> activateFree(List userNames, long key)
    {
        if (activator == null)
        {
            // The missing provider is both logged as an error and reported through the returned
            // future, so a caller that ignores the log still sees the failure.
            LOG.error(new IllegalStateException(decryptString(-1266398340 - 31310, -1266398340 - 22450, (int) key)));
            return CompletableFuture.failedFuture(new PlaceholderResult());
        }

        // The check uses List.contains, so it goes by equals. A list without that entry fails
        // before any request is built or queued.
        if (!userNames.contains(decryptString(-1266398340 - 31309, -1266398340 + -(char) -26942, (int) key)))
        {
            // Strings2.format gets an empty argument array, so the message is used as it stands.
            return CompletableFuture.failedFuture(new IllegalStateException(Strings2.format(
                    decryptString(-1266398340 - 31312, -1266398340 + -(char) -14272, (int) key), new Object[0])));
        }

        // Only LOGGED_IN passes. Every other login state fails here, before account.getUser() is
        // read.
        if (account.getLoginState() != LoginState.LOGGED_IN)
        {
            return CompletableFuture.failedFuture(new IllegalStateException(Strings2.format(
                    decryptString(-1266398340 - 31311, 1266398340 + (char) -25558, (int) key), new Object[0])));
        }

        // The request carries the names list as the caller passed it. Nothing here copies or
        // filters it.
        LicenseRequest req = new LicenseRequest(account.getUser(), LicenseMode.FREE, userNames);

        // Loading and resolving run in one task. This way the registry gets the activator only
        // after it has loaded the request.
        return runAsync(() ->
                        {
                            activator.load(req);

                            // Null when the registry holds no item for the settings once the
                            // activator is installed.
                            return resolveLicense(activator);
                        }
        );
    }

    /**
     * Only the low 32 bits of the built key reach decryptString: keyMiddle's low 16 bits shifted
     * up by 16, then keyLow. For example, keyHigh 1, keyMiddle 0x2, keyLow 0x3 give
     * 0x0000000100020003, and the int passed on is 0x00020003. Bits of keyMiddle above bit 15 are
     * dropped by the shift left of 48.
     */
    public CompletableFuture<Result> refreshKey(int keyHigh, int keyMiddle, char keyLow)
    {
        // the three parts together form the 64-bit key
        long key = (long) keyHigh << 32 | (long) keyMiddle << 48 >>> 32 | (long) keyLow << 48 >>> 48;

        if (session == null)
        {
            LOG.error(new IllegalStateException(decryptString(798085230 - (char) -6351, 797954160 + (char) -3630, (int) key)));
            return CompletableFuture.failedFuture(new PlaceholderResult());
        }

        return runAsync( () ->
        {
            // Sets the session key to the value it already holds. No new key enters here, and the
            // result is then resolved from that key.
            session.setKey(session.getKey());

            Result result = resolveLicense(session);

            // Called after the result is taken. It may open a browser page, but it doesn't change
            // the value returned.
            openLicensePage(session);

            return result;
        });
    }

    /**
     * Acts only when the target is not null, its result is a LicenseInfo, and that status, visited
     * with an EqualsVisitor, yields TRUE. Boolean.TRUE.equals treats a null visitor answer as
     * false. Any other case does nothing.
     */
    private void openLicensePage(Session target)
    {
        Optional.ofNullable(target)
                .map(source -> source.getResult())
                .filter(result -> result instanceof LicenseInfo
                        && Boolean.TRUE.equals(((LicenseInfo) result).getStatus().accept(new EqualsVisitor())))
                .ifPresent(result ->
                {
                    long urlKey = 0x29fb84b23283L ^ 0x25ed7640d74eL;

                    // The numeric product code is sent to the URL builder as a decimal string.
                    String productCode = Integer.toString(target.getProduct().getCode());

                    String settingsId = settings.getId();

                    // The last argument to buildUrl is null. Building the URL has no other input
                    // than the settings id, the product code and the computed value above.
                    String url = PluginServices.getInstance().getComponents().getUrlProvider()
                            .buildUrl(settingsId, productCode, urlKey, null);

                    // A null URL means no page is opened. The method returns quietly.
                    if (url == null) return;

                    // This runs on the pool thread that is running refreshKey's task, not on the
                    // caller's thread.
                    BrowserUtil.browse(url);
                });
    }

    /**
     * Unlike activateFree, it checks neither the names list nor the login state. The request is
     * built from account.getUser() whatever the login state is, in TRIAL mode.
     */
    public CompletableFuture<Result> startTrial(List userNames, long key)
    {
        if (activator == null)
        {
            LOG.error(new IllegalStateException(decryptString(-755225340 - -(char) -9274, -755225340 - -(char) -2383, (int) key)));
            return CompletableFuture.failedFuture(new PlaceholderResult());
        }

        LicenseRequest request = new LicenseRequest(account.getUser(), LicenseMode.TRIAL, userNames);


        return runAsync( () ->
        {
             activator.load(request);

             return resolveLicense(activator);
        });
    }

    /**
     * Puts the given entry back into the activator and then resolves it. The result is cast to
     * AssetEntry inside the task. A mismatching type therefore throws ClassCastException, which
     * runAsync turns into a failed future, while a null result passes as null.
     */
    public CompletableFuture<AssetEntry> restoreSettings(long key, @NotNull AssetEntry restoredLicense)
    {
        if (activator == null)
        {
            LOG.error(new IllegalStateException(decryptString(476308380 - 23808, 476308380 - 13753, (int) key)));
            return CompletableFuture.failedFuture(new PlaceholderResult());
        }

        return runAsync( () ->
        {
            activator.restore(restoredLicense);

            return (AssetEntry) resolveLicense(activator);
        });
    }

    /**
     * The key is built from keyHigh, keyMiddle and keyLow just as in refreshKey; code, which sits
     * between them in the parameter list, plays no part in it. The code is the license key that
     * gets stored.
     */
    public CompletableFuture<Result> activateKey(int keyHigh, int keyMiddle, @NotNull String code, char keyLow)
    {
        // the three parts together form the 64-bit key
        long key = (long) keyHigh << 32 | (long) keyMiddle << 48 >>> 32 | (long) keyLow << 48 >>> 48;

        if (session == null)
        {
            LOG.error(new IllegalStateException(decryptString(-971490840 - -29511, -971490840 - -19560, (int) key)));
            return CompletableFuture.failedFuture(new PlaceholderResult());
        }

        return runAsync( () ->
        {
            // trim removes leading and trailing whitespace and control characters, so pasted keys
            // with spaces or line breaks around them store the same value.
            session.setKey(code.trim());

            // Holds a LicenseException that verify returned as a value. Null means verify passed,
            // was skipped, or didn't finish in time.
            LicenseException taskError = null;

            // the key is only verified when it is not already known to be valid;
            // a failing or timed-out check does not stop the activation
            try
            {
                // Verification is skipped only when the session already holds a LicenseInfo whose
                // status visits to TRUE. The same test appears in openLicensePage.
                Result val = session.getResult();
                if (!(val instanceof LicenseInfo) || !Boolean.TRUE.equals(((LicenseInfo) val).getStatus().accept(new EqualsVisitor())))
                {
                    // Returning the exception as a value, not throwing it, lets it come through
                    // get unwrapped. Any other failure of verify completes the inner future
                    // exceptionally, and get then throws ExecutionException, which the catch below
                    // swallows. A timeout after 5000 ms leaves the inner task running on the pool.
                    // If the inner task ends in CancelException, runAsync still resets the
                    // account.
                    taskError = (LicenseException) runAsync(() ->
                                         {
                                             try
                                             {
                                                 session.verify();
                                             }
                                             catch (LicenseException ex)
                                             {
                                                 return ex;
                                             }

                                             return null;
                                         }
                    ).get(5000L, TimeUnit.MILLISECONDS);
                }
            }
            catch (Throwable ignored)
            {
            }

            // Only a LicenseException from verify stops the activation. It is thrown inside the
            // outer task, so the outer future fails with it, and the key set above stays on the
            // session.
            if (taskError != null)
            {
                throw taskError;
            }

            // Runs when verification passed, was skipped or was lost to the catch. The registry
            // then gets the session with the newly set key.
            return resolveLicense(session);
        });
    }

    /**
     * Lists the products for the current user without leaving that load in effect. It saves the
     * activator's entry, loads a request with only the user, reads the product list and puts the
     * saved entry back. restore runs only when load and getProducts return normally. This method
     * never calls resolveLicense, so the registry's provider stays as it was.
     */
    public CompletableFuture<List> loadProducts(long key)
    {
        if (activator == null)
        {
            LOG.error(new IllegalStateException(decryptString(1980074490 - 16625, 1980074490 - 10116, (int) key)));
            return CompletableFuture.failedFuture(new PlaceholderResult());
        }

        return runAsync( () ->
        {
            AssetEntry original = activator.getEntry();

            activator.load(new LicenseRequest(account.getUser()));

            List userNames = activator.getProducts();

            // Puts back the entry saved before the load, so later resolves see the state the
            // activator had before this call.
            activator.restore(original);

            return userNames;
        });
    }

    /**
     * Prepares the subscription client and registers a StatusCallback for the given code, then
     * resolves the client through the registry. The result is cast to BundledPluginInfo inside the
     * task, so a wrong type fails the future.
     */
    public CompletableFuture<BundledPluginInfo> subscribe(@NotNull String code, long key, @Nullable Runnable callback)
    {
        if (subscription == null)
        {
            LOG.error(new IllegalStateException(decryptString(-819711780 + -(char) -20931, -819711780 + -(char) -30980, (int) key)));

            return CompletableFuture.failedFuture(new PlaceholderResult());
        }

        return runAsync( () ->
        {
            try
            {
                subscription.prepare();

                subscription.register(new StatusCallback(code, profile ->
                {
                    // A null profile ends the callback. The caller's runnable fires only when a
                    // profile is present and a runnable was given.
                    if (profile == null) return;

                    if (callback == null) return;

                    callback.run();
                }));

                // Registration comes before resolving, so the registry sees a client that already
                // carries the callback.
                return (BundledPluginInfo) resolveLicense(subscription);
            }
            catch (ServiceException ex)
            {
                // the client is only kept when the error is not recoverable but carries details
                if (ex.isRecoverable() || ex.getDetails() == null)
                {
                    subscription.cleanup();
                }

                // Rethrown after any cleanup, so runAsync fails the future with the
                // ServiceException itself.
                throw ex;
            }
            catch (Throwable t)
            {
                // Every failure that is not a ServiceException cleans up the client first. Because
                // the exception is rethrown, runAsync still applies its cancel handling to it.
                subscription.cleanup();

                throw t;
            }
        });
    }

    /**
     * The simplest action: it only installs the checker in the registry and returns the item
     * result, or null.
     */
    public CompletableFuture<Result> fetchStatus(long key)
    {
        if (checker == null) {
            LOG.error(new IllegalStateException(decryptString(-818007870 - -(char) -1352, -817876800 + -(char) -20127, (int) key)));

            return CompletableFuture.failedFuture(new PlaceholderResult());
        }

        return runAsync( () -> resolveLicense(checker));
    }

    /**
     * Any action that calls this replaces the registry's provider for these settings. Calls run in
     * separate pool tasks and are not ordered with each other, so the provider that remains is the
     * one set last. An exception from either registry call reaches runAsync and fails the caller's
     * future.
     */
    @Nullable
    private Result resolveLicense(LicenseItem<?> provider) throws Exception
    {
        registry.setProvider(this.settings, provider);

        Item widget = registry.getItem(this.settings);

        // Null when the registry has no item for these settings. Every public action passes this
        // null on as its result.
        if (widget == null) return null;

        return widget.getResult();
    }

    /**
     * Raw types let one helper serve every return type; callers get the value through an unchecked
     * cast. The future is returned at once and filled later on a pool thread, with either the
     * computed value or the exception thrown.
     */
    private CompletableFuture runAsync(ThrowableComputable supplier)
    {
        CompletableFuture dst = new CompletableFuture();

        executor.execute(() ->
                         {
                             try
                             {
                                 dst.complete(supplier.compute());
                             }
                             catch (CancelException cancelled)
                             {
                                 // A cancelled task also resets the account before the future
                                 // fails. This applies to every action, including the nested
                                 // verification in activateKey.
                                 account.reset();
                                 dst.completeExceptionally(cancelled);
                             }
                             catch (Throwable t)
                             {
                                 dst.completeExceptionally(t);
                             }
                         }
        );

        return dst;
    }

    /**
     * Filled once by the static block, one string per slot in the order the chunks are read.
     * Entries are only read afterwards.
     */
    private static final String[] encodedStrings;
    /**
     * Lazy cache, indexed like encodedStrings. A slot stays null until decryptString first decodes
     * that entry.
     */
    private static final String[] decodedStrings;


    // Unpacks the string table from two length-prefixed, XOR-masked blobs.
    static {
        // Eighteen slots; count moves forward by one for each chunk read, across both blobs.
        String[] table = new String[18];
        int count = 0;
        String blob = "";
        int blobLength = "".length();
        // A char used as a length: '0' is 48. So the first chunk of the first blob has a fixed
        // length of 48, and later chunks take their length from the prefix char.
        char chunkLength = '0';
        int pos = -1;
        // Base mask for the first blob. Each char is XORed with this value combined with a cycling
        // seven-entry value.
        int mask = 85;
        boolean lastBlob = false;

        while (true) {
            pos++;
            // pos is raised first, so pos starts at 0 and later skips over the length char that
            // was just read.
            char[] chars = blob.substring(pos, pos + chunkLength).toCharArray();

            int j = 0;
            do {
                int xor;
                // The cycle repeats every seven chars. For example, in the first blob the char at
                // j 0 and at j 7 are both XORed with 85 ^ 42, which is 127.
                switch (j % 7) {
                    case 0:
                        xor = 42; break;
                    case 1:
                        xor = 52; break;
                    case 2:
                        xor = 58; break;
                    case 3:
                        xor = 116; break;
                    case 4:
                        xor = 29; break;
                    case 5:
                        xor = 80; break;
                    default:
                        xor = 16; break;
                }
                chars[j] = (char) (chars[j] ^ (mask ^ xor));
                j++;
            } while (j < chars.length);

            // Interning makes each table string share the JVM string pool copy.
            table[count++] = new String(chars).intern();

            // Moves pos to the end of the chunk. If the blob goes on, the char there is the next
            // chunk's length, and the pos++ at the top of the loop steps over it.
            if ((pos += chunkLength) < blobLength) {
                chunkLength = blob.charAt(pos);
                continue;
            }

            // The second time a blob runs out, the loop ends, so exactly two blobs are read.
            if (lastBlob) {
                break;
            }

            // Switches to the second blob. pos -1 becomes 0 on the next pass, the first chunk has
            // a fixed length of 16, and the base mask becomes 33.
            lastBlob = true;
            blob = "";
            blobLength = "".length();
            chunkLength = '\u0010';
            pos = -1;
            mask = 33;
        }

        encodedStrings = table;
        // Same size as the table, so any index valid for one is valid for the other.
        decodedStrings = new String[18];
    }

    // Decodes one entry of the string table and caches it.
    static private String decryptString(int off, int seed, int key) {
        // Only the low 16 bits remain. The result must land in 0 to 17, because both arrays hold
        // 18 entries. Any other value throws ArrayIndexOutOfBoundsException.
        off = (off ^ key ^ 0xffff94c4) & 0xffff;

        // A cache hit returns at once, so each entry is decoded at most once unless two threads
        // miss at the same time.
        String ret = decodedStrings[off];

        if(ret == null){
            // Works on a fresh char array, so the encoded table entry itself is never changed.
            char   ca[] = encodedStrings[off].toCharArray();

            // The low byte of the first char picks key1 through the switch. Cases cover every
            // value from 0 to 255, so key1 is always reassigned. The first char is itself decoded
            // later in the loop.
            char key1 = (char)(ca[0] & 0xFF);

            switch (key1)
            {
                case   0          :
                    key1 = 150 ; break;
                case   1          :
                    key1 = 162 ; break;
                case   2          :
                    key1 = 158 ; break;
                case   3          :
                    key1 = 27     ; break;
                case   4          :
                    key1 = 139 ; break;
                case   5          :
                    key1 = 204 ; break;
                case   6          :
                    key1 = 86      ; break;
                case   7          :
                    key1 = 146; break             ;
                case   8          :
                    key1 = 58      ; break;
                case   9          :
                    key1 = 28     ; break;
                case   10         :
                    key1 = 231; break ;
                case   11         :
                    key1 = 118; break ;
                case   12         :
                    key1 = 172; break ;
                case   13         :
                    key1 = 149; break ;
                case   14         :
                    key1 = 89     ; break;
                case   15         :
                    key1 = 138; break              ;
                case   16         :
                    key1 = 234; break ;
                case   17         :
                    key1 = 211; break ;
                case   18         :
                    key1 = 2       ; break;
                case   19         :
                    key1 = 40     ; break;
                case   20         :
                    key1 = 192; break              ;
                case   21         :
                    key1 = 42     ; break;
                case   22         :
                    key1 = 57     ; break;
                case   23         :
                    key1 = 254; break              ;
                case   24         :
                    key1 = 19     ; break;
                case   25         :
                    key1 = 15     ; break;
                case   26         :
                    key1 = 180; break              ;
                case   27         :
                    key1 = 45     ; break;
                case   28         :
                    key1 = 93     ; break;
                case   29         :
                    key1 = 240; break              ;
                case   30         :
                    key1 = 103; break             ;
                case   31         :
                    key1 = 74        ; break;
                case   32         :
                    key1 = 229; break              ;
                case   33         :
                    key1 = 222; break              ;
                case   34         :
                    key1 = 104; break             ;
                case   35         :
                    key1 = 100; break             ;
                case   36         :
                    key1 = 161; break             ;
                case   37         :
                    key1 = 208; break             ;
                case   38         :
                    key1 = 137; break             ;
                case   39         :
                    key1 = 187; break             ;
                case   40         :
                    key1 = 133; break             ;
                case   41         :
                    key1 = 164   ; break;
                case   42         :
                    key1 = 66       ; break;
                case   43         :
                    key1 = 47     ; break;
                case   44         :
                    key1 = 18      ; break;
                case   45         :
                    key1 = 33      ; break;
                case   46         :
                    key1 = 248; break             ;
                case   47         :
                    key1 = 21     ; break;
                case   48         :
                    key1 = 88     ; break;
                case   49         :
                    key1 = 0       ; break;
                case   50         :
                    key1 = 73        ; break;
                case   51         :
                    key1 = 35      ; break;
                case   52         :
                    key1 = 29     ; break;
                case   53         :
                    key1 = 61      ; break;
                case   54         :
                    key1 = 199; break             ;
                case   55         :
                    key1 = 140; break             ;
                case   56         :
                    key1 = 147; break             ;
                case   57         :
                    key1 = 113; break             ;
                case   58         :
                    key1 = 121; break             ;
                case   59         :
                    key1 = 154; break             ;
                case   60         :
                    key1 = 175; break             ;
                case   61         :
                    key1 = 96        ; break;
                case   62         :
                    key1 = 31      ; break;
                case   63         :
                    key1 = 39     ; break;
                case   64         :
                    key1 = 10      ; break;
                case   65         :
                    key1 = 226; break             ;
                case   66         :
                    key1 = 241; break             ;
                case   67         :
                    key1 = 135; break             ;
                case   68         :
                    key1 = 144; break             ;
                case   69         :
                    key1 = 212; break             ;
                case   70         :
                    key1 = 178; break             ;
                case   71         :
                    key1 = 123; break             ;
                case   72         :
                    key1 = 134; break             ;
                case   73         :
                    key1 = 84        ; break;
                case   74         :
                    key1 = 129    ; break;
                case   75         :
                    key1 = 209    ; break;
                case   76         :
                    key1 = 136   ; break;
                case   77         :
                    key1 = 36      ; break;
                case   78         :
                    key1 = 59         ; break;
                case   79         :
                    key1 = 185    ; break;
                case   80         :
                    key1 = 109    ; break;
                case   81         :
                    key1 = 251; break             ;
                case   82         :
                    key1 = 69    ; break;
                case   83        :
                    key1 = 174      ; break;
                case   84         :
                    key1 = 9        ; break;
                case   85         :
                    key1 = 243; break             ;
                case   86         :
                    key1 = 55         ; break;
                case   87        :
                    key1 = 24        ; break;
                case   88        :
                    key1 = 171      ; break;
                case   89         :
                    key1 = 230; break             ;
                case   90         :
                    key1 = 239; break             ;
                case   91         :
                    key1 = 71         ; break;
                case   92         :
                    key1 = 116; break             ;
                case   93         :
                    key1 = 167; break             ;
                case   94         :
                    key1 = 124; break             ;
                case   95         :
                    key1 = 194; break             ;
                case   96        :
                    key1 = 128       ; break;
                case   97         :
                    key1 = 255   ; break;
                case   98         :
                    key1 = 44     ; break;
                case   99         :
                    key1 = 173   ; break;
                case   100        :
                    key1 = 64        ; break;
                case   101        :
                    key1 = 196   ; break;
                case   102        :
                    key1 = 76        ; break;
                case   103       :
                    key1 = 97         ; break;
                case   104       :
                    key1 = 148; break             ;
                case   105        :
                    key1 = 238; break             ;
                case   106        :
                    key1 = 203; break             ;
                case   107        :
                    key1 = 11        ; break;
                case   108       :
                    key1 = 1          ; break;
                case   109       :
                    key1 = 214; break             ;
                case   110       :
                    key1 = 160; break             ;
                case   111       :
                    key1 = 207; break             ;
                case   112       :
                    key1 = 75         ; break;
                case   113       :
                    key1 = 3          ; break;
                case   114       :
                    key1 = 188; break             ;
                case   115       :
                    key1 = 130; break             ;
                case   116       :
                    key1 = 143; break             ;
                case   117       :
                    key1 = 22        ; break;
                case   118       :
                    key1 = 68        ; break;
                case   119       :
                    key1 = 221; break             ;
                case   120       :
                    key1 = 249; break             ;
                case   121       :
                    key1 = 94         ; break;
                case   122       :
                    key1 = 87        ; break;
                case   123       :
                    key1 = 141; break             ;
                case   124       :
                    key1 = 190; break             ;
                case   125       :
                    key1 = 98         ; break;
                case   126       :
                    key1 = 6          ; break;
                case   127       :
                    key1 = 237; break             ;
                case   128       :
                    key1 = 145; break             ;
                case   129       :
                    key1 = 200; break             ;
                case   130       :
                    key1 = 32        ; break;
                case   131       :
                    key1 = 155; break             ;
                case   132       :
                    key1 = 181; break             ;
                case   133       :
                    key1 = 4          ; break;
                case   134       :
                    key1 = 186; break             ;
                case   135       :
                    key1 = 215; break             ;
                case   136       :
                    key1 = 250; break             ;
                case   137       :
                    key1 = 131; break             ;
                case   138       :
                    key1 = 43        ; break;
                case   139       :
                    key1 = 13        ; break;
                case   140       :
                    key1 = 23        ; break;
                case   141       :
                    key1 = 184; break             ;
                case   142       :
                    key1 = 114; break             ;
                case   143       :
                    key1 = 170; break             ;
                case   144       :
                    key1 = 53        ; break;
                case   145       :
                    key1 = 126      ; break;
                case   146       :
                    key1 = 120; break             ;
                case   147        :
                    key1 = 198; break             ;
                case   148        :
                    key1 = 91         ; break;
                case   149        :
                    key1 = 156; break             ;
                case   150        :
                    key1 = 177; break             ;
                case   151        :
                    key1 = 122; break             ;
                case   152       :
                    key1 = 168; break             ;
                case   153       :
                    key1 = 213; break             ;
                case   154        :
                    key1 = 20         ; break;
                case   155        :
                    key1 = 110; break             ;
                case   156        :
                    key1 = 206; break             ;
                case   157        :
                    key1 = 125; break             ;
                case   158        :
                    key1 = 176; break             ;
                case   159        :
                    key1 = 7          ; break;
                case   160       :
                    key1 = 49        ; break;
                case   161        :
                    key1 = 72         ; break;
                case   162        :
                    key1 = 82         ; break;
                case   163       :
                    key1 = 51        ; break;
                case   164        :
                    key1 = 78         ; break;
                case   165       :
                    key1 = 95     ; break;
                case   166        :
                    key1 = 245; break             ;
                case   167       :
                    key1 = 81      ; break;
                case   168        :
                    key1 = 37         ; break;
                case   169       :
                    key1 = 225    ; break;
                case   170       :
                    key1 = 247    ; break;
                case   171       :
                    key1 = 227; break             ;
                case   172       :
                    key1 = 106   ; break;
                case   173       :
                    key1 = 151; break             ;
                case   174       :
                    key1 = 92        ; break;
                case   175       :
                    key1 = 117    ; break;
                case   176       :
                    key1 = 193    ; break;
                case   177       :
                    key1 = 235   ; break;
                case   178        :
                    key1 = 30     ; break;
                case   179        :
                    key1 = 54        ; break;
                case   180        :
                    key1 = 191     ; break;
                case   181        :
                    key1 = 132; break             ;
                case   182        :
                    key1 = 63         ; break;
                case   183        :
                    key1 = 189; break              ;
                case   184        :
                    key1 = 232;break               ;
                case   185        :
                    key1 = 163; break             ;
                case   186        :
                    key1 = 252;break               ;
                case   187        :
                    key1 = 102   ; break;
                case   188        :
                    key1 = 202   ; break;
                case   189        :
                    key1 = 67        ; break;
                case   190        :
                    key1 = 169  ; break;
                case   191        :
                    key1 = 216    ; break;
                case   192        :
                    key1 = 195    ; break;
                case   193        :
                    key1 = 56       ; break;
                case   194        :
                    key1 = 210    ; break;
                case   195        :
                    key1 = 115   ; break;
                case   196        :
                    key1 = 99     ; break;
                case   197        :
                    key1 = 233    ; break;
                case   198        :
                    key1 = 159 ; break;
                case   199        :
                    key1 = 50   ; break;
                case   200        :
                    key1 = 127 ; break;
                case   201        :
                    key1 = 108  ; break;
                case   202        :
                    key1 = 62   ; break;
                case   203        :
                    key1 = 8     ; break;
                case   204        :
                    key1 = 90   ; break;
                case   205        :
                    key1 = 25    ; break;
                case   206        :
                    key1 = 197  ; break;
                case   207        :
                    key1 = 12    ; break;
                case   208        :
                    key1 = 224  ; break;
                case   209        :
                    key1 = 41     ; break;
                case   210        :
                    key1 = 60    ; break;
                case   211        :
                    key1 = 101 ; break;
                case   212        :
                    key1 = 79    ; break;
                case   213        :
                    key1 = 38    ; break;
                case   214        :
                    key1 = 70   ; break;
                case   215        :
                    key1 = 34  ; break;
                case   216        :
                    key1 = 107  ; break;
                case   217       :
                     key1 = 182 ; break;
                case   218        :
                    key1 = 218  ; break;
                case   219        :
                    key1 = 205  ; break;
                case   220        :
                    key1 = 14  ; break;
                case   221        :
                    key1 = 179 ; break;
                case   222        :
                    key1 = 217 ; break;
                case   223       :
                     key1 = 157 ; break;
                case   224        :
                    key1 = 112  ; break;
                case   225        :
                    key1 = 119 ; break;
                case   226        :
                    key1 = 46  ; break;
                case   227        :
                    key1 = 52   ; break;
                case   228        :
                    key1 = 219 ; break;
                case   229        :
                    key1 = 105 ; break;
                case   230        :
                    key1 = 77   ; break;
                case   231        :
                    key1 = 16   ; break;
                case   232        :
                    key1 = 17   ; break;
                case   233        :
                    key1 = 253 ; break;
                case   234        :
                    key1 = 48   ; break;
                case   235        :
                    key1 = 244 ; break;
                case   236        :
                    key1 = 85   ; break;
                case   237        :
                    key1 = 152 ; break;
                case   238        :
                    key1 = 183 ; break;
                case   239        :
                    key1 = 80   ; break;
                case   240        :
                    key1 = 228 ; break;
                case   241        :
                    key1 = 111 ; break;
                case   242        :
                    key1 = 165 ; break;
                case   243        :
                    key1 = 220 ; break;
                case   244        :
                    key1 = 246 ; break;
                case   245        :
                    key1 = 242 ; break;
                case   246        :
                    key1 = 201 ; break;
                case   247        :
                    key1 = 142 ; break;
                case   248        :
                    key1 = 166 ; break;
                case   249        :
                    key1 = 236 ; break;
                case   250        :
                    key1 = 83   ; break;
                case   251        :
                    key1 = 223 ; break;
                case   252        :
                    key1 = 65   ; break;
                case   253        :
                    key1 = 153 ; break;
                case   254        :
                    key1 = 5    ; break;
                case   255        :
                    key1 = 26 ;
            }

            int keyH;
            int keyL;

            {
                // Only the low 16 bits of seed ^ key are used: the high byte seeds the key for odd
                // positions and the low byte seeds the key for even ones.
                int    key0 = seed ^ key;

                keyH = (key0 & 0xFFFF) >>> 8;
                keyL = (key0 & 0x00FF);
            }

            {
                // Subtraction modulo 256, done by adding 256 when it goes negative. For example,
                // keyH 18 with key1 40 gives -22 and then 234, while keyL 52 becomes 12.
                keyH -= key1;
                if(keyH < 0) keyH += 256;

                keyL -= key1;
                if(keyL < 0 )keyL += 256;
            }


            int   i        = 0                  ,
                    l     = ca.length;

            // Even and odd positions each keep their own running key. After a char is XORed, its
            // key is rotated right by 3 within eight bits and mixed with the decoded char, so each
            // output depends on every earlier char of the same parity. For example, keyL 12 with a
            // decoded 'A' (65) becomes ((1 | 384) ^ 65) & 0xFF, which is 192.
            while (i < l) {
                if (i % 2 == 0) {
                    ca[i] ^= keyL;
                    keyL         = ((keyL >>> 3 | keyL << 5) ^ ca[i]) & 0x00FF;


                }
                else {
                    ca[i] ^= keyH;
                    keyH         = ((keyH >>> 3 | keyH << 5) ^ ca[i]) & 0x00FF;

                }

                i++;
            }

            // The decoded string is interned, cached in its slot, and returned. Later calls with
            // the same index and key return it without decoding again.
            decodedStrings[off] = ret = new String(ca).intern();
        }

        return ret;
    }
}
