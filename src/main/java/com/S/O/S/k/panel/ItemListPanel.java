package com.S.O.S.k.panel;

import com.plugin.core.license.Config;
import com.plugin.core.license.Strings2;
import com.S.O.S.cache.AssetEntry;
import com.S.O.S.pluginui.DialogType;
import com.S.O.S.pluginui.FeedbackData;
import com.S.O.S.pluginui.LicenseTextFormatter;
import com.S.O.S.k.events.Account;
import com.S.O.S.k.events.Binder;
import com.S.O.S.k.events.LoginStep;
import com.S.O.S.k.events.Slot;
import com.intellij.icons.AllIcons;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.ui.AnimatedIcon;
import com.intellij.ui.components.ActionLink;
import com.intellij.ui.components.JBBox;
import com.intellij.ui.components.JBPanel;
import com.intellij.util.ui.JBEmptyBorder;
import com.intellij.util.ui.JBInsets;
import com.intellij.util.ui.JBUI;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;
import java.util.function.Supplier;

import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.border.Border;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Presents the available entries and lets the user select one before continuing.
 */
class ItemListPanel extends StepPanel<LoginStep> {
  @NotNull
  private final LicenseTextFormatter controller;
  private static final String[] ENCODED_STRINGS;
  private static final String[] DECODED_STRINGS;

  // Builds the table of encoded strings from its chunked data.
  static {
    String[] strings = new String[38];
    int count = 0;
    String data = "";
    int dataLength = "".length();
    char chunkLength = '\u0006';
    int position = -1;
    int seed = 27;
    boolean lastBlock = false;
    while (true) {
      position++;
      char[] chars = data.substring(position, position + chunkLength).toCharArray();
      int index = 0;
      do {
        int mask;
        switch (index % 7) {
          case 0:
            mask = 112;
            break;
          case 1:
            mask = 18;
            break;
          case 2:
            mask = 17;
            break;
          case 3:
            mask = 121;
            break;
          case 4:
            mask = 84;
            break;
          case 5:
            mask = 51;
            break;
          default:
            mask = 120;
            break;
        }
        chars[index] = (char) (chars[index] ^ (seed ^ mask));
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
      chunkLength = '\n';
      position = -1;
      seed = 17;
      lastBlock = true;
    }
    ENCODED_STRINGS = strings;
    DECODED_STRINGS = new String[38];
  }

  private static int getGap() {
    return 8;
  }

  ItemListPanel(int keyHigh, int keyMid, @NotNull DialogType type, @NotNull LoginStep step,
      @NotNull LicenseTextFormatter controller, char keyLow) {
    super(step);
    // the three key parts are joined and split again for the step's own call
    long key = ((long) keyHigh << 32 | (long) keyMid << 48 >>> 32 | (long) keyLow << 48 >>> 48) ^ 0x3ec9034b22ffL;
    int stepHigh = (int) (key >>> 32);
    int stepMid = (int) (key << 32 >>> 48);
    int stepLow = (int) (key << 48 >>> 48);
    if (type == null) {
      throwError(0);
    }

    if (step == null) {
      throwError(1);
    }

    if (controller == null) {
      throwError(2);
    }

    setLayout(new BorderLayout());
    this.controller = controller;
    setBorder(getPanelBorder());
    step.subscribe(stepHigh, stepMid, LoginStep.STATE, Slot.DEFAULT, (char) stepLow, (Consumer<Pair<Account, Config>>)pair -> {
      long lambdaKey = 31503860119585L;
      long statusKey = lambdaKey ^ 0x257c29fd4ec5L;
      int statusHigh = (int) (statusKey >>> 32);
      int statusMid = (int) (statusKey << 32 >>> 48);
      int statusLow = (int) (statusKey << 48 >>> 48);
      long showKey = lambdaKey ^ 0x4c4efc55b12eL;
      long detailKey = lambdaKey ^ 0x6a0065094ac6L;
      long itemKey = lambdaKey ^ 0x46632eeb3c1eL;
      long listKey = lambdaKey ^ 0x190b4ebf2a33L;
      setBorder(getPanelBorder());
      Account account = pair.getFirst();
      Config second = pair.getSecond();
      if (account == null || account.isLoading()) {
        showComponent(showKey, createStatusRow(statusHigh, statusMid, account, (char) statusLow));
        return;
      }
      List<AssetEntry> list = (List<AssetEntry>) account.getValue();
      if (list == null) {
        return;
      }
      if (!list.isEmpty()) {
        if (list.size() == 1) {
          showComponent(showKey, createItemRow(list.get(0), itemKey, second));
          return;
        }
        showComponent(showKey, createRadioList(list, second, listKey));
        return;
      }
      showComponent(showKey, createDetailRow(detailKey));
    });
  }

  /**
   * Creates the panel's padded margins.
   *
   * @return the padding applied to the panel
   */
  @NotNull
  final Border getPanelBorder() {
    Border border = JBUI.Borders.empty(createInsets());
    if (border == null) {
      throwError(3);
    }

    return border;
  }

  @NotNull
  private JBInsets createInsets() {
    return new JBInsets(JBUI.scale(DialogLayout.getTopGap()), getHorizontalPadding(), 0, getHorizontalPadding());
  }

  /**
   * Builds the border used while the list's vertical scroll bar is visible.
   *
   * @return a border with less horizontal padding than {@link #getPanelBorder()}
   */
  @NotNull
  final Border getCompactBorder() {
    int horizontalGap = getHorizontalPadding() - getInnerPadding();
    JBEmptyBorder border = JBUI.Borders.empty(4, horizontalGap, 8, horizontalGap);
    if (border == null) {
      throwError(4);
    }

    return border;
  }

  static int getInnerPadding() {
    return 16;
  }

  @Override
  void onEvent(long key) {
  }

  private void showComponent(long key, @NotNull JComponent content) {
    if (content == null) {
      throwError(5);
    }

    this.removeAll();
    this.add(content, decode(332262450 + 28709, -332262450 - 5287, (int) key));
    this.revalidate();
    this.repaint();
  }

  @NotNull
  private static JComponent createStatusRow(int keyHigh, int keyMid, Account account, char keyLow) {
    long key = (long) keyHigh << 32 | (long) keyMid << 48 >>> 32 | (long) keyLow << 48 >>> 48;
    JBPanel<?> panel = ComponentFactory.createFlowPanel();
    panel.setBorder(createRowBorder());
    GroupLayout layout = new GroupLayout(panel);
    panel.setLayout(layout);
    GroupLayout.SequentialGroup horizontal = layout.createSequentialGroup();
    GroupLayout.SequentialGroup vertical = layout.createSequentialGroup();
    layout.setHorizontalGroup(horizontal);
    layout.setVerticalGroup(vertical);
    JLabel checkingLabel = new JLabel(Strings2.message(decode(-966379110 - -27171, -966379110 - -(char) -26110, (int) key),
      new Object[0]));
    checkingLabel.setIcon(AnimatedIcon.Default.INSTANCE);
    ActionLink checkAgainLink = ComponentFactory.createActionLink(Strings2.message(
      decode(-966379110 - -27172, 966379110 - 26775, (int) key), new Object[0]), event -> account.reload());
    horizontal.addComponent(checkingLabel).addGap(JBUI.scale(16)).addComponent(checkAgainLink).addGap(0, 0, 32767);
    vertical.addGroup(layout.createParallelGroup(
      GroupLayout.Alignment.BASELINE).addComponent(checkingLabel).addComponent(checkAgainLink)).addGap(0, 0, 32767);
    if (panel == null) {
      throwError(6);
    }

    return panel;
  }

  @NotNull
  private static JBEmptyBorder createRowBorder() {
    JBEmptyBorder border = JBUI.Borders.empty(15, 0, 18, 0);
    if (border == null) {
      throwError(7);
    }

    return border;
  }

  @NotNull
  private JComponent createDetailRow(long key) {
    long accountKey = key ^ 0x30f90cc798aL;
    long configureKey = key ^ 0x1b9677547ebfL;
    long externalKey = key ^ 0x295b8ebc51edL;
    int externalHigh = (int) (externalKey >>> 32);
    int externalMid = (int) (externalKey << 32 >>> 48);
    int externalLow = (int) (externalKey << 48 >>> 48);
    long linkKey = key ^ 0x15b533c495eeL;
    long rowKey = key ^ 0x4bcf33a8813cL;
    Account account = (Account) step.get(accountKey, Binder.KEY);
    FeedbackData details = account == null ? null : (FeedbackData) account.getValue();
    String status = details == null ? null : details.getSummary();
    JLabel dateLabel = new JLabel(Strings2.message(decode(-1970113170 - -12878, -1970113170 - -32259, (int) key),
      StringUtil.notNullize(status)));
    JButton button = createLinkButton(Strings2.message(decode(-1970113170 - -12877, 1970113170 - 21320, (int) key),
      new Object[0]));
    button.setHorizontalTextPosition(2);
    button.setIcon(AllIcons.Ide.External_link_arrow);
    button.addActionListener(event -> step.openExternalPage(0x4798760015fL ^ 0x61eebf933eb2L));
    configureButton(button, configureKey);
    styleButton(button);
    return createStack(dateLabel, ComponentFactory.createRow(
      rowKey, new JComponent[]{button, createExternalLink(externalHigh, externalMid, (char) externalLow), createLink(linkKey)}));
  }

  @NotNull
  private JComponent createItemRow(@NotNull AssetEntry entry, long key, @Nullable Config cfg) {
    long viewKey = key ^ 0x476b3fa548efL;
    long startKey = key ^ 0x47211e434186L;
    long externalKey = key ^ 0x538c55e2735L;
    int externalHigh = (int) (externalKey >>> 32);
    int externalMid = (int) (externalKey << 32 >>> 48);
    int externalLow = (int) (externalKey << 48 >>> 48);
    long linkKey = key ^ 0x39d67826e336L;
    long rowKey = key ^ 0x67ac784af7e4L;
    if (entry == null) {
      throwError(8);
    }

    LicenseEntryPanel factory = this.createFactory(cfg);
    JBBox row = JBBox.createHorizontalBox();
    row.add(factory.createView(entry, viewKey));
    row.add(Box.createHorizontalGlue());
    return createStack(row, ComponentFactory.createRow(
      rowKey, new JComponent[]{createButton(() -> entry, startKey), createExternalLink(
              externalHigh, externalMid,
              (char) externalLow),
            createLink(linkKey)}));
  }

  private LicenseEntryPanel createFactory(@Nullable Config cfg) {
    LicenseEntryPanel factory = new LicenseEntryPanel(this.controller);
    return factory.withConfig(cfg).withHeader().withFooter();
  }

  @NotNull
  private JComponent createRadioList(@NotNull List<AssetEntry> entries, @Nullable Config config, long key) {
    long buttonKey = key ^ 0x724f9278787cL;
    int buttonHigh = (int) (buttonKey >>> 32);
    int buttonMid = (int) (buttonKey << 32 >>> 48);
    int buttonLow = (int) (buttonKey << 48 >>> 48);
    long startKey = key ^ 0x18497e1757abL;
    long externalKey = key ^ 0x5a50a50a3118L;
    int externalHigh = (int) (externalKey >>> 32);
    int externalMid = (int) (externalKey << 32 >>> 48);
    int externalLow = (int) (externalKey << 48 >>> 48);
    long linkKey = key ^ 0x66be1872f51bL;
    long rowKey = key ^ 0x38c4181ee1c9L;
    if (entries == null) {
      throwError(9);
    }

    LicenseEntryPanel factory = this.createFactory(config).selectable();
    JBPanel panelView = ComponentFactory.createFlowPanel();
    GroupLayout layout = new GroupLayout(panelView);
    panelView.setLayout(layout);
    GroupLayout.ParallelGroup horizontal = layout.createParallelGroup(GroupLayout.Alignment.LEADING);
    GroupLayout.SequentialGroup vertical = layout.createSequentialGroup();
    layout.setHorizontalGroup(horizontal);
    layout.setVerticalGroup(vertical);
    ButtonGroup group = new ButtonGroup();
    AtomicReference<AssetEntry> current = new AtomicReference<>();
    int index = 0;

    for(; index < entries.size(); ++index) {
      AssetEntry entry = entries.get(index);
      vertical.addGap(JBUI.scale(getGap()));
      JRadioButton button = Objects.requireNonNull(
        factory.addRadioButton(entry, buttonHigh, buttonMid, layout, horizontal, vertical, (char) buttonLow));
      group.add(button);
      if (index == 0) {
        button.setSelected(true);
        current.set(entry);
      }

      button.addActionListener(event -> current.set(entry));
      vertical.addGap(JBUI.scale(getGap()));
    }

    JComponent[] footerItems = new JComponent[3];
    footerItems[0] = this.createButton(() -> current.get(), startKey);
    footerItems[1] = createExternalLink(externalHigh, externalMid, (char) externalLow);
    footerItems[2] = createLink(linkKey);
    JComponent footer = ComponentFactory.createRow(rowKey, footerItems);
    return createStack(createScrollSection(ComponentFactory.createScrollPane(panelView), footer), footer);
  }

  @NotNull
  private JComponent createScrollSection(@NotNull JScrollPane scrollPane, @NotNull JComponent footer) {
    if (scrollPane == null) {
      throwError(10);
    }

    if (footer == null) {
      throwError(11);
    }

    JBPanel<?> panel = ComponentFactory.createFlowPanel();
    GroupLayout layout = new GroupLayout(panel);
    panel.setLayout(layout);
    GroupLayout.ParallelGroup horizontal = layout.createParallelGroup(GroupLayout.Alignment.CENTER);
    GroupLayout.SequentialGroup vertical = layout.createSequentialGroup();
    layout.setHorizontalGroup(horizontal);
    layout.setVerticalGroup(vertical);
    JScrollBar scrollBar = scrollPane.getVerticalScrollBar();
    JSeparator topSeparator = createSeparator(scrollBar.isVisible());
    JSeparator bottomSeparator = createSeparator(scrollBar.isVisible());
    int thickness = JBUI.scale(1);
    JBEmptyBorder dividerPadding = JBUI.Borders.emptyTop(DialogLayout.getTopGap() - getGap());
    Border border = scrollBar.isVisible() ? this.getCompactBorder() : this.getPanelBorder();
    this.setBorder(border);
    setScrollPaneBorder(scrollPane, scrollBar.isVisible() ? dividerPadding : null);
    scrollPane.setBorder(scrollBar.isVisible() ? JBUI.Borders.empty(0, getInnerPadding()) : null);
    footer.setBorder(scrollBar.isVisible() ? JBUI.Borders.empty(0, getInnerPadding()) : null);
    scrollBar.addComponentListener(new ScrollBarVisibilityListener(this, topSeparator, bottomSeparator, scrollPane, dividerPadding, footer));
    horizontal.addComponent(topSeparator).addComponent(scrollPane, -1, -1, 32767).addComponent(bottomSeparator);
    vertical.addComponent(topSeparator, thickness, thickness, thickness).addComponent(scrollPane).addComponent(bottomSeparator, thickness, thickness, thickness);
    if (panel == null) {
      throwError(12);
    }

    return panel;
  }

  private static void setScrollPaneBorder(@NotNull JScrollPane scrollPane, @Nullable Border newBorder) {
    if (scrollPane == null) {
      throwError(13);
    }

    Component content = scrollPane.getViewport().getView();
    if (content instanceof JComponent) {
      ((JComponent)content).setBorder(newBorder);
    }
  }

  @NotNull
  static JSeparator createSeparator(boolean visible) {
    JSeparator separator = new JSeparator(0);
    separator.setBackground(JBUI.CurrentTheme.LicenseDialog.LicenseList.getSeparatorColor());
    separator.setVisible(visible);
    separator.setOpaque(true);
    if (separator == null) {
      throwError(14);
    }

    return separator;
  }

  @NotNull
  private static JComponent createStack(@NotNull JComponent top, @NotNull JComponent bottom) {
    if (top == null) {
      throwError(15);
    }

    if (bottom == null) {
      throwError(16);
    }

    JBPanel<?> panel = ComponentFactory.createFlowPanel();
    GroupLayout layout = new GroupLayout(panel);
    panel.setLayout(layout);
    GroupLayout.ParallelGroup horizontal = layout.createParallelGroup(GroupLayout.Alignment.LEADING);
    GroupLayout.SequentialGroup vertical = layout.createSequentialGroup();
    layout.setHorizontalGroup(horizontal);
    layout.setVerticalGroup(vertical);
    horizontal.addComponent(top).addComponent(bottom);
    vertical.addComponent(top, -1, -1, -2).addGap(JBUI.scale(16)).addComponent(bottom, -1, -1, -2);
    if (!(top instanceof JScrollPane)) {
      vertical.addGap(0, 0, 32767);
    }

    if (panel == null) {
      throwError(17);
    }

    return panel;
  }

  @NotNull
  private JButton createButton(@NotNull Supplier<AssetEntry> supplier, long key) {
    long buttonKey = key ^ 0x19beff66ae7aL;
    if (supplier == null) {
      throwError(18);
    }

    JButton button = createActionButton(buttonKey,
      Strings2.message(decode(-550231860 + -(char) -28696, -550231860 - 19975, (int) key), new Object[0]), () -> {
      long actionKey = 17526359031939L ^ 0x3fda12929419L;
      int actionHigh = (int) (actionKey >>> 32);
      int actionMid = (int) (actionKey << 32 >>> 48);
      int actionLow = (int) (actionKey << 48 >>> 48);
      step.activate(supplier.get(), actionHigh, actionMid, (char) actionLow);
    });
    styleButton(button);
    if (button == null) {
      throwError(19);
    }

    return button;
  }

  @NotNull
  private JComponent createLink(long key) {
    ActionLink link = ComponentFactory.createActionLink(Strings2.message(
      decode(-1185528150 - 5203, -1185528150 - 5083, (int) key), new Object[0]),
      event -> step.followLink(0x70ad7ccca089L ^ 0x437ccbfbe30aL));
    if (link == null) {
      throwError(20);
    }

    return link;
  }

  private static void throwError(int code) {
    long key = 100653642414572L;
    String format;
    switch (code) {
      case 3:
      case 4:
      case 6:
      case 7:
      case 12:
      case 14:
      case 17:
      case 19:
      case 20:
        format = decode(-1083817830 - 5086, -1083817830 - -14270, (int) key);
        break;
      default:
        format = decode(-1083817830 - 5095, -1083817830 - 2198, (int) key);
    }

    Object[] args;
    switch (code) {
      case 3:
      case 4:
      case 6:
      case 7:
      case 12:
      case 14:
      case 17:
      case 19:
      case 20:
        args = new Object[2];
        break;
      default:
        args = new Object[3];
    }

    switch (code) {
      case 1:
        args[0] = decode(-1083817830 - 5084, -1083817830 - 5182, (int) key);
        break;
      case 2:
        args[0] = decode(-1083817830 - 5083, -1083817830 - -15894, (int) key);
        break;
      case 3:
      case 4:
      case 6:
      case 7:
      case 12:
      case 14:
      case 17:
      case 19:
      case 20:
        args[0] = decode(-1083817830 - 5090, -1083817830 - -3593, (int) key);
        break;
      case 5:
      case 15:
        args[0] = decode(-1083817830 - 5089, 1083817830 - 5730, (int) key);
        break;
      case 8:
        args[0] = decode(-1083817830 - 5088, 1083817830 - 189, (int) key);
        break;
      case 9:
        args[0] = decode(-1083817830 - 5087, 1083817830 - 11149, (int) key);
        break;
      case 10:
        args[0] = decode(-1083817830 - 5110, -1083817830 - -3700, (int) key);
        break;
      case 11:
      case 16:
        args[0] = decode(-1083817830 - 5109, 1083817830 - 3186, (int) key);
        break;
      case 13:
        args[0] = decode(-1083817830 - 5108, -1083817830 - 10336, (int) key);
        break;
      case 18:
        args[0] = decode(-1083817830 - 5107, 1083817830 + 15025, (int) key);
        break;
      default:
        args[0] = decode(-1083817830 - 5085, 1083817830 - 11174, (int) key);
    }

    switch (code) {
      case 3:
        args[1] = decode(-1083817830 - 5113, 1083817830 - 9585, (int) key);
        break;
      case 4:
        args[1] = decode(-1083817830 - 5112, 1083817830 + 235, (int) key);
        break;
      case 6:
        args[1] = decode(-1083817830 - 5111, -1083817830 - -3883, (int) key);
        break;
      case 7:
        args[1] = decode(-1083817830 - 5102, 1083817830 + 14453, (int) key);
        break;
      case 12:
        args[1] = decode(-1083817830 - 5101, -1083817830 - -11239, (int) key);
        break;
      case 14:
        args[1] = decode(-1083817830 - 5100, 1083817830 - 260, (int) key);
        break;
      case 17:
        args[1] = decode(-1083817830 - 5099, 1083817830 - 13036, (int) key);
        break;
      case 19:
        args[1] = decode(-1083817830 - 5106, 1083817830 - 2452, (int) key);
        break;
      case 20:
        args[1] = decode(-1083817830 - 5105, -1083817830 - -13170, (int) key);
        break;
      default:
        args[1] = decode(-1083817830 - 5114, 1083817830 - 10567, (int) key);
    }

    switch (code) {
      case 3:
      case 4:
      case 6:
      case 7:
      case 12:
      case 14:
      case 17:
      case 19:
      case 20:
        break;
      case 5:
        args[2] = decode(-1083817830 - 5103, -1083817830 - -8045, (int) key);
        break;
      case 8:
        args[2] = decode(-1083817830 - 5126, 1083817830 - 12079, (int) key);
        break;
      case 9:
        args[2] = decode(-1083817830 - 5125, -1083817830 - -10427, (int) key);
        break;
      case 10:
      case 11:
        args[2] = decode(-1083817830 - 5124, -1083817830 - 5085, (int) key);
        break;
      case 13:
        args[2] = decode(-1083817830 - 5123, 1083817830 + 9886, (int) key);
        break;
      case 15:
      case 16:
        args[2] = decode(-1083817830 - 5130, 1083817830 + 8630, (int) key);
        break;
      case 18:
        args[2] = decode(-1083817830 - 5129, 1083817830 + 4641, (int) key);
        break;
      default:
        args[2] = decode(-1083817830 - 5104, -1083817830 - 9656, (int) key);
    }

    String message = String.format(format, args);
    RuntimeException error;
    switch (code) {
      case 3:
      case 4:
      case 6:
      case 7:
      case 12:
      case 14:
      case 17:
      case 19:
      case 20:
        error = new IllegalStateException(message);
        break;
      default:
        error = new IllegalArgumentException(message);
    }

    throw error;
  }

  /**
   * Decodes an entry of the string table once and caches the result.
   */
  private static String decode(int index, int seed, int key) {
    int slot = (index ^ key ^ 0xffffd558) & 0xffff;
    if (DECODED_STRINGS[slot] == null) {
      char[] chars = ENCODED_STRINGS[slot].toCharArray();
      int offset;
      switch (chars[0] & 0xff) {
        case 0: offset = 65; break;
        case 1: offset = 192; break;
        case 2: offset = 195; break;
        case 3: offset = 236; break;
        case 4: offset = 33; break;
        case 5: offset = 216; break;
        case 6: offset = 129; break;
        case 7: offset = 19; break;
        case 8: offset = 0; break;
        case 9: offset = 95; break;
        case 10: offset = 186; break;
        case 11: offset = 221; break;
        case 12: offset = 249; break;
        case 13: offset = 185; break;
        case 14: offset = 46; break;
        case 15: offset = 103; break;
        case 16: offset = 118; break;
        case 17: offset = 141; break;
        case 18: offset = 70; break;
        case 19: offset = 111; break;
        case 20: offset = 5; break;
        case 21: offset = 217; break;
        case 22: offset = 188; break;
        case 23: offset = 253; break;
        case 24: offset = 22; break;
        case 25: offset = 251; break;
        case 26: offset = 87; break;
        case 27: offset = 198; break;
        case 28: offset = 166; break;
        case 29: offset = 201; break;
        case 30: offset = 238; break;
        case 31: offset = 3; break;
        case 32: offset = 41; break;
        case 33: offset = 239; break;
        case 34: offset = 224; break;
        case 35: offset = 174; break;
        case 36: offset = 209; break;
        case 37: offset = 170; break;
        case 38: offset = 116; break;
        case 39: offset = 196; break;
        case 40: offset = 110; break;
        case 41: offset = 104; break;
        case 42: offset = 101; break;
        case 43: offset = 91; break;
        case 44: offset = 109; break;
        case 45: offset = 45; break;
        case 46: offset = 147; break;
        case 47: offset = 250; break;
        case 48: offset = 232; break;
        case 49: offset = 230; break;
        case 50: offset = 207; break;
        case 51: offset = 246; break;
        case 52: offset = 55; break;
        case 53: offset = 142; break;
        case 54: offset = 150; break;
        case 55: offset = 73; break;
        case 56: offset = 137; break;
        case 57: offset = 241; break;
        case 58: offset = 235; break;
        case 59: offset = 107; break;
        case 60: offset = 12; break;
        case 61: offset = 58; break;
        case 62: offset = 152; break;
        case 63: offset = 52; break;
        case 64: offset = 56; break;
        case 65: offset = 34; break;
        case 66: offset = 164; break;
        case 67: offset = 40; break;
        case 68: offset = 44; break;
        case 69: offset = 181; break;
        case 70: offset = 37; break;
        case 71: offset = 66; break;
        case 72: offset = 57; break;
        case 73: offset = 102; break;
        case 74: offset = 180; break;
        case 75: offset = 75; break;
        case 76: offset = 78; break;
        case 77: offset = 145; break;
        case 78: offset = 15; break;
        case 79: offset = 178; break;
        case 80: offset = 63; break;
        case 81: offset = 157; break;
        case 82: offset = 88; break;
        case 83: offset = 11; break;
        case 84: offset = 144; break;
        case 85: offset = 35; break;
        case 86: offset = 4; break;
        case 87: offset = 229; break;
        case 88: offset = 108; break;
        case 89: offset = 138; break;
        case 90: offset = 71; break;
        case 91: offset = 43; break;
        case 92: offset = 247; break;
        case 93: offset = 10; break;
        case 94: offset = 36; break;
        case 95: offset = 191; break;
        case 96: offset = 252; break;
        case 97: offset = 59; break;
        case 98: offset = 74; break;
        case 99: offset = 167; break;
        case 100: offset = 2; break;
        case 101: offset = 161; break;
        case 102: offset = 76; break;
        case 103: offset = 100; break;
        case 104: offset = 96; break;
        case 105: offset = 7; break;
        case 106: offset = 169; break;
        case 107: offset = 114; break;
        case 108: offset = 21; break;
        case 109: offset = 9; break;
        case 110: offset = 14; break;
        case 111: offset = 234; break;
        case 112: offset = 176; break;
        case 113: offset = 190; break;
        case 114: offset = 168; break;
        case 115: offset = 92; break;
        case 116: offset = 85; break;
        case 117: offset = 242; break;
        case 118: offset = 254; break;
        case 119: offset = 135; break;
        case 120: offset = 48; break;
        case 121: offset = 131; break;
        case 122: offset = 24; break;
        case 123: offset = 99; break;
        case 124: offset = 222; break;
        case 125: offset = 219; break;
        case 126: offset = 69; break;
        case 127: offset = 156; break;
        case 128: offset = 139; break;
        case 129: offset = 68; break;
        case 130: offset = 18; break;
        case 131: offset = 193; break;
        case 132: offset = 171; break;
        case 133: offset = 160; break;
        case 134: offset = 84; break;
        case 135: offset = 182; break;
        case 136: offset = 31; break;
        case 137: offset = 231; break;
        case 138: offset = 203; break;
        case 139: offset = 183; break;
        case 140: offset = 25; break;
        case 141: offset = 228; break;
        case 142: offset = 32; break;
        case 143: offset = 82; break;
        case 144: offset = 54; break;
        case 145: offset = 199; break;
        case 146: offset = 151; break;
        case 147: offset = 49; break;
        case 148: offset = 140; break;
        case 149: offset = 53; break;
        case 150: offset = 240; break;
        case 151: offset = 112; break;
        case 152: offset = 81; break;
        case 153: offset = 47; break;
        case 154: offset = 28; break;
        case 155: offset = 225; break;
        case 156: offset = 189; break;
        case 157: offset = 212; break;
        case 158: offset = 173; break;
        case 159: offset = 187; break;
        case 160: offset = 106; break;
        case 161: offset = 1; break;
        case 162: offset = 120; break;
        case 163: offset = 172; break;
        case 164: offset = 17; break;
        case 165: offset = 146; break;
        case 166: offset = 213; break;
        case 167: offset = 83; break;
        case 168: offset = 159; break;
        case 169: offset = 133; break;
        case 170: offset = 26; break;
        case 171: offset = 60; break;
        case 172: offset = 233; break;
        case 173: offset = 184; break;
        case 174: offset = 38; break;
        case 175: offset = 27; break;
        case 176: offset = 130; break;
        case 177: offset = 30; break;
        case 178: offset = 105; break;
        case 179: offset = 123; break;
        case 180: offset = 177; break;
        case 181: offset = 29; break;
        case 182: offset = 94; break;
        case 183: offset = 61; break;
        case 184: offset = 206; break;
        case 185: offset = 155; break;
        case 186: offset = 90; break;
        case 187: offset = 237; break;
        case 188: offset = 227; break;
        case 189: offset = 6; break;
        case 190: offset = 220; break;
        case 191: offset = 154; break;
        case 192: offset = 243; break;
        case 193: offset = 134; break;
        case 194: offset = 127; break;
        case 195: offset = 163; break;
        case 196: offset = 86; break;
        case 197: offset = 122; break;
        case 198: offset = 165; break;
        case 199: offset = 89; break;
        case 200: offset = 119; break;
        case 201: offset = 244; break;
        case 202: offset = 128; break;
        case 203: offset = 97; break;
        case 204: offset = 124; break;
        case 205: offset = 248; break;
        case 206: offset = 175; break;
        case 207: offset = 8; break;
        case 208: offset = 158; break;
        case 209: offset = 255; break;
        case 210: offset = 13; break;
        case 211: offset = 205; break;
        case 212: offset = 77; break;
        case 213: offset = 126; break;
        case 214: offset = 223; break;
        case 215: offset = 23; break;
        case 216: offset = 162; break;
        case 217: offset = 226; break;
        case 218: offset = 200; break;
        case 219: offset = 79; break;
        case 220: offset = 132; break;
        case 221: offset = 149; break;
        case 222: offset = 80; break;
        case 223: offset = 113; break;
        case 224: offset = 20; break;
        case 225: offset = 42; break;
        case 226: offset = 153; break;
        case 227: offset = 179; break;
        case 228: offset = 16; break;
        case 229: offset = 50; break;
        case 230: offset = 117; break;
        case 231: offset = 67; break;
        case 232: offset = 62; break;
        case 233: offset = 148; break;
        case 234: offset = 136; break;
        case 235: offset = 115; break;
        case 236: offset = 218; break;
        case 237: offset = 125; break;
        case 238: offset = 197; break;
        case 239: offset = 211; break;
        case 240: offset = 210; break;
        case 241: offset = 214; break;
        case 242: offset = 143; break;
        case 243: offset = 39; break;
        case 244: offset = 215; break;
        case 245: offset = 72; break;
        case 246: offset = 204; break;
        case 247: offset = 51; break;
        case 248: offset = 202; break;
        case 249: offset = 194; break;
        case 250: offset = 98; break;
        case 251: offset = 64; break;
        case 252: offset = 93; break;
        case 253: offset = 208; break;
        case 254: offset = 245; break;
        default: offset = 121; break;
      }
      int mixed = seed ^ key;
      int evenKey = (mixed & 0xff) - offset;
      if (evenKey < 0) {
        evenKey += 256;
      }
      int oddKey = ((mixed & 0xffff) >>> 8) - offset;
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
      DECODED_STRINGS[slot] = new String(chars).intern();
    }
    return DECODED_STRINGS[slot];
  }
}
