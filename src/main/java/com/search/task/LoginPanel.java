package com.search.task;

import com.search.AgreementHooks;
import com.search.cache.ReflectionHelper;
import com.S.O.S.pluginui.AccountsPanel;
import com.product.plugin.core.statistics.EventAction;
import com.product.plugin.core.statistics.EventGroup;
import com.product.plugin.core.statistics.EventLogger2;
import com.intellij.icons.AllIcons;
import com.intellij.ide.BrowserUtil;
import com.intellij.ide.IdeBundle;
import com.intellij.ide.gdpr.Consent;
import com.intellij.internal.statistic.eventLog.events.FusInputEvent;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.openapi.util.Pair;
import com.intellij.ui.AnimatedIcon;
import com.intellij.ui.AppUIUtil;
import com.intellij.ui.JBColor;
import com.intellij.ui.SeparatorWithText;
import com.intellij.ui.components.ActionLink;
import com.intellij.ui.components.JBBox;
import com.intellij.ui.components.JBTextField;
import com.intellij.ui.scale.ScaleContext;
import com.intellij.util.Alarm;
import com.intellij.util.SVGLoader;
import com.intellij.util.concurrency.AppExecutorUtil;
import com.intellij.util.concurrency.EdtExecutorService;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.ui.GridBag;
import com.intellij.util.ui.JBDimension;
import com.intellij.util.ui.JBFont;
import com.intellij.util.ui.JBInsets;
import com.intellij.util.ui.JBUI;
import com.intellij.util.ui.UIUtil;
import com.jetbrains.O.O.O;

import java.awt.CardLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;
import java.util.function.Function;

import javax.accessibility.AccessibleContext;
import javax.swing.Box;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.Popup;
import javax.swing.PopupFactory;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class LoginPanel extends JPanel implements Disposable {
    static final Logger log = Logger.getInstance(LoginPanel.class);

    final Account controller;
    SearchTask session;
    SessionHandle listener;

    private final String title;
    final Runnable onClose;
    @Nullable private final ConsentHolder infoPanel;

    // Encoded string table and the cache of already decoded entries.
    private static final String[] encryptedStrings;
    private static final String[] decryptedStrings;

    static {
        String[] decoded = new String[39];
        int count = 0;
        String blob = "";
        int blobLength = "".length();
        int chunkLength = '\r';
        int position = -1;
        // Each chunk is prefixed by its length, except the first one.
        do {
            position++;
            decoded[count++] = decodeChunk(blob.substring(position, position + chunkLength), 94);
            position += chunkLength;
            if (position < blobLength) {
                chunkLength = blob.charAt(position);
            }
        } while (position < blobLength);

        blob = "";
        blobLength = "".length();
        chunkLength = '\u0006';
        position = -1;
        do {
            position++;
            decoded[count++] = decodeChunk(blob.substring(position, position + chunkLength), 108);
            position += chunkLength;
            if (position < blobLength) {
                chunkLength = blob.charAt(position);
            }
        } while (position < blobLength);

        encryptedStrings = decoded;
        decryptedStrings = new String[39];
    }

    public LoginPanel(@NotNull Account controller,
                      @NotNull int key1,
                      @NotNull Runnable onClose,
                      @NotNull @NlsSafe int key2,
                      char key3,
                      DialogContext context,
                      @NotNull @NlsSafe String title) {
        long key = (long) key1 << 32 | (long) key2 << 48 >>> 32 | (long) key3 << 48 >>> 48;
        long consentKey = key ^ 0x1533d96d56bcL;
        long holderKey = key ^ 0x54c2b314fb7cL;
        int holderKey1 = (int) (holderKey >>> 32);
        int holderKey2 = (int) (holderKey << 32 >>> 48);
        int holderKey3 = (int) (holderKey << 48 >>> 48);
        long listenerKey = key ^ 0x401f2cf81842L;
        long layoutKey = key ^ 0x6c2cca4f7721L;
        LoginState.marker();
        this.title = title;
        this.controller = controller;
        this.onClose = onClose;

        Consent consent = context == DialogContext.SimpleLoginContext ? null : Consents.findFeedbackConsent(consentKey);
        this.infoPanel = consent != null ? new ConsentHolder(consent, holderKey1, holderKey2, (char) holderKey3) : null;

        this.controller.addListener(listenerKey, new ProfileListener(this));
        setupLayout(context, layoutKey);
        setBackground(JBColor.background());

        controller.addListener(listenerKey, new SessionListener(this));
        if (AgreementHooks.isEnabled()) {
            LoginState.note("");
        }
    }

    public void dispose() {
        long key = 34399436881666L;
        long checkKey = key ^ 0x72e640519948L;
        int checkKey1 = (int) (checkKey >>> 32);
        int checkKey2 = (int) (checkKey << 32 >>> 48);
        int checkKey3 = (int) (checkKey << 48 >>> 48);
        long stopKey = key ^ 0x387ae140671aL;
        long cancelKey = key ^ 0x387ae140671aL;
        String mark = LoginState.marker();
        boolean active = isPermitted(checkKey1, checkKey2, this.listener, (char) checkKey3);
        if (mark != null) {
            if (active) {
                this.listener.endSession(stopKey);
            }
            active = isPermitted(checkKey1, checkKey2, this.session, (char) checkKey3);
        }
        if (!active) {
            return;
        }

        this.session.cancel(cancelKey);
    }

    private void setupLayout(DialogContext context, long key) {
        long headerKey = key ^ 0x750562f53c36L;
        long titleKey = key ^ 0x5324d307324cL;
        int titleKey1 = (int) (titleKey >>> 32);
        int titleKey2 = (int) (titleKey << 32 >>> 48);
        int titleKey3 = (int) (titleKey << 48 >>> 48);
        long stateKey = key ^ 0x233b80651c68L;
        long optionsKey = key ^ 0x7f108d1b332aL;
        int optionsKey1 = (int) (optionsKey >>> 32);
        int optionsKey2 = (int) (optionsKey << 32 >>> 48);
        int optionsKey3 = (int) (optionsKey << 48 >>> 48);
        long signInKey = key ^ 0x1d2752f86ec6L;
        long credentialsKey = key ^ 0x506eadb282caL;
        long cardKey = key ^ 0x6a4feb154b55L;
        int cardKey1 = (int) (cardKey >>> 32);
        int cardKey2 = (int) (cardKey << 32 >>> 48);
        int cardKey3 = (int) (cardKey << 48 >>> 48);
        long listenerKey = key ^ 0x2c33e6b76f63L;
        String mark = LoginState.marker();
        this.setLayout(new GridBagLayout());
        GridBagConstraints constraints = new GridBagConstraints();
        constraints.gridx = 0;
        constraints.gridy = 0;
        constraints.fill = 0;
        constraints.anchor = 10;
        constraints.weightx = 1.0;
        constraints.insets = JBInsets.emptyInsets();
        constraints.fill = 2;
        this.add(this.createHeader(headerKey), constraints);
        constraints.fill = 0;
        Icon appIcon = AppUIUtil.loadApplicationIcon(ScaleContext.create(), 48);
        Icon successIcon = AllIcons.General.SuccessLogin;
        JLabel iconLabel = new JLabel();
        if (mark != null) {
            if (appIcon != null) {
                constraints.gridy++;
                constraints.insets = JBUI.insetsBottom(24);
                iconLabel.setIcon(appIcon);
                this.add(iconLabel, constraints);
            }

            constraints.gridy++;
            constraints.insets = JBInsets.emptyInsets();
        }

        String titleText = context.titleText(titleKey1, titleKey2, this.title, (char) titleKey3);
        JLabel titleLabel = new JLabel(titleText);
        titleLabel.setFont(JBFont.h1());
        this.add(titleLabel, constraints);
        this.controller.observeState(stateKey, (state) -> {
            long messageKey = 55580625920478L;
            iconLabel.setIcon(state == LoginState.LOGGED_IN ? successIcon : appIcon);
            titleLabel.setText(state == LoginState.LOGGED_IN
                    ? IdeBundle.message(decodeString(-545906550 - -(char) -15005, -545906550 - -(char) -9899, (int) messageKey), new Object[]{this.title})
                    : titleText);
        });
        JComponent optionsPanel = this.createLoginOptionsPanel(optionsKey1, optionsKey2, (char) optionsKey3);
        JComponent signInPanel = this.createSignInPanel(signInKey);
        JComponent credentialsPanel = this.createCredentialsPanel(credentialsKey);
        CardLayout cardLayout = new CardLayout();
        JPanel cards = new JPanel(cardLayout);
        cards.setOpaque(false);
        cards.add(LoginState.LOGGED_OUT.name(), optionsPanel);
        cards.add(LoginState.LOGGED_IN.name(), signInPanel);
        cards.add(decodeString(684709680 + 10982, -684709680 - 30064, (int) key), credentialsPanel);
        cardLayout.show(cards, context.cardName(this.controller, cardKey1, cardKey2, (char) cardKey3));
        if (mark != null && context == DialogContext.ManualLoginContext) {
            this.controller.addListener(listenerKey, new ManualLoginListener(this));
        } else {
            PanelSwitcher switcher = new PanelSwitcher(this, cardLayout, cards);
            this.controller.addListener(listenerKey, switcher);
            this.controller.observeState(stateKey, switcher);
        }

        constraints.gridy++;
        constraints.fill = 1;
        constraints.weighty = 1.0;
        this.add(cards, constraints);
    }

    private JComponent createHeader(long key) {
        long listenerKey = key ^ 0x593684425355L;
        JBBox box = JBBox.createHorizontalBox();
        box.setMinimumSize(new Dimension(0, 75));
        box.setPreferredSize(new Dimension(0, 75));
        box.setOpaque(false);
        ActionLink link = new ActionLink(IdeBundle.message(decodeString(1243985370 - 30649, -1243985370 - -25912, (int) key), new Object[0]), (event) -> {
            long linkKey = 5177138022663L;
            long checkKey = linkKey ^ 0x691a1b1faf4dL;
            int checkKey1 = (int) (checkKey >>> 32);
            int checkKey2 = (int) (checkKey << 32 >>> 48);
            int checkKey3 = (int) (checkKey << 48 >>> 48);
            long cancelKey = linkKey ^ 0x2386ba0e511fL;
            String mark = LoginState.marker();
            if (mark != null && !isPermitted(checkKey1, checkKey2, this.session, (char) checkKey3)) {
                return;
            }

            this.session.cancel(cancelKey);
        });
        link.setVisible(false);
        link.setBorder(JBUI.Borders.empty(12));
        link.setAlignmentX(0.0F);
        link.setAlignmentY(0.0F);
        this.controller.addListener(listenerKey, new LinkVisibilityListener(this, link));
        box.add(link);
        return box;
    }

    private JComponent createSignInPanel(long key) {
        long buttonKey = key ^ 0x34f27e3bb3cfL;
        long accountsKey = key ^ 0x6fc0dd2e98a5L;
        int accountsKey1 = (int) (accountsKey >>> 32);
        int accountsKey2 = (int) (accountsKey << 32 >>> 48);
        int accountsKey3 = (int) (accountsKey << 48 >>> 48);
        JPanel panel = new JPanel(new GridBagLayout());
        panel.setOpaque(false);
        String mark = LoginState.marker();
        GridBagConstraints constraints = new GridBagConstraints();
        constraints.gridx = 0;
        constraints.gridy = 0;
        constraints.fill = 0;
        constraints.anchor = 10;
        constraints.weightx = 1.0;
        constraints.insets = JBUI.insetsTop(22);
        if (mark == null) {
            this.add(Box.createVerticalStrut(40), constraints);
        } else if (this.infoPanel != null) {
            panel.add(this.infoPanel, constraints);
        } else {
            panel.add(Box.createVerticalStrut(40), constraints);
        }

        constraints.gridy++;
        constraints.insets = JBUI.insetsTop(26);
        JButton button = ButtonFactory.createButton(IdeBundle.message(decodeString(2049410520 + (char) -6406, 2049410520 + (char) -16423, (int) key), new Object[0]), buttonKey, (event) -> {
            this.notifyClosed(0x44471cb96ca5L ^ 0x280df22fdc6cL);
        });
        button.setPreferredSize(new JBDimension(121, 38));
        button.setMinimumSize(new JBDimension(121, 38));
        panel.add(button, constraints);
        constraints.gridy++;
        constraints.weighty = 1.0;
        constraints.insets = JBInsets.emptyInsets();
        panel.add(Box.createGlue(), constraints);
        constraints.gridy++;
        constraints.weighty = 0.0;
        constraints.anchor = 17;
        constraints.insets = JBUI.insets(0, 20, 20, 0);
        AccountsPanel accountsPanel = new AccountsPanel(accountsKey1, this.controller, accountsKey2, (char) accountsKey3);
        accountsPanel.setOpaque(false);
        panel.add(accountsPanel, constraints);
        return panel;
    }

    void notifyClosed(long key) {
        long dismissKey = key ^ 0x6415fc24d9c9L;
        String mark = LoginState.marker();
        if (mark != null && this.infoPanel != null) {
            this.infoPanel.dismiss(dismissKey);
        }

        this.onClose.run();
    }

    private JComponent createCredentialsPanel(long key) {
        long buttonKey = key ^ 0x79bb81715fc3L;
        long listenerKey = key ^ 0x7c5d4b05eda9L;
        JPanel panel = new JPanel(new GridBagLayout());
        panel.setOpaque(false);
        GridBag bag = (new GridBag()).setDefaultAnchor(10).setDefaultFill(1).setDefaultWeightX(1.0).setDefaultInsets(JBInsets.emptyInsets());
        JEditorPane pane = new JEditorPane();
        pane.setEditable(false);
        pane.setContentType(decodeString(-2057143650 - -1601, 2057143650 - 10369, (int) key));
        pane.setOpaque(false);
        pane.addHyperlinkListener(new HyperlinkHandler(this, pane));
        pane.setAlignmentX(0.5F);
        JBTextField field = new JBTextField();
        FieldStyler.style(field);
        field.setAlignmentX(0.5F);
        field.getEmptyText().setText(IdeBundle.message(decodeString(-2057143650 - -1594, 2057143650 - 9169, (int) key), new Object[0]));
        field.setOpaque(false);
        field.addKeyListener(new FieldKeyListener(this, field));
        field.getDocument().addDocumentListener(new FieldDocumentListener(this, field));
        JButton button = ButtonFactory.createButton(IdeBundle.message(decodeString(-2057143650 - -1595, 2057143650 - 6401, (int) key), new Object[0]), buttonKey, (event) -> {
            this.submitText(0x6e41ac95b127L ^ 0x63daf59d1d6fL, field);
        });
        button.setPreferredSize(new JBDimension(121, 38));
        button.setMinimumSize(new JBDimension(121, 38));
        this.controller.addListener(listenerKey, new SubmitListener(this, pane, field, button));
        this.controller.addListener(listenerKey, new FieldListener(this, field));
        panel.add(pane, bag.nextLine().next().insets(20, 120, 0, 120));
        panel.add(field, bag.nextLine().next().insets(22, 150, 0, 150));
        panel.add(button, bag.nextLine().next().insetTop(25).fillCellNone().weightx(0.0));
        panel.add(Box.createVerticalGlue(), bag.nextLine().next().weighty(1.0));
        return panel;
    }

    private void submitText(long key, JTextComponent field) {
        long checkKey = key ^ 0x6034276e0a02L;
        int checkKey1 = (int) (checkKey >>> 32);
        int checkKey2 = (int) (checkKey << 32 >>> 48);
        int checkKey3 = (int) (checkKey << 48 >>> 48);
        long errorKey = key ^ 0x1d1c23cad362L;
        long submitKey = key ^ 0x105ad0f1b635L;
        String mark = LoginState.marker();
        if (mark != null && !isPermitted(checkKey1, checkKey2, this.session, (char) checkKey3)) {
            setClientText(errorKey, field, IdeBundle.message(decodeString(1493804790 - (char) -367, -1493673720 + -(char) -8279, (int) key), new Object[0]));
            return;
        }

        this.session.submit(submitKey, field.getText().trim());
        EventLogger2.getInstance().flush();
    }

    private static void setClientText(long key, @Nls @Nullable JComponent component, @Nls @Nullable String message) {
        String mark = LoginState.marker();
        String propertyKey = decodeString(2059502910 + (char) -2616, 2059502910 + (char) -11914, (int) key);
        String propertyValue = message;
        if (mark != null) {
            propertyValue = message != null ? decodeString(2059502910 + (char) -2613, 2059502910 + (char) -28585, (int) key) : null;
        }

        component.putClientProperty(propertyKey, propertyValue);
        component.putClientProperty(decodeString(2059502910 + (char) -2614, 2059502910 + (char) -3606, (int) key), message);
    }

    private JComponent createLoginOptionsPanel(int key1, int key2, char key3) {
        long key = (long) key1 << 32 | (long) key2 << 48 >>> 32 | (long) key3 << 48 >>> 48;
        long buttonPanelKey = key ^ 0x2832e06cf71dL;
        long listenerKey = key ^ 0x53236bac5c49L;
        JPanel panel = new JPanel(new GridBagLayout());
        panel.setOpaque(false);
        GridBag bag = (new GridBag()).setDefaultAnchor(10).setDefaultFill(0).setDefaultWeightX(0, 1.0).setDefaultWeightX(1, 0.0).setDefaultWeightX(2, 1.0).setDefaultWeightY(0.0);
        JComponent buttonPanel = this.createButtonPanel(buttonPanelKey);
        JLabel hintLabel = new JLabel(IdeBundle.message(decodeString(-1513465290 - -(char) -10496, 1513465290 - (char) -8914, (int) key), new Object[0]));
        hintLabel.setForeground(ButtonFactory.textColor);
        ActionLink helpLink = new ActionLink(IdeBundle.message(decodeString(-1513465290 - -(char) -10495, 1513465290 - (char) -18486, (int) key), new Object[0]), (event) -> {
            try {
                long executeKey = 43454211637381L;
                ExecutorService appExecutorService = AppExecutorUtil.getAppExecutorService();
                Object[] taskArgs = ReflectionHelper.wrapArgs((Runnable) () -> {
                    try {
                        long urlKey = 120696944692991L;
                        long urlArgKey = urlKey ^ 0x58458af3b1e5L;

                        try {
                            Object[] urlArgs = ReflectionHelper.wrapArgs(urlArgKey);
                            Method urlMethod = ReflectionHelper.findMethod(-8167279840540157665L, urlKey);
                            String url = (String) invoke(urlMethod, null, urlArgs);
                            BrowserUtil.browse(url);
                        } catch (IOException e) {
                            log.error(decodeString(-226226820 + -(char) -32071, 226226820 + 13123, (int) urlKey), e);
                        }
                    } catch (Throwable t) {
                        throw sneakyThrow(t);
                    }
                });
                Method executeMethod = ReflectionHelper.findMethod(4669580452168749130L, executeKey);
                invoke(executeMethod, appExecutorService, taskArgs);
            } catch (Throwable t) {
                throw sneakyThrow(t);
            }
        });
        ActionLink footerLink = new ActionLink(IdeBundle.message(decodeString(-1513465290 - -(char) -10502, 1513465290 - (char) -11546, (int) key), new Object[0]), (event) -> {
            BrowserUtil.browse(decodeString(-1059438810 - 13196, 1059438810 - 5543, (int) 9641142128551L));
        });
        JLabel progressLabel = new JLabel(IdeBundle.message(decodeString(-1513465290 - -(char) -10501, -1513465290 - -(char) -4371, (int) key), new Object[0]), AnimatedIcon.Default.INSTANCE, 10);
        ActionLink restartLink = new ActionLink(IdeBundle.message(decodeString(-1513465290 - -(char) -10500, -1513465290 - -(char) -21286, (int) key), new Object[0]), (event) -> {
            long restartKey = 884943275298L;
            long checkKey = restartKey ^ 0x6d6174dc6368L;
            int checkKey1 = (int) (checkKey >>> 32);
            int checkKey2 = (int) (checkKey << 32 >>> 48);
            int checkKey3 = (int) (checkKey << 48 >>> 48);
            long stopKey = restartKey ^ 0x27fdd5cd9d3aL;
            long loginKey = restartKey ^ 0x70174318c7ebL;
            int loginKey1 = (int) (loginKey >>> 32);
            int loginKey2 = (int) (loginKey << 32 >>> 48);
            int loginKey3 = (int) (loginKey << 48 >>> 48);
            String mark = LoginState.marker();
            if (mark != null) {
                if (isPermitted(checkKey1, checkKey2, this.listener, (char) checkKey3)) {
                    this.listener.endSession(stopKey);
                }

                EventLogger2.getInstance().record();
            }

            this.controller.requestLogin(loginKey1, loginKey2, true, null, (char) loginKey3);
        });
        JBBox progressBox = JBBox.createHorizontalBox();
        progressBox.add(progressLabel);
        progressBox.add(Box.createHorizontalStrut(5));
        progressBox.add(restartLink);
        progressBox.setVisible(false);
        this.controller.addListener(listenerKey, new BoxVisibilityListener(this, progressBox));
        JBBox hintBox = JBBox.createHorizontalBox();
        hintBox.add(hintLabel);
        hintBox.add(Box.createHorizontalStrut(5));
        hintBox.add(helpLink);
        hintBox.setBorder(JBUI.Borders.empty());
        panel.add(Box.createHorizontalGlue(), bag.nextLine().next());
        panel.add(buttonPanel, bag.next().insets(JBUI.insetsTop(32)));
        panel.add(Box.createHorizontalGlue(), bag.next());
        panel.add(hintBox, bag.nextLine().next().coverLine(3).insetTop(22));
        panel.add(progressBox, bag.nextLine().next().coverLine(3).insetTop(25));
        panel.add(Box.createVerticalGlue(), bag.nextLine().next().coverLine(3).weighty(1.0));
        panel.add(footerLink, bag.nextLine().next().coverLine(3).insetBottom(16));
        return panel;
    }

    // True when the given source exists and has not finished yet.
    static boolean isPermitted(int key1, int key2, AccountSource source, char key3) {
        long key = ((long) key1 << 32 | (long) key2 << 48 >>> 32 | (long) key3 << 48 >>> 48) ^ 0x327028d8701cL;
        String mark = LoginState.marker();
        if (mark != null && source == null) {
            return false;
        }

        boolean finished = source.isFinished(key);
        if (mark == null) {
            return finished;
        }

        return !finished;
    }

    private @NotNull JComponent createButtonPanel(long key) {
        long buttonKey = key ^ 0x7ef741b4193eL;
        long loadKey = key ^ 0x5022d0952d63L;
        JPanel panel = new JPanel(new GridBagLayout());
        panel.setOpaque(false);
        panel.setBorder(JBUI.Borders.empty());
        GridBag bag = (new GridBag()).setDefaultWeightX(1.0).setDefaultFill(2).setDefaultPaddingX(0).setDefaultInsets(JBUI.emptyInsets());
        JButton button = ButtonFactory.createButton(IdeBundle.message(decodeString(1168620120 + 3030, 1168620120 + 9766, (int) key), new Object[0]), buttonKey, (event) -> {
            this.selectAccount(0x137571c08f9eL ^ 0x754a9051c8c2L, null, event);
        });
        button.setPreferredSize(new JBDimension(230, 38));
        button.setMinimumSize(new JBDimension(230, 38));
        panel.add(button, bag.nextLine().next());
        this.loadAccounts((Consumer<List>) (accounts) -> {
            try {
                long emptyKey = 118890229959386L;
                long separatorKey = emptyKey ^ 0x7904a6f934afL;
                Object[] emptyArgs = ReflectionHelper.noArgs();
                Method emptyMethod = ReflectionHelper.findMethod(-8459167041862464453L, emptyKey);
                boolean empty = (Boolean) invoke(emptyMethod, accounts, emptyArgs);
                if (!empty) {
                    panel.add(createSeparator(separatorKey), bag.nextLine().next().insets(5, 0, 5, 0));
                    JBBox accountBox = createAccountListBox();
                    accounts.forEach((Consumer<Pair>) (pair) -> {
                        long accountKey = 0x706df1a5e1bL ^ 0x46175d988105L;
                        int accountKey1 = (int) (accountKey >>> 32);
                        int accountKey2 = (int) (accountKey << 32 >>> 48);
                        int accountKey3 = (int) (accountKey << 48 >>> 48);
                        String mark = LoginState.marker();
                        if (mark == null) {
                            return;
                        }

                        if (accountBox.getComponentCount() > 0) {
                            accountBox.add(Box.createHorizontalGlue());
                        }

                        accountBox.add(this.createAccountButton((O) pair.first, (Image) pair.second, accountKey1, accountKey2, (char) accountKey3));
                    });
                    panel.add(accountBox, bag.nextLine().next());
                    this.revalidate();
                }
            } catch (Throwable t) {
                throw sneakyThrow(t);
            }
        }, loadKey);

        return panel;
    }

    private static @NotNull JBBox createAccountListBox() {
        return new AccountListBox(0);
    }

    private JComponent createAccountButton(O account, Image icon, int key1, int key2, char key3) {
        try {
            long key = (long) key1 << 32 | (long) key2 << 48 >>> 32 | (long) key3 << 48 >>> 48;
            JButton button = new AccountButton(this);
            AccessibleContext accessibleContext = button.getAccessibleContext();
            Object[] nameArgs = ReflectionHelper.noArgs();
            Method nameMethod = ReflectionHelper.findMethod(-2342492280394806842L, key);
            String accessibleName = (String) invoke(nameMethod, account, nameArgs);
            accessibleContext.setAccessibleName(accessibleName);
            Icon buttonIcon = icon != null ? new ImageIcon(icon) : AllIcons.General.NotificationWarning;
            button.setIcon(buttonIcon);
            button.setOpaque(false);
            button.setCursor(Cursor.getPredefinedCursor(12));
            button.setContentAreaFilled(false);
            button.addActionListener((event) -> {
                this.selectAccount(0x72df73c0c9eeL ^ 0x14e092518eb2L, account, event);
            });
            Dimension preferredSize = button.getPreferredSize();
            preferredSize.width = 30;
            button.setPreferredSize(preferredSize);
            return button;
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    private void loadAccounts(Consumer consumer, long key) {
        try {
            CompletableFuture accounts = this.controller.fetchAccounts();
            Object[] timeoutArgs = ReflectionHelper.wrapArgs(5000L, TimeUnit.MILLISECONDS);
            Method timeoutMethod = ReflectionHelper.findMethod(-1222016853038058246L, key);
            Object limited = invoke(timeoutMethod, accounts, timeoutArgs);
            Object[] fallbackArgs = ReflectionHelper.wrapArgs((Function<Throwable, List>) (error) -> {
                try {
                    long fallbackKey = 65945971725878L;
                    Object[] fallbackMethodArgs = ReflectionHelper.noArgs();
                    Method fallbackMethod = ReflectionHelper.findMethod(1588036108936477557L, fallbackKey);
                    return (List) invoke(fallbackMethod, null, fallbackMethodArgs);
                } catch (Throwable t) {
                    throw sneakyThrow(t);
                }
            });
            Method fallbackMethod = ReflectionHelper.findMethod(-1221181056739427916L, key);
            Object recovered = invoke(fallbackMethod, limited, fallbackArgs);
            Object[] mapArgs = ReflectionHelper.wrapArgs((Function<List, List>) (list) -> ContainerUtil.map(list,
                    (account) -> toAccountPair((O) account)), AppExecutorUtil.getAppExecutorService());
            Method mapMethod = ReflectionHelper.findMethod(-1221267800661406624L, key);
            Object mapped = invoke(mapMethod, recovered, mapArgs);
            Object[] consumeArgs = ReflectionHelper.wrapArgs(consumer, EdtExecutorService.getInstance());
            Method consumeMethod = ReflectionHelper.findMethod(-1210453633604369327L, key);
            invoke(consumeMethod, mapped, consumeArgs);
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    private static Image loadAccountIcon(long key, O account) {
        try {
            String mark = LoginState.marker();
            boolean underDarcula = UIUtil.isUnderDarcula();
            String iconUrl;
            if (underDarcula) {
                Object[] urlArgs = ReflectionHelper.noArgs();
                Method urlMethod = ReflectionHelper.findMethod(-8143684995364784659L, key);
                iconUrl = (String) invoke(urlMethod, account, urlArgs);
            } else {
                Object[] urlArgs = ReflectionHelper.noArgs();
                Method urlMethod = ReflectionHelper.findMethod(-8143748587468500177L, key);
                iconUrl = (String) invoke(urlMethod, account, urlArgs);
            }

            try {
                String content = iconUrl;
                if (mark != null) {
                    if (!content.equals(decodeString(-1551868800 - -11812, 1551868800 - 27849, (int) key))) {
                        return SVGLoader.load(new URL(iconUrl), 1.0F);
                    }

                    content = decodeString(-1551868800 - -11813, -1551868800 - -(char) -30901, (int) key);
                }

                return SVGLoader.load(new ByteArrayInputStream(content.getBytes(StandardCharsets.UTF_8)), 1.0F);
            } catch (IOException e) {
                log.warn(decodeString(-1551868800 - -11814, 1551868800 - 19562, (int) key) + iconUrl, e);
            } catch (Exception e) {
                log.error(decodeString(-1551868800 - -11815, -1551868800 - -22912, (int) key), e);
            }

            return null;
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    private void selectAccount(long key, O account, ActionEvent event) {
        try {
            long chooseKey = key ^ 0x675b280a34a4L;
            int chooseKey1 = (int) (chooseKey >>> 32);
            int chooseKey2 = (int) (chooseKey << 32 >>> 48);
            int chooseKey3 = (int) (chooseKey << 48 >>> 48);
            long logKey = key ^ 0x315ebd64b354L;
            String mark = LoginState.marker();
            this.controller.chooseAccount(chooseKey1, account, chooseKey2, (char) chooseKey3);
            String accountName;
            if (mark != null && account == null) {
                accountName = decodeString(-510517650 + -(char) -9461, 510517650 + (char) -6177, (int) key);
            } else {
                Object[] nameArgs = ReflectionHelper.noArgs();
                Method nameMethod = ReflectionHelper.findMethod(5116868406278484585L, key);
                accountName = (String) invoke(nameMethod, account, nameArgs);
            }

            EventLogger2.getInstance().logEvent(EventGroup.LoginDialog, EventAction.LoginDialog, accountName, logKey, FusInputEvent.from(event));
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    private static @NotNull JComponent createSeparator(long key) {
        String mark = LoginState.marker();
        SeparatorWithText separator = new SeparatorWithText();
        separator.setCaption(IdeBundle.message(decodeString(-283766550 - 22175, -283766550 - 6022, (int) key), new Object[0]));
        if (mark == null) {
            return separator;
        }

        separator.setCaptionCentered(true);
        separator.setFont(JBFont.regular());
        return separator;
    }

    private void showPopupMessage(@NotNull @Nls String message, @NotNull JComponent owner) {
        JPanel content = new JPanel();
        content.add(new JLabel(message));
        content.setBackground(JBColor.background());
        content.setBorder(JBUI.Borders.customLine(JBColor.gray));
        Popup popup = createPopup(owner, content);
        popup.show();
        (new Alarm(this)).addRequest(() -> {
            popup.hide();
        }, 3000);
    }

    private static Popup createPopup(JComponent container, JComponent content) {
        Dimension preferredSize = content.getPreferredSize();
        int x = container.getSize().width / 2 - preferredSize.width / 2;
        int y = -preferredSize.height - 5;
        Point location = new Point(x, y);
        SwingUtilities.convertPointToScreen(location, container);
        return PopupFactory.getSharedInstance().getPopup(container, content, location.x, location.y);
    }

    private static Pair toAccountPair(O account) {
        Image icon = loadAccountIcon(0x9da4d10687cL ^ 0x67f5ee90e6e3L, account);
        return new Pair(account, icon);
    }

    // Calls a reflectively resolved method and rethrows the exception raised by the target itself.
    private static Object invoke(Method method, Object target, Object[] args) throws Throwable {
        try {
            return method.invoke(target, args);
        } catch (InvocationTargetException e) {
            throw e.getTargetException();
        }
    }

    // Rethrows any throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    // Decodes one chunk of the embedded string table.
    private static String decodeChunk(String chunk, int key) {
        char[] chars = chunk.toCharArray();
        int index = 0;
        do {
            int mask;
            switch (index % 7) {
                case 0: mask = 59; break;
                case 1: mask = 78; break;
                case 2: mask = 64; break;
                case 3: mask = 42; break;
                case 4: mask = 56; break;
                case 5: mask = 99; break;
                default: mask = 114; break;
            }
            chars[index] = (char) (chars[index] ^ (key ^ mask));
            index++;
        } while (index < chars.length);
        return new String(chars).intern();
    }

    // Looks up and lazily decodes an entry of the string table.
    private static String decodeString(int id, int seed, int key) {
        int index = (id ^ key ^ 0x42b) & 0xffff;
        if (decryptedStrings[index] == null) {
            char[] chars = encryptedStrings[index].toCharArray();
            int shift;
            switch (chars[0] & 0xff) {
                case 0: shift = 184; break;
                case 1: shift = 79; break;
                case 2: shift = 244; break;
                case 3: shift = 45; break;
                case 4: shift = 0; break;
                case 5: shift = 78; break;
                case 6: shift = 52; break;
                case 7: shift = 170; break;
                case 8: shift = 113; break;
                case 9: shift = 9; break;
                case 10: shift = 195; break;
                case 11: shift = 193; break;
                case 12: shift = 230; break;
                case 13: shift = 74; break;
                case 14: shift = 180; break;
                case 15: shift = 160; break;
                case 16: shift = 155; break;
                case 17: shift = 98; break;
                case 18: shift = 26; break;
                case 19: shift = 23; break;
                case 20: shift = 19; break;
                case 21: shift = 226; break;
                case 22: shift = 151; break;
                case 23: shift = 77; break;
                case 24: shift = 110; break;
                case 25: shift = 255; break;
                case 26: shift = 237; break;
                case 27: shift = 17; break;
                case 28: shift = 14; break;
                case 29: shift = 215; break;
                case 30: shift = 36; break;
                case 31: shift = 168; break;
                case 32: shift = 42; break;
                case 33: shift = 149; break;
                case 34: shift = 148; break;
                case 35: shift = 54; break;
                case 36: shift = 165; break;
                case 37: shift = 83; break;
                case 38: shift = 4; break;
                case 39: shift = 124; break;
                case 40: shift = 242; break;
                case 41: shift = 125; break;
                case 42: shift = 107; break;
                case 43: shift = 51; break;
                case 44: shift = 16; break;
                case 45: shift = 81; break;
                case 46: shift = 90; break;
                case 47: shift = 50; break;
                case 48: shift = 133; break;
                case 49: shift = 161; break;
                case 50: shift = 138; break;
                case 51: shift = 69; break;
                case 52: shift = 131; break;
                case 53: shift = 58; break;
                case 54: shift = 209; break;
                case 55: shift = 172; break;
                case 56: shift = 194; break;
                case 57: shift = 208; break;
                case 58: shift = 254; break;
                case 59: shift = 5; break;
                case 60: shift = 64; break;
                case 61: shift = 67; break;
                case 62: shift = 100; break;
                case 63: shift = 169; break;
                case 64: shift = 41; break;
                case 65: shift = 24; break;
                case 66: shift = 55; break;
                case 67: shift = 116; break;
                case 68: shift = 3; break;
                case 69: shift = 211; break;
                case 70: shift = 139; break;
                case 71: shift = 20; break;
                case 72: shift = 250; break;
                case 73: shift = 29; break;
                case 74: shift = 92; break;
                case 75: shift = 241; break;
                case 76: shift = 238; break;
                case 77: shift = 229; break;
                case 78: shift = 253; break;
                case 79: shift = 121; break;
                case 80: shift = 145; break;
                case 81: shift = 8; break;
                case 82: shift = 35; break;
                case 83: shift = 178; break;
                case 84: shift = 61; break;
                case 85: shift = 212; break;
                case 86: shift = 134; break;
                case 87: shift = 217; break;
                case 88: shift = 231; break;
                case 89: shift = 136; break;
                case 90: shift = 158; break;
                case 91: shift = 159; break;
                case 92: shift = 144; break;
                case 93: shift = 25; break;
                case 94: shift = 118; break;
                case 95: shift = 252; break;
                case 96: shift = 109; break;
                case 97: shift = 31; break;
                case 98: shift = 248; break;
                case 99: shift = 21; break;
                case 100: shift = 188; break;
                case 101: shift = 82; break;
                case 102: shift = 103; break;
                case 103: shift = 214; break;
                case 104: shift = 126; break;
                case 105: shift = 182; break;
                case 106: shift = 202; break;
                case 107: shift = 236; break;
                case 108: shift = 127; break;
                case 109: shift = 60; break;
                case 110: shift = 49; break;
                case 111: shift = 199; break;
                case 112: shift = 220; break;
                case 113: shift = 56; break;
                case 114: shift = 163; break;
                case 115: shift = 63; break;
                case 116: shift = 84; break;
                case 117: shift = 210; break;
                case 118: shift = 94; break;
                case 119: shift = 86; break;
                case 120: shift = 13; break;
                case 121: shift = 33; break;
                case 122: shift = 130; break;
                case 123: shift = 146; break;
                case 124: shift = 227; break;
                case 125: shift = 99; break;
                case 126: shift = 224; break;
                case 127: shift = 189; break;
                case 128: shift = 164; break;
                case 129: shift = 235; break;
                case 130: shift = 135; break;
                case 131: shift = 190; break;
                case 132: shift = 22; break;
                case 133: shift = 37; break;
                case 134: shift = 91; break;
                case 135: shift = 65; break;
                case 136: shift = 114; break;
                case 137: shift = 228; break;
                case 138: shift = 101; break;
                case 139: shift = 192; break;
                case 140: shift = 73; break;
                case 141: shift = 40; break;
                case 142: shift = 251; break;
                case 143: shift = 225; break;
                case 144: shift = 183; break;
                case 145: shift = 186; break;
                case 146: shift = 222; break;
                case 147: shift = 174; break;
                case 148: shift = 71; break;
                case 149: shift = 108; break;
                case 150: shift = 154; break;
                case 151: shift = 80; break;
                case 152: shift = 96; break;
                case 153: shift = 143; break;
                case 154: shift = 153; break;
                case 155: shift = 167; break;
                case 156: shift = 97; break;
                case 157: shift = 213; break;
                case 158: shift = 206; break;
                case 159: shift = 246; break;
                case 160: shift = 104; break;
                case 161: shift = 128; break;
                case 162: shift = 28; break;
                case 163: shift = 203; break;
                case 164: shift = 57; break;
                case 165: shift = 157; break;
                case 166: shift = 198; break;
                case 167: shift = 30; break;
                case 168: shift = 239; break;
                case 169: shift = 112; break;
                case 170: shift = 175; break;
                case 171: shift = 132; break;
                case 172: shift = 85; break;
                case 173: shift = 15; break;
                case 174: shift = 176; break;
                case 175: shift = 162; break;
                case 176: shift = 12; break;
                case 177: shift = 243; break;
                case 178: shift = 10; break;
                case 179: shift = 76; break;
                case 180: shift = 207; break;
                case 181: shift = 150; break;
                case 182: shift = 105; break;
                case 183: shift = 181; break;
                case 184: shift = 66; break;
                case 185: shift = 216; break;
                case 186: shift = 117; break;
                case 187: shift = 39; break;
                case 188: shift = 93; break;
                case 189: shift = 156; break;
                case 190: shift = 47; break;
                case 191: shift = 233; break;
                case 192: shift = 111; break;
                case 193: shift = 6; break;
                case 194: shift = 119; break;
                case 195: shift = 102; break;
                case 196: shift = 179; break;
                case 197: shift = 88; break;
                case 198: shift = 89; break;
                case 199: shift = 43; break;
                case 200: shift = 72; break;
                case 201: shift = 232; break;
                case 202: shift = 234; break;
                case 203: shift = 137; break;
                case 204: shift = 38; break;
                case 205: shift = 140; break;
                case 206: shift = 247; break;
                case 207: shift = 152; break;
                case 208: shift = 196; break;
                case 209: shift = 166; break;
                case 210: shift = 53; break;
                case 211: shift = 147; break;
                case 212: shift = 70; break;
                case 213: shift = 171; break;
                case 214: shift = 2; break;
                case 215: shift = 1; break;
                case 216: shift = 191; break;
                case 217: shift = 27; break;
                case 218: shift = 122; break;
                case 219: shift = 95; break;
                case 220: shift = 115; break;
                case 221: shift = 142; break;
                case 222: shift = 59; break;
                case 223: shift = 201; break;
                case 224: shift = 7; break;
                case 225: shift = 44; break;
                case 226: shift = 205; break;
                case 227: shift = 200; break;
                case 228: shift = 11; break;
                case 229: shift = 48; break;
                case 230: shift = 123; break;
                case 231: shift = 221; break;
                case 232: shift = 46; break;
                case 233: shift = 185; break;
                case 234: shift = 240; break;
                case 235: shift = 219; break;
                case 236: shift = 129; break;
                case 237: shift = 141; break;
                case 238: shift = 18; break;
                case 239: shift = 249; break;
                case 240: shift = 87; break;
                case 241: shift = 173; break;
                case 242: shift = 62; break;
                case 243: shift = 75; break;
                case 244: shift = 177; break;
                case 245: shift = 223; break;
                case 246: shift = 187; break;
                case 247: shift = 32; break;
                case 248: shift = 204; break;
                case 249: shift = 106; break;
                case 250: shift = 68; break;
                case 251: shift = 218; break;
                case 252: shift = 120; break;
                case 253: shift = 245; break;
                case 254: shift = 34; break;
                default: shift = 197; break;
            }
            int mixed = seed ^ key;
            int evenKey = (mixed & 0xff) - shift;
            if (evenKey < 0) {
                evenKey += 256;
            }
            int oddKey = ((mixed & 0xffff) >>> 8) - shift;
            if (oddKey < 0) {
                oddKey += 256;
            }
            for (int i = 0; i < chars.length; i++) {
                if (i % 2 == 0) {
                    chars[i] = (char) (chars[i] ^ evenKey);
                    evenKey = ((evenKey >>> 3 | evenKey << 5) ^ chars[i]) & 0xff;
                } else {
                    chars[i] = (char) (chars[i] ^ oddKey);
                    oddKey = ((oddKey >>> 3 | oddKey << 5) ^ chars[i]) & 0xff;
                }
            }
            decryptedStrings[index] = new String(chars).intern();
        }
        return decryptedStrings[index];
    }
}
