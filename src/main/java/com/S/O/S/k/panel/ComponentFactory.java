/*
 * Builds the Swing pieces of a dialog: transparent panels, scroll panes, text, async and link
 * buttons, check boxes, radio buttons, baseline-aligned rows, a gear menu button, an HTML viewer
 * and a rounded text icon. Most factories pass their result through makeTransparent so the
 * surrounding background shows through. Many methods take a long key, XOR it with a fixed constant
 * and either hand it on or split it into an int high part, a 16-bit middle and a char low part for
 * a panel, step, binder or painter. Fixed strings given to the message bundles, the action
 * manager, an HTML tag and a named color come from decodeString. decodeString reads a 67-entry
 * table that the static initializer fills once at class load. That initializer also builds
 * nullComponent, so it is ready before any factory runs.
 */
package com.S.O.S.k.panel;

import com.app.plugin.license.MessageBundle;
import com.S.O.S.pluginui.DialogType;
import com.app.plugin.license.ui.Holder;
import com.S.O.S.pluginui.Painter;
import com.S.O.S.k.events.Binder;
import com.S.O.S.k.events.Flow;
import com.S.O.S.k.events.SurveyStep;
import com.intellij.icons.AllIcons;
import com.intellij.ide.IdeBundle;
import com.intellij.ide.ui.LanguageAndRegionUi;
import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.DefaultActionGroup;
import com.intellij.openapi.actionSystem.impl.ActionButton;
import com.intellij.openapi.util.NlsContexts;
import com.intellij.openapi.util.text.HtmlBuilder;
import com.intellij.openapi.util.text.HtmlChunk;
import com.intellij.openapi.util.text.TextWithMnemonic;
import com.intellij.openapi.wm.impl.IdeBackgroundUtil;
import com.intellij.ui.AnimatedIcon;
import com.intellij.ui.ClientProperty;
import com.intellij.ui.ComponentUtil;
import com.intellij.ui.DarculaColors;
import com.intellij.ui.JBColor;
import com.intellij.ui.ScrollPaneFactory;
import com.intellij.ui.TextIcon;
import com.intellij.ui.components.ActionLink;
import com.intellij.ui.components.JBBox;
import com.intellij.ui.components.JBPanel;
import com.intellij.ui.render.RenderingUtil;
import com.intellij.util.ui.JBFont;
import com.intellij.util.ui.JBUI;
import com.intellij.util.ui.SwingHelper;
import com.intellij.util.ui.UIUtil;

import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.LayoutManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.concurrent.CompletionStage;
import java.util.function.Consumer;
import java.util.function.Supplier;

import javax.swing.AbstractButton;
import javax.swing.Box;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

import org.jetbrains.annotations.ApiStatus;
import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@ApiStatus.Internal
public final class ComponentFactory {
  /**
   * Built at the end of the static initializer from a decoded table entry; createMenuButton passes
   * it to painter.fetch and painter.register.
   */
  static final Holder<@Nullable JComponent> nullComponent;

  static @NotNull JBPanel<?> createFlowPanel() {
    return createPanel(new FlowLayout());
  }

  /**
   * Any layout manager can be used; the panel always comes back non-opaque and marked to skip the
   * IDE background.
   */
  static @NotNull JBPanel<?> createPanel(@NotNull LayoutManager layoutManager) {
    var panel = new JBPanel<>(layoutManager);
    makeTransparent(panel);

    return panel;
  }

  /**
   * Construction and init both happen here, so callers never see a ButtonPanel that has not been
   * initialized with its derived key.
   */
  public static @NotNull JBPanel createActionPanel(
    @NotNull long key,
    @NotNull Flow flow,
    @NotNull ActionButton button
  ) {
    // XOR with the constant is its own inverse: a key of 0 gives 0x66a8cfcae287, and XORing that
    // again with the same constant returns 0.
    var panelKey = key ^ 0x66a8cfcae287L;

    var out = new ButtonPanel(flow, button);
    out.init(panelKey);

    return out;
  }

  /**
   * The true argument asks the factory for a borderless pane.
   */
  static @NotNull JScrollPane createScrollPane(@NotNull JComponent component) {
    var pane = ScrollPaneFactory.createScrollPane(component, true);

    // The pane, its viewport and both scroll bars are each made non-opaque; leaving any of them
    // opaque would paint over the transparent content behind it.
    pane.setOpaque(false);
    pane.getViewport().setOpaque(false);
    pane.getHorizontalScrollBar().setOpaque(false);
    pane.getVerticalScrollBar().setOpaque(false);

    return pane;
  }

  /**
   * Every component gets the NO_BACKGROUND marker and loses opacity. Buttons also stop filling
   * their content area, text fields get an alpha-0 background, and lists get a supplier for a
   * transparent selection background. Other types get only the first two steps.
   */
  static void makeTransparent(@NotNull JComponent component) {
    ClientProperty.put(component, IdeBackgroundUtil.NO_BACKGROUND, true);
    component.setOpaque(false);

    if (component instanceof AbstractButton) {
      ((AbstractButton)component).setContentAreaFilled(false);
    }

    if (component instanceof JTextField) {
      ((JTextField)component).setBackground(transparentColor());
    }

    if (component instanceof JList) {
      // The explicit Supplier cast gives the method reference the type the client property key
      // expects.
      ClientProperty.put((JList)component, RenderingUtil.CUSTOM_SELECTION_BACKGROUND, (Supplier<Color>) ComponentFactory::transparentColor);
    }
  }

  /**
   * A new color with all four channels at 0, so nothing behind the component is tinted.
   */
  private static @NotNull Color transparentColor() {
    return new Color(0, 0, 0, 0);
  }

  /**
   * TextWithMnemonic.parse splits the mnemonic marker out of s. The clean text goes to TextButton
   * and the mnemonic code is set separately, so the marker character is never shown.
   */
  static @NotNull JButton createButton(@NlsContexts.Button @NotNull String s, @NotNull DialogType type) {
    TextWithMnemonic mnemonic = TextWithMnemonic.parse(s);

    var button = new TextButton(mnemonic.getText(), type);
    button.setMnemonic(mnemonic.getMnemonicCode());

    return button;
  }

  static @NotNull JButton createAsyncButton(@NlsContexts.Button @NotNull String s, @NlsContexts.Button @Nullable String s2
          , @NotNull DialogType type
          , @NotNull Supplier<@Nullable CompletionStage<?>> supplier) {
    TextWithMnemonic mnemonic = TextWithMnemonic.parse(s);
    // Unlike createButton, the mnemonic code is handed to AsyncButton's constructor together with
    // the optional second label s2 and the supplier of a completion stage.
    return new AsyncButton(mnemonic.getText(), mnemonic.getMnemonicCode(), s2, type, supplier);
  }

  /**
   * Lays the components out left to right in a GroupLayout whose vertical group aligns them on
   * their text baseline. ComponentIterable turns the varargs into pairs, each holding a component
   * and an optional leading component that is placed just before it.
   */
  static @NotNull JComponent createRow(@NotNull long key, @Nullable JComponent... components) {
    var iterableKey = key ^ 0x3e288f474f5fL;

    var out = createFlowPanel();
    var layout = new GroupLayout(out);
    out.setLayout(layout);

    var horizontal = layout.createSequentialGroup();
    var vertical = layout.createParallelGroup(GroupLayout.Alignment.BASELINE);
    layout.setHorizontalGroup(horizontal);
    layout.setVerticalGroup(vertical);

    for (var item : new ComponentIterable(iterableKey, components)) {
      // Items come out untyped, so each is cast to ComponentPair to reach both halves.
      var component = ((ComponentPair) item).first;
      var leading = ((ComponentPair) item).second;

      if (leading != null) {
        horizontal.addComponent(leading);
        vertical.addComponent(leading);
      }

      horizontal.addComponent(component);
      vertical.addComponent(component);
    }

    // Minimum and preferred size 0 with maximum 32767 (Short.MAX_VALUE, GroupLayout's usual
    // ceiling) lets this trailing gap absorb spare width, so the row stays left-aligned.
    horizontal.addGap(0, 0, 32767);

    return out;
  }

  /**
   * Rejoins the three parts into one key. keyHigh fills bits 32 and up, the low 16 bits of keyMid
   * fill bits 16 to 31, and keyLow fills bits 0 to 15. Parts 1, 2 and 3 give 0x000100020003 before
   * the XOR. This is the reverse of the split in createMenuButton.
   */
  static void bindButtonText(@NotNull SurveyStep step, @NotNull JButton button, int keyHigh, int keyMid, char keyLow) {
    long key = ((long)keyHigh << 32 | (long)keyMid << 48 >>> 32 | (long)keyLow << 48 >>> 48) ^ 0x617af6d2beceL;

    // The listener fires on the step's EVENT_KEY event and rewrites the button label on each
    // event.
    step.listen(SurveyStep.EVENT_KEY, key, (Integer value) -> {
      var seed = 59451097074476L;

      // A null value chooses a label with no argument; any other value chooses a second entry and
      // passes the integer as its argument.
      if (value == null) {
        button.setText(MessageBundle.Strings2(decodeString(-159774330 - -18125, 159774330 - 16287, (int)seed)));
        return;
      }

      button.setText(MessageBundle.Strings2(decodeString(-159774330 - -18122, -159774330 - -27241, (int)seed), value));
    });
  }

  /**
   * The String parameter is only the button label; every click calls binder.invoke with the same
   * fixed XOR of two constants.
   */
  static @NotNull JButton createActionButton(@NotNull Binder binder, @Nls String key, @NotNull DialogType type) {
    var out = createButton(key, type);
    out.addActionListener(e -> binder.invoke(0x344817c82170L ^ 0x6b0bc6d45facL));

    return out;
  }

  static @NotNull JCheckBox createCheckBox(@NlsContexts.Checkbox @NotNull String s) {
    // Text is used as given, with no mnemonic parsing, unlike the button and radio button
    // factories.
    var out = new JCheckBox(s);
    makeTransparent(out);

    return out;
  }

  static @NotNull JRadioButton createRadioButton(@NlsContexts.RadioButton @NotNull String s) {
    TextWithMnemonic mnemonic = TextWithMnemonic.parse(s);

    JRadioButton button = new JRadioButton(mnemonic.getText());
    button.setMnemonic(mnemonic.getMnemonicCode());
    // Removing the border drops the default insets around the radio button.
    button.setBorder(null);
    makeTransparent(button);

    return button;
  }

  /**
   * Builds a gear popup group holding a preferences action, a show action, an action looked up by
   * id in ActionManager and, when the painter supplies one, a runnable action. It also registers
   * two entries with the painter. Four keys are derived from key by XOR with different constants,
   * and three of them are split into parts.
   */
  public static @NotNull ActionMenuButton createMenuButton(@NotNull long key, @NotNull Painter painter) {
    var keys = key ^ 0x2fd44d5992bcL;
    // Split of a 48-bit value: >>>32 keeps bits 32 and up, <<32>>>48 keeps bits 16 to 31, and
    // <<48>>>48 keeps bits 0 to 15. 0x000100020003 gives 1, 2 and 3.
    int preferencesHigh = (int)(keys >>> 32);
    int preferencesMid = (int)(keys << 32 >>> 48);
    int preferencesLow = (int)(keys << 48 >>> 48);
    keys = key ^ 0x9fa7b85f706L;
    int registerHigh = (int)(keys >>> 32);
    int registerMid = (int)(keys << 32 >>> 48);
    int registerLow = (int)(keys << 48 >>> 48);
    var showKey = key ^ 0x82ce75495c7L;
    keys = key ^ 0x6fa1f7198d32L;
    int fetchHigh = (int)(keys >>> 32);
    int fetchMid = (int)(keys << 32 >>> 48);
    int fetchLow = (int)(keys << 48 >>> 48);
    keys = key ^ 0x41fbe9b2b877L;
    int buttonHigh = (int)(keys >>> 32);
    int buttonMid = (int)(keys << 32 >>> 48);
    int buttonLow = (int)(keys << 48 >>> 48);

    DefaultActionGroup actionGroup = new DefaultActionGroup(MessageBundle.Strings2(decodeString(-1676254230 - 4933, 1676254230 + 13187, (int)key)), null, AllIcons.General.GearPlain);
    // As a popup, the group's children open in a menu under the button instead of appearing
    // inline.
    actionGroup.setPopup(true);
    // Hides the dropdown arrow, so the button shows only the gear icon.
    actionGroup.getTemplatePresentation().putClientProperty(ActionButton.HIDE_DROPDOWN_ICON, true);

    actionGroup.add(new PreferencesAction(preferencesHigh, preferencesMid, (char)preferencesLow, painter));

    // Registers a supplier of a Runnable. When run, it opens the language and region dialog with a
    // parent component fetched from the painter, with nullComponent passed to the fetch.
    painter.register(registerHigh, Painter.KEY_ONE, () -> () -> {
      var dialogKey = 0xc5345926640L ^ 0x5b99d16220a1L;
      LanguageAndRegionUi.showLanguageAndRegionDialog((JComponent)painter.fetch((int)(dialogKey >>> 32)
              , (int)(dialogKey << 32 >>> 48), nullComponent, (char)(int)(dialogKey << 48 >>> 48)));
    }, registerMid, (char)registerLow);

    actionGroup.add(new ShowAction(showKey, painter));

    actionGroup.add(ActionManager.getInstance().getAction(decodeString(-1676254230 - 4934, 1676254230 - 4060, (int)key)));

    // The runnable action is added only when the painter returns a non-null Runnable, so the menu
    // may have one entry fewer.
    var runnable = (Runnable)painter.fetch(fetchHigh, fetchMid, Painter.KEY_TWO, (char)fetchLow);

    if (runnable != null) {
      actionGroup.add(new RunnableAction(MessageBundle.Strings2(decodeString(-1676254230 - 4931, -1676254230 - 13681, (int) key)), runnable));
    }

    final var out = new ActionMenuButton(actionGroup, buttonHigh, buttonMid, (char)buttonLow);

    // A second registration reuses the same high, mid and low parts as the dialog one, now with
    // nullComponent and a supplier returning this button.
    painter.register(registerHigh, nullComponent, () -> out, registerMid, (char)registerLow);
    // Focusable so the gear button can be reached with the keyboard.
    out.setFocusable(true);
    return out;
  }

  static @NotNull ActionLink createActionLink(@Nls @NotNull String s, @NotNull ActionListener listener) {
    return new ActionLink(s, listener);
  }

  /**
   * Every click calls binder.perform with one fixed constant; nothing depends on the link text.
   */
  static @NotNull JButton createLinkButton(@NotNull @Nls String s, @NotNull Binder binder) {
    return createActionLink(s, (@NotNull ActionEvent event) -> {
      var actionKey = 0x38f0c83cf8c1L ^ 0x276fa70c83dL;

      binder.perform(actionKey);
    });
  }

  static @NotNull JButton createExternalLink(int keyHigh, int keyMid, char keyLow) {
    // The label comes from a table entry chosen by the reassembled key. On click the handler looks
    // for an enclosing LinkAction and calls perform on it, and does nothing when the link sits
    // outside one.
    var link = createActionLink(MessageBundle.Strings2(decodeString(-1584374160 - 23464, 1584374160 + 12426, (int) ((long)keyHigh << 32 | (long)keyMid << 48 >>> 32 | (long)keyLow << 48 >>> 48))), (event) -> {
      long seed = 117917131037074L;
      long sourceKey = seed ^ 0x6184e814b6feL;
      long actionKey = seed ^ 0x1a40de44bcbaL;
      var target = (LinkAction) findEventSource(event, sourceKey, LinkAction.class);

      if (target == null) {
        return;
      }
      target.perform(actionKey);
    });
    // Adds the external-link icon beside the text.
    link.setExternalLinkIcon();
    return link;
  }

  static @NotNull JButton createSettingsLink(int keyHigh, int keyMid, char keyLow) {
    // Works like createExternalLink, but the click targets an enclosing LicenseServerPanel and
    // passes the fixed action key to sendToServer as three parts.
    var link = createActionLink(MessageBundle.Strings2(decodeString(-1959103290 - 19443, -1959103290 - 19277, (int) ((long)keyHigh << 32 | (long)keyMid << 48 >>> 32 | (long)keyLow << 48 >>> 48))), (event) -> {
      long seed = 29842417581394L;
      long sourceKey = seed ^ 0x119e6a13123eL;
      long actionKey = seed ^ 0x75d59b2398bfL;

      // Same 48-bit split as in createMenuButton.
      int actionHigh = (int)(actionKey >>> 32);
      int actionMid = (int)(actionKey << 32 >>> 48);
      int actionLow = (int)(actionKey << 48 >>> 48);

      var target = (LicenseServerPanel) findEventSource(event, sourceKey, LicenseServerPanel.class);

      if (target == null) {
        return;
      }
      target.sendToServer(actionHigh, actionMid, (char)actionLow);
    });
    link.setExternalLinkIcon();
    return link;
  }

  // Finds the ancestor of the clicked link that is an instance of the given type.
  private static @Nullable Object findEventSource(@NotNull ActionEvent event, @NotNull long key, @NotNull Class type) {
    var source = event.getSource();

    // Events fired by anything other than an ActionLink resolve to no target.
    if (!(source instanceof ActionLink)) {
      return null;
    }

    Component parent = ComponentUtil.findParentByCondition((ActionLink) source, component -> type.isInstance(component));

    // The finder yields null when no ancestor matches; isInstance(null) is false, so that case
    // also returns null.
    if (type.isInstance(parent)) {
      return parent;
    }

    return null;
  }

  /**
   * Builds the AuthCardPanel from all arguments and then calls showCard with the derived key, so
   * the panel already shows a card when it is returned.
   */
  static @NotNull AuthCardPanel createWrapper(@NotNull DialogType type
                                            , @NotNull Binder binder, @NotNull long key
                                            , @NotNull JBPanel panel
                                            , @NotNull JComponent content
                                            , @Nullable JComponent footer
                                            , @Nullable Consumer callback, boolean flag) {
    var cardKey = key ^ 0x3720210190fL;

    AuthCardPanel out = new AuthCardPanel<>(type, binder, panel, content, footer, callback, flag);
    out.showCard(cardKey);
    return out;
  }

  static @NotNull JComponent createWaitingRow(@NotNull Binder binder, long key) {
    // A horizontal box holding a label with the animated busy icon in the theme's waiting color, a
    // 16-pixel strut, and a link whose click calls binder.dispatch with a fixed constant.
    JBBox out = JBBox.createHorizontalBox();
    var label = new JLabel(IdeBundle.message(decodeString(-257552550 - 30528, 257552550 + 27582, (int)key)), AnimatedIcon.Default.INSTANCE, SwingConstants.LEADING);
    label.setForeground(JBUI.CurrentTheme.LicenseDialog.getWaitingLabelColor());
    var link = createActionLink(IdeBundle.message(decodeString(-257552550 - 30529, 257552550 + 10430, (int)key)),
      e -> binder.dispatch(0x32722413ccb1L ^ 0x358c7b2e2a03L));
    out.add(label);
    out.add(Box.createHorizontalStrut(16));
    out.add(link);

    return out;
  }

  /**
   * Assembles an html document for the viewer. A tag named by a decoded entry carries the CSS font
   * declaration built from font, the theme's terms foreground and the link color, and content is
   * placed raw inside body, so its markup is rendered as written.
   */
  static JEditorPane createHtmlPane(@NlsContexts.DetailedDescription long key, @NlsContexts.DetailedDescription @NotNull String content, @NotNull JBFont font) {
    long colorKey = key ^ 0x26171851a156L;

    var htmlPane = new SwingHelper.HtmlViewerBuilder().create();
    var htmlContent = new HtmlBuilder();

    htmlContent.append(HtmlChunk
      .tag(decodeString(-1801426080 - -20892, -1801426080 - -(char) -27777, (int)key))
      .addRaw(UIUtil.getCssFontDeclaration(font,
           JBUI.CurrentTheme.LicenseDialog.getTermsAndConditionsForeground(),
           linkColor(colorKey), null))
    );

    htmlContent.append(
      HtmlChunk.raw(content)
        .wrapWith(HtmlChunk.body())
    );

    htmlPane.setText(htmlContent
      .wrapWith(HtmlChunk.html())
      .toString());

    return htmlPane;
  }

  /**
   * Reads a named theme color and falls back to 0x2470B3 in light themes and DarculaColors.BLUE in
   * dark ones when the theme does not define that name.
   */
  private static @NotNull JBColor linkColor(long key) {
    return JBColor.namedColor(decodeString(-1930398960 - -(char) -21867, 1930398960 - (char) -24916, (int)key), new JBColor(new Color(0x2470B3), DarculaColors.BLUE));
  }

  static @NotNull TextIcon createTextIcon(@NotNull String s) {
    // Two fixed colors and a border of 0, then a medium font, rounding of 16 and insets of 4, 6, 3
    // and 6 (top, left, bottom, right).
    var icon = new TextIcon(s, new Color(0xD4FAD7), new Color(0x455C44), 0);

    icon.setFont(JBFont.medium());
    icon.setRound(16);
    icon.setInsets(JBUI.insets(4, 6, 3, 6));

    return icon;
  }

  // Decodes an entry of the string table on first use and caches it.
  private static String decodeString(final int key1, final int key2, final int key3) {
    // The table index is the low 16 bits of key1 XOR key3 XOR a constant, so callers pick an entry
    // through their key arithmetic and the index must stay below 67.
    final int id = (key1 ^ key3 ^ 0xFFFF9B76) & 0x0000FFFF;
    // Each entry is decoded once and the interned result is reused on later calls.
    if (decodedStrings[id] == null) {
      final char[] chars = encodedStrings[id].toCharArray();
      // The low byte of the entry's first char picks a rotate key from this fixed table; the
      // default arm covers 255.
      final int rotateKey = switch (chars[0] & 0x000000FF) {
        case 0 -> 161;
        case 1 -> 81;
        case 2 -> 201;
        case 3 -> 191;
        case 4 -> 204;
        case 5 -> 146;
        case 6 -> 185;
        case 7 -> 87;
        case 8 -> 189;
        case 9 -> 117;
        case 10 -> 25;
        case 11 -> 148;
        case 12 -> 18;
        case 13 -> 136;
        case 14 -> 54;
        case 15 -> 200;
        case 16 -> 233;
        case 17 -> 206;
        case 18 -> 203;
        case 19 -> 180;
        case 20 -> 171;
        case 21 -> 144;
        case 22 -> 106;
        case 23 -> 153;
        case 24 -> 73;
        case 25 -> 88;
        case 26 -> 163;
        case 27 -> 192;
        case 28 -> 50;
        case 29 -> 240;
        case 30 -> 143;
        case 31 -> 109;
        case 32 -> 91;
        case 33 -> 223;
        case 34 -> 162;
        case 35 -> 21;
        case 36 -> 17;
        case 37 -> 4;
        case 38 -> 116;
        case 39 -> 62;
        case 40 -> 198;
        case 41 -> 245;
        case 42 -> 214;
        case 43 -> 250;
        case 44 -> 77;
        case 45 -> 80;
        case 46 -> 79;
        case 47 -> 37;
        case 48 -> 247;
        case 49 -> 152;
        case 50 -> 176;
        case 51 -> 227;
        case 52 -> 34;
        case 53 -> 172;
        case 54 -> 238;
        case 55 -> 177;
        case 56 -> 166;
        case 57 -> 160;
        case 58 -> 41;
        case 59 -> 51;
        case 60 -> 90;
        case 61 -> 100;
        case 62 -> 74;
        case 63 -> 14;
        case 64 -> 104;
        case 65 -> 169;
        case 66 -> 218;
        case 67 -> 24;
        case 68 -> 224;
        case 69 -> 61;
        case 70 -> 190;
        case 71 -> 89;
        case 72 -> 243;
        case 73 -> 78;
        case 74 -> 55;
        case 75 -> 235;
        case 76 -> 145;
        case 77 -> 154;
        case 78 -> 155;
        case 79 -> 57;
        case 80 -> 158;
        case 81 -> 52;
        case 82 -> 178;
        case 83 -> 101;
        case 84 -> 72;
        case 85 -> 149;
        case 86 -> 29;
        case 87 -> 36;
        case 88 -> 217;
        case 89 -> 128;
        case 90 -> 16;
        case 91 -> 255;
        case 92 -> 110;
        case 93 -> 56;
        case 94 -> 85;
        case 95 -> 165;
        case 96 -> 209;
        case 97 -> 123;
        case 98 -> 236;
        case 99 -> 131;
        case 100 -> 147;
        case 101 -> 66;
        case 102 -> 126;
        case 103 -> 12;
        case 104 -> 35;
        case 105 -> 32;
        case 106 -> 142;
        case 107 -> 133;
        case 108 -> 231;
        case 109 -> 173;
        case 110 -> 98;
        case 111 -> 83;
        case 112 -> 164;
        case 113 -> 65;
        case 114 -> 251;
        case 115 -> 7;
        case 116 -> 11;
        case 117 -> 188;
        case 118 -> 134;
        case 119 -> 138;
        case 120 -> 156;
        case 121 -> 96;
        case 122 -> 95;
        case 123 -> 120;
        case 124 -> 39;
        case 125 -> 249;
        case 126 -> 43;
        case 127 -> 59;
        case 128 -> 132;
        case 129 -> 3;
        case 130 -> 208;
        case 131 -> 229;
        case 132 -> 234;
        case 133 -> 93;
        case 134 -> 174;
        case 135 -> 99;
        case 136 -> 103;
        case 137 -> 31;
        case 138 -> 212;
        case 139 -> 228;
        case 140 -> 195;
        case 141 -> 186;
        case 142 -> 68;
        case 143 -> 46;
        case 144 -> 246;
        case 145 -> 137;
        case 146 -> 239;
        case 147 -> 86;
        case 148 -> 179;
        case 149 -> 121;
        case 150 -> 244;
        case 151 -> 28;
        case 152 -> 53;
        case 153 -> 76;
        case 154 -> 111;
        case 155 -> 151;
        case 156 -> 107;
        case 157 -> 47;
        case 158 -> 252;
        case 159 -> 183;
        case 160 -> 108;
        case 161 -> 9;
        case 162 -> 94;
        case 163 -> 22;
        case 164 -> 84;
        case 165 -> 27;
        case 166 -> 115;
        case 167 -> 168;
        case 168 -> 92;
        case 169 -> 102;
        case 170 -> 49;
        case 171 -> 15;
        case 172 -> 193;
        case 173 -> 112;
        case 174 -> 6;
        case 175 -> 150;
        case 176 -> 44;
        case 177 -> 232;
        case 178 -> 230;
        case 179 -> 199;
        case 180 -> 119;
        case 181 -> 118;
        case 182 -> 211;
        case 183 -> 167;
        case 184 -> 194;
        case 185 -> 210;
        case 186 -> 75;
        case 187 -> 157;
        case 188 -> 202;
        case 189 -> 122;
        case 190 -> 205;
        case 191 -> 226;
        case 192 -> 48;
        case 193 -> 135;
        case 194 -> 124;
        case 195 -> 13;
        case 196 -> 58;
        case 197 -> 182;
        case 198 -> 26;
        case 199 -> 187;
        case 200 -> 38;
        case 201 -> 129;
        case 202 -> 1;
        case 203 -> 10;
        case 204 -> 219;
        case 205 -> 248;
        case 206 -> 125;
        case 207 -> 253;
        case 208 -> 127;
        case 209 -> 254;
        case 210 -> 33;
        case 211 -> 139;
        case 212 -> 42;
        case 213 -> 63;
        case 214 -> 140;
        case 215 -> 70;
        case 216 -> 45;
        case 217 -> 105;
        case 218 -> 0;
        case 219 -> 8;
        case 220 -> 241;
        case 221 -> 175;
        case 222 -> 23;
        case 223 -> 170;
        case 224 -> 130;
        case 225 -> 40;
        case 226 -> 67;
        case 227 -> 60;
        case 228 -> 64;
        case 229 -> 197;
        case 230 -> 237;
        case 231 -> 221;
        case 232 -> 222;
        case 233 -> 30;
        case 234 -> 20;
        case 235 -> 196;
        case 236 -> 220;
        case 237 -> 141;
        case 238 -> 2;
        case 239 -> 207;
        case 240 -> 69;
        case 241 -> 242;
        case 242 -> 19;
        case 243 -> 215;
        case 244 -> 114;
        case 245 -> 181;
        case 246 -> 113;
        case 247 -> 5;
        case 248 -> 216;
        case 249 -> 82;
        case 250 -> 159;
        case 251 -> 97;
        case 252 -> 225;
        case 253 -> 184;
        case 254 -> 71;
        default -> 213;
      };
      // Two byte keys come from key2 XOR key3: the low byte minus rotateKey for even positions and
      // the next byte minus rotateKey for odd ones, both wrapped into 0 to 255. A low byte of 10
      // with rotateKey 20 gives -10 + 256 = 246.
      final int mixedKey = key2 ^ key3;
      int evenKey = (mixedKey & 0x000000FF) - rotateKey;
      if (evenKey < 0) {
        evenKey += 256;
      }
      int oddKey = ((mixedKey & 0x0000FFFF) >>> 8) - rotateKey;
      if (oddKey < 0) {
        oddKey += 256;
      }
      // After each char is XORed, its key is rotated right by 3 within 8 bits and mixed with the
      // decoded char. Each result therefore depends on the earlier chars of the same parity, so
      // decoding must run front to back.
      for (int i = 0; i < chars.length; ++i) {
        if (i % 2 == 0) {
          chars[i] = (char) (chars[i] ^ evenKey);
          evenKey = ((evenKey >>> 3 | evenKey << 5) ^ chars[i]) & 0x000000FF;
        } else {
          chars[i] = (char) (chars[i] ^ oddKey);
          oddKey = ((oddKey >>> 3 | oddKey << 5) ^ chars[i]) & 0x000000FF;
        }
      }
      decodedStrings[id] = new String(chars).intern();
    }
    return decodedStrings[id];
  }

  /**
   * Filled once by the static initializer; positions match the ids computed in decodeString.
   */
  private static final String[] encodedStrings;
  /**
   * Same length as encodedStrings; an entry stays null until decodeString first decodes it.
   */
  private static final String[] decodedStrings;

  // Unpacks the string table from two packed strings made of length-prefixed chunks.
  static {
    final long holderKey = 44843636463553L;
    // Room for 67 entries; both packed parts together must yield no more.
    final String[] strings = new String[67];
    int count = 0;
    String packed = "";
    int packedLength = "".length();
    // The first chunk's length is given here. Each later chunk's length is the char that follows
    // the previous chunk.
    int chunkLength = 18;
    int position = -1;
    int seed = 117;
    boolean lastPart = false;
    while (true) {
      // Position starts at -1 and is incremented before each read, which steps over the length
      // char. After a chunk, position += chunkLength lands on the next length char.
      position++;
      final char[] chars = packed.substring(position, position + chunkLength).toCharArray();
      int i = 0;
      do {
        // Each char is XORed with seed XOR a mask that cycles with period 7, so the same char
        // decodes differently at different offsets.
        final int mask = switch (i % 7) {
          case 0 -> 51;
          case 1 -> 55;
          case 2 -> 8;
          case 3 -> 63;
          case 4 -> 82;
          case 5 -> 127;
          default -> 109;
        };
        chars[i] = (char) (chars[i] ^ (seed ^ mask));
        i++;
      } while (i < chars.length);
      strings[count++] = new String(chars).intern();
      position += chunkLength;
      // A length char means another chunk follows in this part.
      if (position < packedLength) {
        chunkLength = packed.charAt(position);
        continue;
      }
      // The first part is followed by a second with its own first length of 11 and seed 32.
      // lastPart stops the loop once that second part ends.
      if (lastPart) {
        break;
      }
      packed = "";
      packedLength = "".length();
      chunkLength = 11;
      position = -1;
      seed = 32;
      lastPart = true;
    }
    encodedStrings = strings;
    decodedStrings = new String[67];
    // Built last because decodeString reads encodedStrings and decodedStrings; doing this before
    // those assignments would find the arrays unset.
    nullComponent = Holder.of(decodeString(117045510 + 5046, -117045510 - 18527, (int) holderKey));
  }
}
