package com.S.O.S.pluginui;

import com.account.ide.core.Config;
import com.account.ide.core.MessageBundle;
import com.S.O.S.cache.BundledPluginInfo;
import com.intellij.icons.AllIcons;
import com.intellij.ide.nls.NlsMessages;
import com.intellij.ide.plugins.IdeaPluginDescriptor;
import com.intellij.ide.plugins.PluginManagerCore;
import com.intellij.ide.plugins.newui.PluginLogoApi;
import com.intellij.openapi.util.NlsContexts;
import com.intellij.openapi.util.SystemInfo;
import com.intellij.ui.AppUIUtil;
import com.intellij.ui.DarculaColors;
import com.intellij.ui.GroupHeaderSeparator;
import com.intellij.ui.JBColor;
import com.intellij.ui.LayeredIcon;
import com.intellij.ui.components.JBBox;
import com.intellij.ui.popup.list.SelectablePanel;
import com.intellij.ui.scale.ScaleContext;
import com.intellij.util.ui.JBInsets;
import com.intellij.util.ui.JBUI;
import com.intellij.util.ui.UIUtil;
import com.intellij.util.ui.accessibility.AccessibleContextUtil;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.ListCellRenderer;
import javax.swing.SwingUtilities;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;

public final class PluginListRenderer implements ListCellRenderer {
    private static final String[] encryptedStrings;
    private static final String[] decryptedStrings;

    private final @NotNull Map<String, Icon> iconCache;
    private final @NotNull Session session;
    private boolean active = true;

    // Unpacks the string table; single entries are decoded lazily by decryptString.
    static {
        String[] strings = new String[18];
        int count = 0;
        String data = "";
        int dataLength = data.length();
        int partLength = '\u0004';
        int position = -1;
        int key = 122;
        boolean secondPart = false;
        while (true) {
            position++;
            char[] charArray = data.substring(position, position + partLength).toCharArray();
            int j = 0;
            do {
                int mask;
                switch (j % 7) {
                    case 0 -> mask = 49;
                    case 1 -> mask = 69;
                    case 2 -> mask = 104;
                    case 3, 4 -> mask = 87;
                    case 5 -> mask = 10;
                    default -> mask = 15;
                }
                charArray[j] = (char) (charArray[j] ^ (key ^ mask));
                j++;
            } while (j < charArray.length);
            strings[count++] = new String(charArray).intern();
            position += partLength;
            if (position < dataLength) {
                partLength = data.charAt(position);
                continue;
            }
            if (secondPart) {
                break;
            }
            data = "";
            dataLength = data.length();
            partLength = '\u0011';
            position = -1;
            key = 21;
            secondPart = true;
        }
        encryptedStrings = strings;
        decryptedStrings = new String[18];
    }

    public PluginListRenderer(final Session session, final long key) {
        iconCache = new HashMap<>();
        fetchPlugins(plugins -> {
            for (IdeaPluginDescriptor plugin : plugins) {
                if (plugin.getProductCode() == null) {
                    continue;
                }
                final var icon = PluginLogoApi.getIcon(plugin, 40, 40, null);
                iconCache.put(plugin.getProductCode(), icon);
            }
        });

        this.session = session;
    }

    private static void fetchPlugins(
            final Consumer<List<? extends IdeaPluginDescriptor>> listConsumer
    ) {
        if (PluginManagerCore.arePluginsInitialized()) {
            listConsumer.accept(Arrays.asList(PluginManagerCore.getPlugins()));
        } else {
            PluginManagerCore.INSTANCE.getEnabledPluginRawList().thenAcceptAsync(listConsumer, runnable -> SwingUtilities.invokeLater(runnable));
        }
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public Component createCellComponent(
            final JList list, final Config config, final int index, final boolean isSelected,
            final long key, final boolean cellHasFocus
    ) {
        final long titleKey = key ^ 0x681c50b29469L;
        final long dateKey = key ^ 0x71b26fd1afa2L;
        final long colorKey = key ^ 0x7e0e0be5e2efL;
        final long headerKey = key ^ 0x73ce2fbfa6f9L;
        final var panel = new JPanel(new BorderLayout());
        panel.setOpaque(false);

        final var listFg = UIUtil.getListForeground(isSelected, true);

        final var entry = session.getEntry(config);
        final var result = entry == null ? null : entry.getResult();

        final boolean isDisabled = !LicenseChecker.isOpenSourceKind(config) && (result == null || result.isExpired());
        Icon icon = getPluginIcon(config, isDisabled);
        final var iconLabel = new JLabel(icon);
        iconLabel.setBorder(JBUI.Borders.empty(6, 10));
        panel.add(iconLabel, decryptString(1728813300 + (char) -17468, -1728813300 + -(char) -6609, (int) key));

        final var infoPanel = new JBBox(BoxLayout.Y_AXIS);
        infoPanel.add(Box.createVerticalGlue());
        infoPanel.setBorder(JBUI.Borders.emptyRight(10));

        final var title1 = new JLabel(getTitle(config, titleKey));
        title1.setFont(title1.getFont().deriveFont(13f).deriveFont(Font.BOLD));
        title1.setForeground(listFg);
        infoPanel.add(title1);

        infoPanel.add(Box.createVerticalStrut(JBUI.scale(3)));

        final var date = new JLabel(getDateText(dateKey, config));
        Color dateColor = result != null && result.isExpired()
                ? (isSelected ? getHighlightColor() : getNamedColor(colorKey))
                : listFg;
        date.setForeground(dateColor);
        if (!SystemInfo.isWindows) {
            final var font = date.getFont();
            date.setFont(font.deriveFont(font.getSize() - 1f));
        }
        infoPanel.add(date);
        infoPanel.add(Box.createVerticalGlue());

        panel.add(infoPanel, decryptString(1728813300 + (char) -17467, -1728813300 + -(char) -8253, (int) key));

        final var res1 = SelectablePanel.wrap(panel);
        if (!active) {
            res1.setOpaque(false);
        }
        if (isSelected) {
            res1.setSelectionColor(UIUtil.getListBackground(isSelected, true));
        }
        res1.setBackground(UIUtil.getListBackground());
        res1.setSelectionArc(JBUI.CurrentTheme.Popup.Selection.ARC.get());

        final JBInsets insets = JBUI.insets(0, JBUI.CurrentTheme.Popup.Selection.LEFT_RIGHT_INSET.get());
        res1.setSelectionInsets(insets);
        res1.setBorder(JBUI.Borders.empty(insets));

        // The first non-current item of a group gets a header; the current product at the top gets one without a line.
        var res = (Component) res1;
        if (isNotCurrent(config) && (index == 0 || !isNotCurrent((Config) list.getModel().getElementAt(index - 1)))) {
            res = createGroupHeader(list, res1,
                    MessageBundle.message(decryptString(1728813300 + (char) -17466, 1728813300 + (char) -14484, (int) key)),
                    false, headerKey);
        } else if (!isNotCurrent(config) && index == 0) {
            res = createGroupHeader(list, res1,
                    MessageBundle.message(decryptString(1728813300 + (char) -17465, 1728813300 + (char) -17825, (int) key)),
                    true, headerKey);
        }

        final var resC = (JPanel) res;
        resC.getAccessibleContext().setAccessibleName(AccessibleContextUtil.combineAccessibleStrings(title1.getText(),
                decryptString(1728813300 + (char) -17464, -1728813300 + -(char) -14796, (int) key), date.getText()));
        if (!active) {
            resC.setOpaque(false);
        }
        return res;
    }

    private @Nls String getTitle(final Config config, final long key) {
        if (config == LicenseChecker.licenseType) {
            return MessageBundle.message(decryptString(935184450 + (char) -1902, 935184450 + (char) -1999, (int) key));
        }

        return session.getDisplayName(config);
    }

    private @NotNull JPanel createGroupHeader(
            JList list, SelectablePanel panel, @Nls String caption, boolean hideLine, long key
    ) {
        final var header = new JBBox(BoxLayout.X_AXIS);
        header.setOpaque(active);
        header.setBackground(list.getBackground());
        final var separator = new GroupHeaderSeparator(new JBInsets(0, 20, 8, 0));
        separator.setCaption(caption);
        separator.setHideLine(hideLine);
        separator.setCaptionCentered(false);
        header.add(separator);

        final JPanel result = new GroupHeaderPanel(this, new BorderLayout());
        result.add(panel, decryptString(1219737420 + 15099, 1219737420 + 4426, (int) key));
        result.add(header, decryptString(1219737420 + 15098, -1219737420 - 6314, (int) key));
        return result;
    }

    private boolean isNotCurrent(final Config item) {
        return !item.equals(session.getCurrentConfig());
    }

    private @NlsContexts.Label
    String getDateText(final long key, final Config config) {
        if (config == LicenseChecker.licenseType || LicenseChecker.isOpenSourceKind(config)) {
            return " ";
        }

        final var entry = session.getEntry(config);
        final var result = entry == null ? null : entry.getResult();
        if (result == null) {
            if (isNotCurrent(config)) {
                return MessageBundle.message(decryptString(148764450 + 1008, -148764450 - -20731, (int) key));
            } else {
                return MessageBundle.message(decryptString(148764450 + 1009, -148764450 - -24129, (int) key));
            }
        }

        if (result.isExpired()) {
            return MessageBundle.message(decryptString(148764450 + 1006, -148764450 - -14885, (int) key));
        }

        final var until = result.getExpirationDate();
        if (until == null || result instanceof BundledPluginInfo) {
            return MessageBundle.message(decryptString(148764450 + 1007, 148764450 - 24115, (int) key));
        }

        return MessageBundle.message(decryptString(148764450 + 1012, -148764450 - -2428, (int) key), NlsMessages.formatDateLong(until));
    }

    private Icon getPluginIcon(final Config config, boolean isDisabled) {
        Icon baseIcon = isNotCurrent(config) ? iconCache.get(config.getProductCode()) : AppUIUtil.loadApplicationIcon(ScaleContext.create(), 40);
        if (config == LicenseChecker.licenseType) {
            baseIcon = AllIcons.Plugins.PluginLogo;
        }
        if (baseIcon == null) {
            return null;
        }

        if (isDisabled) {
            final var res = new LayeredIcon(2);
            res.setIcon(baseIcon, 0, 0);
            res.setIcon(AllIcons.Plugins.Disabled, 1, 6);
            return res;
        }

        return baseIcon;
    }

    private static @NotNull JBColor getNamedColor(final long key) {
        return JBColor.namedColor(decryptString(1827246870 + 9028, 1827246870 - 3077, (int) key),
                new JBColor(new Color(0xC7222D), DarculaColors.RED));
    }

    private static JBColor getHighlightColor() {
        return JBColor.PINK;
    }

    @Override
    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
        return createCellComponent(list, (Config) value, index, isSelected, 0x51596e8c0d9aL ^ 0x59d9f67fb739L, cellHasFocus);
    }

    private static String decryptString(int id, int seed, int key) {
        int index = (id ^ key ^ 0xffffee1b) & 0xffff;
        if (decryptedStrings[index] == null) {
            char[] charArray = encryptedStrings[index].toCharArray();
            int offset;
            switch (charArray[0] & 0xff) {
                case 0: offset = 239; break;
                case 1: offset = 107; break;
                case 2: offset = 58; break;
                case 3: offset = 62; break;
                case 4: offset = 139; break;
                case 5: offset = 26; break;
                case 6: offset = 92; break;
                case 7: offset = 176; break;
                case 8: offset = 173; break;
                case 9: offset = 86; break;
                case 10: offset = 237; break;
                case 11: offset = 238; break;
                case 12: offset = 168; break;
                case 13: offset = 159; break;
                case 14: offset = 112; break;
                case 15: offset = 242; break;
                case 16: offset = 156; break;
                case 17: offset = 20; break;
                case 18: offset = 36; break;
                case 19: offset = 48; break;
                case 20: offset = 98; break;
                case 21: offset = 85; break;
                case 22: offset = 94; break;
                case 23: offset = 188; break;
                case 24: offset = 189; break;
                case 25: offset = 217; break;
                case 26: offset = 99; break;
                case 27: offset = 105; break;
                case 28: offset = 81; break;
                case 29: offset = 73; break;
                case 30: offset = 167; break;
                case 31: offset = 101; break;
                case 32: offset = 42; break;
                case 33: offset = 208; break;
                case 34: offset = 183; break;
                case 35: offset = 140; break;
                case 36: offset = 216; break;
                case 37: offset = 201; break;
                case 38: offset = 230; break;
                case 39: offset = 104; break;
                case 40: offset = 29; break;
                case 41: offset = 12; break;
                case 42: offset = 213; break;
                case 43: offset = 170; break;
                case 44: offset = 57; break;
                case 45: offset = 68; break;
                case 46: offset = 91; break;
                case 47: offset = 190; break;
                case 48: offset = 222; break;
                case 49: offset = 116; break;
                case 50: offset = 43; break;
                case 51: offset = 214; break;
                case 52: offset = 93; break;
                case 53: offset = 197; break;
                case 54: offset = 245; break;
                case 55: offset = 254; break;
                case 56: offset = 191; break;
                case 57: offset = 119; break;
                case 58: offset = 178; break;
                case 59: offset = 15; break;
                case 60: offset = 53; break;
                case 61: offset = 117; break;
                case 62: offset = 52; break;
                case 63: offset = 211; break;
                case 64: offset = 19; break;
                case 65: offset = 194; break;
                case 66: offset = 252; break;
                case 67: offset = 145; break;
                case 68: offset = 163; break;
                case 69: offset = 75; break;
                case 70: offset = 87; break;
                case 71: offset = 137; break;
                case 72: offset = 174; break;
                case 73: offset = 124; break;
                case 74: offset = 74; break;
                case 75: offset = 198; break;
                case 76: offset = 241; break;
                case 77: offset = 11; break;
                case 78: offset = 102; break;
                case 79: offset = 17; break;
                case 80: offset = 23; break;
                case 81: offset = 148; break;
                case 82: offset = 187; break;
                case 83: offset = 84; break;
                case 84: offset = 236; break;
                case 85: offset = 152; break;
                case 86: offset = 203; break;
                case 87: offset = 8; break;
                case 88: offset = 69; break;
                case 89: offset = 7; break;
                case 90: offset = 45; break;
                case 91: offset = 171; break;
                case 92: offset = 96; break;
                case 93: offset = 209; break;
                case 94: offset = 65; break;
                case 95: offset = 127; break;
                case 96: offset = 246; break;
                case 97: offset = 234; break;
                case 98: offset = 224; break;
                case 99: offset = 202; break;
                case 100: offset = 142; break;
                case 101: offset = 181; break;
                case 102: offset = 3; break;
                case 103: offset = 78; break;
                case 104: offset = 185; break;
                case 105: offset = 157; break;
                case 106: offset = 229; break;
                case 107: offset = 110; break;
                case 108: offset = 34; break;
                case 109: offset = 97; break;
                case 110: offset = 149; break;
                case 111: offset = 244; break;
                case 112: offset = 40; break;
                case 113: offset = 67; break;
                case 114: offset = 164; break;
                case 115: offset = 160; break;
                case 116: offset = 115; break;
                case 117: offset = 232; break;
                case 118: offset = 218; break;
                case 119: offset = 248; break;
                case 120: offset = 113; break;
                case 121: offset = 64; break;
                case 122: offset = 141; break;
                case 123: offset = 118; break;
                case 124: offset = 0; break;
                case 125: offset = 207; break;
                case 126: offset = 215; break;
                case 127: offset = 6; break;
                case 128: offset = 70; break;
                case 129: offset = 63; break;
                case 130: offset = 44; break;
                case 131: offset = 30; break;
                case 132: offset = 51; break;
                case 133: offset = 13; break;
                case 134: offset = 226; break;
                case 135: offset = 138; break;
                case 136: offset = 2; break;
                case 137: offset = 195; break;
                case 138: offset = 28; break;
                case 139: offset = 129; break;
                case 140: offset = 158; break;
                case 141: offset = 169; break;
                case 142: offset = 47; break;
                case 143: offset = 89; break;
                case 144: offset = 100; break;
                case 145: offset = 37; break;
                case 146: offset = 50; break;
                case 147: offset = 90; break;
                case 148: offset = 227; break;
                case 149: offset = 200; break;
                case 150: offset = 243; break;
                case 151: offset = 35; break;
                case 152: offset = 122; break;
                case 153: offset = 193; break;
                case 154: offset = 135; break;
                case 155: offset = 82; break;
                case 156: offset = 155; break;
                case 157: offset = 134; break;
                case 158: offset = 136; break;
                case 159: offset = 59; break;
                case 160: offset = 249; break;
                case 161: offset = 54; break;
                case 162: offset = 192; break;
                case 163: offset = 32; break;
                case 164: offset = 121; break;
                case 165: offset = 172; break;
                case 166: offset = 4; break;
                case 167: offset = 165; break;
                case 168: offset = 108; break;
                case 169: offset = 21; break;
                case 170: offset = 27; break;
                case 171: offset = 184; break;
                case 172: offset = 186; break;
                case 173: offset = 199; break;
                case 174: offset = 80; break;
                case 175: offset = 103; break;
                case 176: offset = 179; break;
                case 177: offset = 83; break;
                case 178: offset = 133; break;
                case 179: offset = 31; break;
                case 180: offset = 5; break;
                case 181: offset = 49; break;
                case 182: offset = 22; break;
                case 183: offset = 1; break;
                case 184: offset = 109; break;
                case 185: offset = 175; break;
                case 186: offset = 126; break;
                case 187: offset = 180; break;
                case 188: offset = 146; break;
                case 189: offset = 130; break;
                case 190: offset = 210; break;
                case 191: offset = 132; break;
                case 192: offset = 38; break;
                case 193: offset = 147; break;
                case 194: offset = 144; break;
                case 195: offset = 106; break;
                case 196: offset = 41; break;
                case 197: offset = 143; break;
                case 198: offset = 182; break;
                case 199: offset = 14; break;
                case 200: offset = 114; break;
                case 201: offset = 79; break;
                case 202: offset = 233; break;
                case 203: offset = 111; break;
                case 204: offset = 212; break;
                case 205: offset = 120; break;
                case 206: offset = 153; break;
                case 207: offset = 123; break;
                case 208: offset = 161; break;
                case 209: offset = 131; break;
                case 210: offset = 46; break;
                case 211: offset = 205; break;
                case 212: offset = 151; break;
                case 213: offset = 253; break;
                case 214: offset = 125; break;
                case 215: offset = 196; break;
                case 216: offset = 95; break;
                case 217: offset = 16; break;
                case 218: offset = 235; break;
                case 219: offset = 154; break;
                case 220: offset = 220; break;
                case 221: offset = 221; break;
                case 222: offset = 72; break;
                case 223: offset = 18; break;
                case 224: offset = 206; break;
                case 225: offset = 255; break;
                case 226: offset = 24; break;
                case 227: offset = 88; break;
                case 228: offset = 223; break;
                case 229: offset = 39; break;
                case 230: offset = 76; break;
                case 231: offset = 66; break;
                case 232: offset = 150; break;
                case 233: offset = 177; break;
                case 234: offset = 231; break;
                case 235: offset = 60; break;
                case 236: offset = 10; break;
                case 237: offset = 219; break;
                case 238: offset = 56; break;
                case 239: offset = 225; break;
                case 240: offset = 240; break;
                case 241: offset = 166; break;
                case 242: offset = 61; break;
                case 243: offset = 251; break;
                case 244: offset = 162; break;
                case 245: offset = 204; break;
                case 246: offset = 33; break;
                case 247: offset = 128; break;
                case 248: offset = 55; break;
                case 249: offset = 71; break;
                case 250: offset = 250; break;
                case 251: offset = 25; break;
                case 252: offset = 247; break;
                case 253: offset = 9; break;
                case 254: offset = 228; break;
                default: offset = 77; break;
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
            for (int j = 0; j < charArray.length; j++) {
                if (j % 2 == 0) {
                    charArray[j] = (char) (charArray[j] ^ evenKey);
                    evenKey = ((evenKey >>> 3 | evenKey << 5) ^ charArray[j]) & 0xff;
                } else {
                    charArray[j] = (char) (charArray[j] ^ oddKey);
                    oddKey = ((oddKey >>> 3 | oddKey << 5) ^ charArray[j]) & 0xff;
                }
            }
            decryptedStrings[index] = new String(charArray).intern();
        }
        return decryptedStrings[index];
    }
}
