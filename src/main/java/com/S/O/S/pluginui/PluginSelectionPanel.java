package com.S.O.S.pluginui;

import com.app.common.model.Result;
import com.app.ide.core.AgreementHooks;
import com.app.ide.core.Config;
import com.app.ide.core.Item;
import com.app.ide.core.MessageBundle;
import com.S.O.S.cache.FeedbackChannel;
import com.search.task.Account;
import com.search.task.ConnectionImpl;
import com.intellij.ide.plugins.IdeaPluginDescriptor;
import com.intellij.ide.plugins.newui.PluginLogoApi;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.util.Disposer;
import com.intellij.ui.JBColor;
import com.intellij.ui.components.JBBox;
import com.intellij.ui.components.JBCheckBox;
import com.intellij.ui.components.JBList;
import com.intellij.ui.components.JBScrollPane;
import com.intellij.util.ui.JBUI;
import com.intellij.util.ui.UIUtil;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;

import org.jetbrains.annotations.Nullable;

public final class PluginSelectionPanel extends JPanel implements Disposable {
  final Session source;
  final JList<Config> pluginList;
  private final Box detailBox = JBBox.createHorizontalBox();
  private final PluginListModel model;
  final StatusBar listener;
  private final Map<Config, Listener> cellsByPlugin;
  private static final String[] ENCODED_STRINGS;
  private static final String[] DECODED_STRINGS;

  // Unpacks the encoded string table that decodeString reads from.
  static {
    String[] strings = new String[9];
    int count = 0;
    String data = "";
    int dataLength = data.length();
    char chunkLength = '\u0006';
    int position = -1;
    int mask = 82;
    boolean lastPart = false;
    while (true) {
      position++;
      char[] chars = data.substring(position, position + chunkLength).toCharArray();
      int index = 0;
      do {
        int salt;
        switch (index % 7) {
          case 0: salt = 105; break;
          case 1: salt = 122; break;
          case 2: salt = 111; break;
          case 3: salt = 121; break;
          case 4: salt = 34; break;
          case 5: salt = 122; break;
          default: salt = 116; break;
        }
        chars[index] = (char) (chars[index] ^ (mask ^ salt));
        index++;
      } while (index < chars.length);
      strings[count++] = new String(chars).intern();
      if ((position += chunkLength) < dataLength) {
        chunkLength = data.charAt(position);
        continue;
      }
      if (lastPart) {
        break;
      }
      data = "";
      dataLength = data.length();
      chunkLength = '7';
      position = -1;
      mask = 75;
      lastPart = true;
    }
    ENCODED_STRINGS = strings;
    DECODED_STRINGS = new String[9];
  }

  public PluginSelectionPanel(int hi, int lo, Session session, StatusBar status, char tag) {
    super(new BorderLayout());
    long key = (long) hi << 32 | (long) lo << 48 >>> 32 | (long) tag << 48 >>> 48;
    long modelKey = key ^ 0x260f356d5673L;
    long addKey = key ^ 0x2efef8aa2ac1L;
    long rendererKey = key ^ 0x4dfe9868234fL;
    long listKey = key ^ 0x6eaa8fbf44f3L;
    long cellsKey = key ^ 0x3fa5d89dee27L;
    long accountsKey = key ^ 0x75d63c45495fL;
    long selectionKey = key ^ 0x3b8860755b9L;
    long updatesKey = key ^ 0x43fc2e4762eaL;
    long listenerKey = key ^ 0x2b025524d05fL;
    AgreementHooks[] guard = NotificationUtil.getGuardStates();
    this.source = session;
    this.listener = status;
    model = new PluginListModel(modelKey, session);
    if (guard != null && !LicenseChecker.getLicensedPlugins().isEmpty()) {
      model.addConfig(addKey, LicenseChecker.licenseType);
    }

    pluginList = guard != null ? createPluginList(listKey, model, new PluginListRenderer(session, rendererKey)) : null;
    ConnectionImpl connection = new ConnectionImpl(session.getEndpoint(), FeedbackChannel.OTHER);
    cellsByPlugin = createCells(session, (int) (cellsKey >>> 32), (int) (cellsKey << 32 >>> 48), connection,
        (char) (cellsKey << 48 >>> 48));

    JScrollPane pane = new JBScrollPane(pluginList);
    pane.setBorder(null);
    pane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);

    AccountsPanel accounts = new AccountsPanel((int) (accountsKey >>> 32), connection,
        (int) (accountsKey << 32 >>> 48), (char) (accountsKey << 48 >>> 48));
    accounts.setOpaque(false);
    accounts.setBorder(JBUI.Borders.empty(10));

    JPanel panel = new JPanel(new BorderLayout());
    panel.setBackground(UIUtil.getListBackground());
    panel.add(pane, decodeString(-1690016580 + -(char) -19590, 1690016580 + 31682, (int) key));
    panel.add(accounts, decodeString(-1690016580 + -(char) -19591, -1690016580 + -(char) -32122, (int) key));
    pluginList.addListSelectionListener(e -> {
      long base = 128572067823952L;
      long checkBoxKey = base ^ 0xbee0bf3481cL;
      long detailKey = base ^ 0x714dbc304528L;
      AgreementHooks[] listGuard = NotificationUtil.getGuardStates();
      Config item = pluginList.getSelectedValue();
      if (listGuard != null && item == null) {
        pluginList.setSelectedIndex(0);
        if (listGuard != null) return;
      }

      if (item == LicenseChecker.licenseType) {
        buildCheckBoxes(checkBoxKey);
        if (listGuard != null) return;
      }

      showDetails(detailKey, item);
    });
    detailBox.setBorder(JBUI.Borders.customLine(JBColor.border(), 0, 1, 0, 0));

    add(panel, decodeString(-1690016580 + -(char) -19588, -1690016580 + -(char) -9763, (int) key));
    add(detailBox, decodeString(-1690016580 + -(char) -19589, -1690016580 + -(char) -32121, (int) key));

    Config selected = session.getSelectedConfig();
    if (guard != null && selected == null) {
      pluginList.setSelectedIndex(0);
    } else {
      pluginList.setSelectedValue(selected, true);
    }

    updateSelection(selectionKey);
    bindUpdates(connection, updatesKey);
    connection.addListener(listenerKey, new AccountListener(this, session));
  }

  private static int defaultWidth() { return JBUI.scale(250); }
  private JList createPluginList(long seed, PluginListModel items, PluginListRenderer renderer) {
    long configKey = seed ^ 0x24a57065981cL;
    long cellKey = seed ^ 0x295e8c0f4751L;
    AgreementHooks[] guard = NotificationUtil.getGuardStates();
    boolean hasApplication = ApplicationManager.getApplication() != null;
    JList list = hasApplication ? new JBList(items) : new JList<>(items);
    list.setCellRenderer(renderer);
    list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    int width = defaultWidth();
    for (int index = 0; index < items.getSize(); index++) {
      Component cell = renderer.createCellComponent(list, items.getConfig(index, configKey), 0, false, cellKey, false);
      width = Integer.max(width, cell.getPreferredSize().width);
      if (guard == null) break;
    }

    Dimension max = list.getMaximumSize();
    max.width = width;
    list.setMaximumSize(max);
    Dimension preferred = list.getPreferredSize();
    preferred.width = width;
    if (guard != null) {
      list.setPreferredSize(preferred);
    }
    if (guard != null && hasApplication) {
      ((JBList) list).setExpandableItemsEnabled(true);
    } else {
      list.addMouseMotionListener(new StateFuture(this, list, items));
    }
    list.getAccessibleContext().setAccessibleName(MessageBundle.getMessage(
        decodeString(352185090 - (char) -2741, 352054020 + (char) -18075, (int) seed)));
    return list;
  }

  public void dispose() {
  }

  private static void bindUpdates(Account account, long key) {
    account.addListener(key ^ 0x68fe7b63b2b5L, new AccountUpdater(account));
  }

  @Nullable
  public JComponent getDetailContent(long key) {
    long detailKey = key ^ 0x2f0410fbfd49L;
    AgreementHooks[] guard = NotificationUtil.getGuardStates();
    Component component = detailBox;
    if (guard != null) {
      if (detailBox.getComponentCount() <= 0) {
        return null;
      }
      component = detailBox.getComponent(0);
      if (!(component instanceof Listener)) {
        return null;
      }
    }

    return ((Listener) component).createDetail(detailKey);
  }

  private void buildCheckBoxes(long key) {
    List licensedPlugins = LicenseChecker.getLicensedPlugins();
    List checkBoxes = new ArrayList();
    JButton button = new JButton(MessageBundle.getMessage(
        decodeString(-1885573020 - -(char) -28505, -1885573020 - -(char) -8587, (int) key)));
    // Enables the button only while at least one check box is selected.
    Runnable action = () -> {
      AgreementHooks[] guard = NotificationUtil.getGuardStates();
      Iterator<?> iterator = checkBoxes.iterator();
      while (iterator.hasNext()) {
        JBCheckBox checkBox = (JBCheckBox) iterator.next();
        if (guard == null) {
          return;
        }
        if (checkBox.isSelected()) {
          button.setEnabled(true);
          return;
        }
      }
      button.setEnabled(false);
    };
    licensedPlugins.forEach((Consumer<IdeaPluginDescriptor>) pluginDescriptor -> {
      JBCheckBox checkBox = new JBCheckBox(pluginDescriptor.getName());
      checkBoxes.add(checkBox);
      checkBox.setTextIcon(PluginLogoApi.getIcon(pluginDescriptor, 16, 16, null));
      checkBox.setBorder(JBUI.Borders.empty(4, 12, 8, 0));
      checkBox.addChangeListener(e -> action.run());
    });

    action.run();
    button.addActionListener(new SelectAllAction(this, licensedPlugins, checkBoxes));
    JPanel panel = new JPanel();
    panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
    panel.add(new JLabel(MessageBundle.getMessage(
        decodeString(-1885573020 - -(char) -28506, -1885573020 - -(char) -15551, (int) key))));
    checkBoxes.forEach((Consumer<JBCheckBox>) checkBox -> panel.add(checkBox));
    panel.add(button);
    panel.setBorder(JBUI.Borders.empty(16));
    SwingUtilities.invokeLater(() -> {
      detailBox.removeAll();
      detailBox.add(JBUI.Panels.simplePanel().addToTop(JBUI.Panels.simplePanel().addToLeft(panel)));
      detailBox.revalidate();
      detailBox.repaint();
    });
  }

  @Nullable
  public Listener cellFor(long key, Config config) {
    return (Listener) cellsByPlugin.get(config);
  }

  private Listener createCell(Config config, Session session, long key, Account account) {
    long cellKey = key ^ 0x124036ea50aeL;
    long bindKey = key ^ 0x2f6371aa99b1L;
    AgreementHooks[] guard = NotificationUtil.getGuardStates();
    Listener listener = new Listener((int) (cellKey >>> 32), config, session, (int) (cellKey << 32 >>> 48),
        (char) (cellKey << 48 >>> 48), account,
        (guard != null && session.getSelectedConfig() != config) ? null : session.getSelectedLabel());

    Disposer.register(this, listener);
    listener.bindModel(bindKey, model);
    listener.bindSelection(bindKey, changed -> updateSelection(0x2d1b5098fb45L ^ 0x61d74ddc17fdL));
    listener.bindListener(bindKey, new ListenerCallback(this));
    listener.setMinimumSize(listener.getPreferredSize());
    return listener;
  }

  private Map createCells(Session session, int hi, int lo, Account account, char tag) {
    long key = (long) hi << 32 | (long) lo << 48 >>> 32 | (long) tag << 48 >>> 48;
    long cellKey = key ^ 0x2f7bd58ea892L;
    AgreementHooks[] guard = NotificationUtil.getGuardStates();
    Map map = new HashMap();
    Config config = session.getConfig();
    if (guard == null) {
      return map;
    }
    if (config != null) {
      map.put(config, createCell(config, source, cellKey, account));
    }

    session.getConfigs().forEach(notificationCache -> {
      long base = 136584862136688L;
      map.put(notificationCache, createCell(notificationCache, source, base ^ 0x2393b26086c4L, account));
    });

    return map;
  }

  private void showDetails(long key, Config config) {
    JPanel panel = (JPanel) cellsByPlugin.get(config);
    detailBox.removeAll();
    detailBox.add(panel);
    detailBox.repaint();
  }

  private void updateSelection(long key) {
    long collectKey = key ^ 0x6bd4b5425340L;
    long statusKey = key ^ 0x22aa2489ba28L;
    AgreementHooks[] guard = NotificationUtil.getGuardStates();
    Config config = source.getConfig();
    boolean flag;
    if (config == null) {
      flag = true;
    } else {
      boolean contained = collectSelected(false, collectKey).contains(config);
      flag = guard == null ? contained : !contained;
    }
    listener.setStatusVisible(flag, statusKey);

    Set selected = collectSelected(true, collectKey);
    if (config != null && guard != null && !flag) {
      selected.add(config);
    }

    int selectCount = flag ? 1 : 0;
    if (guard != null) {
      if (!flag || selected.isEmpty()) {
        return;
      }
      selectCount = 0;
    }

    int totalCount = 0;
    for (Object o : selected) {
      Item item = source.getItem((Config) o);
      if (guard == null) {
        return;
      }
      if (item == null) {
        continue;
      }
      if (item.isSelected()) {
        ++totalCount;
      } else {
        ++selectCount;
      }
    }

    listener.setStatus((selectCount > 0)
        ? MessageBundle.getMessage(decodeString(491119290 - (char) -578, -491119290 - -(char) -1719, (int) key),
            selectCount)
        : MessageBundle.getMessage(decodeString(491119290 - (char) -569, 490988220 + (char) -13178, (int) key),
            totalCount));
  }

  private Set collectSelected(boolean b, long key) {
    long configKey = key ^ 0x2263cc9fda16L;
    AgreementHooks[] guard = NotificationUtil.getGuardStates();
    Set<Config> set = null;
    int size = model.getSize();
    for (int index = 0; index < size; index++) {
      Config config = model.getConfig(index, configKey);
      Item item = source.getItem(config);
      if (guard == null) {
        return Collections.emptySet();
      }
      if (item == null) {
        continue;
      }
      Result result = item.getResult();
      if (result != null && (!b || !result.isActive())) {
        continue;
      }
      if (set == null) {
        set = new HashSet<>();
      }

      set.add(config);
    }

    if (guard == null) {
      return set;
    }
    if (set == null) {
      return Collections.emptySet();
    }
    return set;
  }

  private static String decodeString(int index, int seed, int key) {
    int slot = (index ^ key ^ 0x843) & 0xffff;
    if (DECODED_STRINGS[slot] == null) {
      char[] chars = ENCODED_STRINGS[slot].toCharArray();
      int shift;
      switch (chars[0] & 0xff) {
        case 0: shift = 111; break;
        case 1: shift = 172; break;
        case 2: shift = 152; break;
        case 3: shift = 101; break;
        case 4: shift = 206; break;
        case 5: shift = 135; break;
        case 6: shift = 150; break;
        case 7: shift = 241; break;
        case 8: shift = 253; break;
        case 9: shift = 54; break;
        case 10: shift = 21; break;
        case 11: shift = 60; break;
        case 12: shift = 242; break;
        case 13: shift = 213; break;
        case 14: shift = 138; break;
        case 15: shift = 23; break;
        case 16: shift = 227; break;
        case 17: shift = 156; break;
        case 18: shift = 89; break;
        case 19: shift = 12; break;
        case 20: shift = 160; break;
        case 21: shift = 24; break;
        case 22: shift = 27; break;
        case 23: shift = 48; break;
        case 24: shift = 153; break;
        case 25: shift = 237; break;
        case 26: shift = 37; break;
        case 27: shift = 57; break;
        case 28: shift = 20; break;
        case 29: shift = 0; break;
        case 30: shift = 252; break;
        case 31: shift = 88; break;
        case 32: shift = 205; break;
        case 33: shift = 31; break;
        case 34: shift = 215; break;
        case 35: shift = 81; break;
        case 36: shift = 119; break;
        case 37: shift = 182; break;
        case 38: shift = 233; break;
        case 39: shift = 179; break;
        case 40: shift = 105; break;
        case 41: shift = 203; break;
        case 42: shift = 240; break;
        case 43: shift = 72; break;
        case 44: shift = 63; break;
        case 45: shift = 216; break;
        case 46: shift = 212; break;
        case 47: shift = 43; break;
        case 48: shift = 17; break;
        case 49: shift = 120; break;
        case 50: shift = 221; break;
        case 51: shift = 97; break;
        case 52: shift = 173; break;
        case 53: shift = 68; break;
        case 54: shift = 25; break;
        case 55: shift = 181; break;
        case 56: shift = 208; break;
        case 57: shift = 236; break;
        case 58: shift = 187; break;
        case 59: shift = 157; break;
        case 60: shift = 175; break;
        case 61: shift = 82; break;
        case 62: shift = 204; break;
        case 63: shift = 115; break;
        case 64: shift = 209; break;
        case 65: shift = 165; break;
        case 66: shift = 176; break;
        case 67: shift = 83; break;
        case 68: shift = 199; break;
        case 69: shift = 194; break;
        case 70: shift = 112; break;
        case 71: shift = 33; break;
        case 72: shift = 28; break;
        case 73: shift = 11; break;
        case 74: shift = 184; break;
        case 75: shift = 232; break;
        case 76: shift = 32; break;
        case 77: shift = 124; break;
        case 78: shift = 53; break;
        case 79: shift = 197; break;
        case 80: shift = 186; break;
        case 81: shift = 228; break;
        case 82: shift = 92; break;
        case 83: shift = 118; break;
        case 84: shift = 47; break;
        case 85: shift = 16; break;
        case 86: shift = 121; break;
        case 87: shift = 139; break;
        case 88: shift = 65; break;
        case 89: shift = 170; break;
        case 90: shift = 158; break;
        case 91: shift = 75; break;
        case 92: shift = 188; break;
        case 93: shift = 222; break;
        case 94: shift = 107; break;
        case 95: shift = 1; break;
        case 96: shift = 163; break;
        case 97: shift = 56; break;
        case 98: shift = 90; break;
        case 99: shift = 40; break;
        case 100: shift = 217; break;
        case 101: shift = 132; break;
        case 102: shift = 51; break;
        case 103: shift = 225; break;
        case 104: shift = 99; break;
        case 105: shift = 130; break;
        case 106: shift = 151; break;
        case 107: shift = 235; break;
        case 108: shift = 91; break;
        case 109: shift = 174; break;
        case 110: shift = 219; break;
        case 111: shift = 211; break;
        case 112: shift = 192; break;
        case 113: shift = 102; break;
        case 114: shift = 243; break;
        case 115: shift = 168; break;
        case 116: shift = 141; break;
        case 117: shift = 183; break;
        case 118: shift = 142; break;
        case 119: shift = 190; break;
        case 120: shift = 169; break;
        case 121: shift = 251; break;
        case 122: shift = 140; break;
        case 123: shift = 131; break;
        case 124: shift = 220; break;
        case 125: shift = 167; break;
        case 126: shift = 22; break;
        case 127: shift = 42; break;
        case 128: shift = 145; break;
        case 129: shift = 180; break;
        case 130: shift = 36; break;
        case 131: shift = 123; break;
        case 132: shift = 239; break;
        case 133: shift = 133; break;
        case 134: shift = 18; break;
        case 135: shift = 96; break;
        case 136: shift = 108; break;
        case 137: shift = 93; break;
        case 138: shift = 171; break;
        case 139: shift = 207; break;
        case 140: shift = 79; break;
        case 141: shift = 67; break;
        case 142: shift = 247; break;
        case 143: shift = 128; break;
        case 144: shift = 166; break;
        case 145: shift = 58; break;
        case 146: shift = 231; break;
        case 147: shift = 229; break;
        case 148: shift = 104; break;
        case 149: shift = 13; break;
        case 150: shift = 218; break;
        case 151: shift = 77; break;
        case 152: shift = 113; break;
        case 153: shift = 87; break;
        case 154: shift = 134; break;
        case 155: shift = 10; break;
        case 156: shift = 30; break;
        case 157: shift = 246; break;
        case 158: shift = 34; break;
        case 159: shift = 73; break;
        case 160: shift = 254; break;
        case 161: shift = 214; break;
        case 162: shift = 98; break;
        case 163: shift = 195; break;
        case 164: shift = 249; break;
        case 165: shift = 39; break;
        case 166: shift = 5; break;
        case 167: shift = 109; break;
        case 168: shift = 94; break;
        case 169: shift = 14; break;
        case 170: shift = 95; break;
        case 171: shift = 100; break;
        case 172: shift = 7; break;
        case 173: shift = 200; break;
        case 174: shift = 250; break;
        case 175: shift = 64; break;
        case 176: shift = 148; break;
        case 177: shift = 50; break;
        case 178: shift = 178; break;
        case 179: shift = 59; break;
        case 180: shift = 116; break;
        case 181: shift = 147; break;
        case 182: shift = 136; break;
        case 183: shift = 52; break;
        case 184: shift = 4; break;
        case 185: shift = 66; break;
        case 186: shift = 244; break;
        case 187: shift = 193; break;
        case 188: shift = 202; break;
        case 189: shift = 126; break;
        case 190: shift = 35; break;
        case 191: shift = 191; break;
        case 192: shift = 15; break;
        case 193: shift = 234; break;
        case 194: shift = 2; break;
        case 195: shift = 49; break;
        case 196: shift = 154; break;
        case 197: shift = 164; break;
        case 198: shift = 177; break;
        case 199: shift = 6; break;
        case 200: shift = 114; break;
        case 201: shift = 76; break;
        case 202: shift = 189; break;
        case 203: shift = 129; break;
        case 204: shift = 185; break;
        case 205: shift = 70; break;
        case 206: shift = 29; break;
        case 207: shift = 3; break;
        case 208: shift = 248; break;
        case 209: shift = 62; break;
        case 210: shift = 245; break;
        case 211: shift = 55; break;
        case 212: shift = 122; break;
        case 213: shift = 196; break;
        case 214: shift = 26; break;
        case 215: shift = 46; break;
        case 216: shift = 44; break;
        case 217: shift = 223; break;
        case 218: shift = 144; break;
        case 219: shift = 78; break;
        case 220: shift = 8; break;
        case 221: shift = 159; break;
        case 222: shift = 106; break;
        case 223: shift = 230; break;
        case 224: shift = 71; break;
        case 225: shift = 127; break;
        case 226: shift = 137; break;
        case 227: shift = 149; break;
        case 228: shift = 146; break;
        case 229: shift = 41; break;
        case 230: shift = 198; break;
        case 231: shift = 224; break;
        case 232: shift = 80; break;
        case 233: shift = 155; break;
        case 234: shift = 238; break;
        case 235: shift = 9; break;
        case 236: shift = 61; break;
        case 237: shift = 69; break;
        case 238: shift = 117; break;
        case 239: shift = 84; break;
        case 240: shift = 86; break;
        case 241: shift = 210; break;
        case 242: shift = 143; break;
        case 243: shift = 162; break;
        case 244: shift = 255; break;
        case 245: shift = 45; break;
        case 246: shift = 85; break;
        case 247: shift = 38; break;
        case 248: shift = 226; break;
        case 249: shift = 74; break;
        case 250: shift = 125; break;
        case 251: shift = 201; break;
        case 252: shift = 161; break;
        case 253: shift = 19; break;
        case 254: shift = 110; break;
        default: shift = 103; break;
      }
      int mixed = seed ^ key;
      int evenMask = (mixed & 0xff) - shift;
      if (evenMask < 0) {
        evenMask += 256;
      }
      int oddMask = ((mixed & 0xffff) >>> 8) - shift;
      if (oddMask < 0) {
        oddMask += 256;
      }
      for (int position = 0; position < chars.length; position++) {
        if (position % 2 == 0) {
          chars[position] = (char) (chars[position] ^ evenMask);
          evenMask = ((evenMask >>> 3 | evenMask << 5) ^ chars[position]) & 0xff;
        } else {
          chars[position] = (char) (chars[position] ^ oddMask);
          oddMask = ((oddMask >>> 3 | oddMask << 5) ^ chars[position]) & 0xff;
        }
      }
      DECODED_STRINGS[slot] = new String(chars).intern();
    }
    return DECODED_STRINGS[slot];
  }
}
