package com.S.O.S.k.panel;

import com.app.core.ide.cache.ReflectionHelper;
import com.app.core.ide.ui.ActionContext;
import com.S.O.S.k.events.Component2;
import com.S.O.S.k.events.Flag;
import com.S.O.S.k.events.Flags;
import com.S.O.S.k.events.Message;
import com.S.O.S.k.events.Slot;
import com.intellij.ide.IdeBundle;
import com.intellij.openapi.util.NlsContexts;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.text.HtmlChunk;
import com.intellij.ui.EditorNotificationPanel;
import com.intellij.ui.InlineBanner;
import com.intellij.ui.components.JBPanel;
import com.intellij.util.ui.JBFont;
import com.intellij.util.ui.JBInsets;
import com.intellij.util.ui.JBUI;
import com.intellij.util.ui.accessibility.AccessibleAnnouncerUtil;

import java.awt.BorderLayout;
import java.awt.Insets;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.function.Consumer;

import javax.swing.GroupLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Base class for panels with a title, a content panel and message banners.
 */
abstract class NotificationPanel<T extends Component2> extends BasePanel<T> {

    @NlsContexts.DialogTitle
    @Nullable
    private final String title;

    private JLabel titleLabel;

    private static final String[] en;
    private static final String[] de;

    NotificationPanel(@NotNull T y) {
        this(y, null);
    }

    NotificationPanel(@NotNull T y, @Nullable @NlsContexts.DialogTitle String title) {
        super(y);
        this.title = title;
        setLayout(new BorderLayout());
    }

    /**
     * @return font for content panel's title
     */
    @NotNull
    static JBFont createTitleFont() {
        return JBFont.regular().biggerOn(7).asBold();
    }

    void updateTitleVisibility(boolean skipCondition) {
        titleLabel.setVisible(skipCondition && titleLabel.getText() != null);
    }

    @Override
    final void buildLayout(long x) {
        long titleKey = (x ^ 0x444f583ad90dL);
        long contentKey = (x ^ 0x5771b02476a5L);
        long bannerKey = (x ^ 0x38f99552e0caL);
        titleLabel = createTitleLabel(titleKey);
        add(titleLabel, decryptString(-1235334750 - -(char) -28712, 1235334750 - 31847, (int) x));
        JPanel contentPanel = createContentPanel(contentKey);
        add(contentPanel, decryptString(-1235334750 - -(char) -28711, -1235334750 - -31514, (int) x));
        JPanel settingsButtonsPanel = createBannerPanel(contentPanel, bannerKey);
        if (settingsButtonsPanel != null) {
            add(settingsButtonsPanel, decryptString(-1235334750 - -(char) -28714, -1235334750 - -30666, (int) x));
        }
    }

    @NotNull
    JLabel createTitleLabel(long x) {
        JLabel titleLabel = new JLabel(title);
        titleLabel.setFont(createTitleFont());
        titleLabel.setBorder(
                JBUI.Borders.empty(
                        24,
                        getHorizontalInset(),
                        20,
                        0));
        titleLabel.setVisible(false);

        return titleLabel;
    }

    @NotNull
    abstract JPanel createContentPanel(long x);

    /**
     * @return {@code true} if the content panel should be padded by the banner panel's height
     */
    protected boolean isAnnouncementEnabled() {
        return false;
    }

    @Nullable
    JPanel createBannerPanel(@Nullable JPanel contentLabel, long x) {
        long key = x ^ 0x5cad50ba1f63L;
        int high = (int) (key >>> 32);
        int middle = (int) (key << 32 >>> 48);
        int low = (int) (key << 48 >>> 48);
        JBPanel<?> panel = ComponentFactory.createFlowPanel();
        // Shows the error message if present, otherwise the info message, otherwise clears the panel
        TextButton.subscribe(high, middle, Slot.ERROR, Slot.INFO, (char) low, (Consumer<Pair>) pair -> {
            long y = 0x8cb6eef4e6aL ^ 0x4eb8be5b0079L;
            Message first = (Message) pair.first;
            Message second = (Message) pair.second;
            if (first != null) {
                addBanner(first, y, panel, contentLabel, Slot.ERROR, EditorNotificationPanel.Status.Error);
                return;
            }
            if (second != null) {
                addBanner(second, y, panel, contentLabel, Slot.INFO, EditorNotificationPanel.Status.Info);
                return;
            }
            addBanner(null, y, panel, contentLabel, null, null);
        });
        panel.setBorder(JBUI.Borders.empty(1));
        return panel;
    }

    private void addBanner(@Nullable @NlsSafe Message message, @NotNull long x, @NotNull @Nullable JPanel panel,
                           @Nullable JComponent component, @Nullable Flags flags,
                           @Nullable EditorNotificationPanel.Status status) {
        panel.removeAll();
        GroupLayout layout = new GroupLayout(panel);
        panel.setLayout(layout);
        GroupLayout.SequentialGroup hGroup = layout.createSequentialGroup();
        GroupLayout.SequentialGroup vGroup = layout.createSequentialGroup();
        layout.setHorizontalGroup(hGroup);
        layout.setVerticalGroup(vGroup);

        int inset = isCompact() ? 0 : getHorizontalInset();
        if (component != null) {
            component.setBorder(JBUI.Borders.empty(0, inset));
        }
        if (message != null && flags != null && status != null) {
            int maxWidth = switch (panelSize) {
                case LARGE -> 450;
                case SMALL -> 320;
            };
            int maxHeight = switch (panelSize) {
                case LARGE -> 660;
                case SMALL -> 480;
            };
            maxHeight = JBUI.scale(maxHeight);
            String text = message.getText();
            String html = HtmlChunk.raw(text)
                    .wrapWith(HtmlChunk.div(decryptString(-793497780 - 6535, -793497780 - -12052, (int) x) + maxWidth
                            + decryptString(-793497780 - 6538, -793497780 - -2596, (int) x)))
                    .wrapWith(HtmlChunk.html()).toString();
            InlineBanner banner = new NotificationBanner(this, html, status);
            for (Flag flag : message.getActions()) {
                banner.addAction(flag.getText(), () -> {
                    try {
                        long methodKey = 17688931911531L;
                        long contextKey = methodKey ^ 0x65be6321cc06L;
                        Consumer consumer = flag.getHandler();
                        Object[] arguments = ReflectionHelper.packArguments(
                                (ActionContext) TextButton.getValue(contextKey, Slot.ACTION_CONTEXT));
                        Method method = ReflectionHelper.resolveMethod(-4084423287360985606L, methodKey);
                        try {
                            method.invoke(consumer, arguments);
                        } catch (InvocationTargetException e) {
                            throw e.getTargetException();
                        }
                    } catch (Throwable t) {
                        throw sneakyThrow(t);
                    }
                });
            }
            ComponentFactory.makeTransparent(banner);
            boolean closable = message.isClosable();
            if (closable) {
                banner.setCloseAction(() -> TextButton.setValue(0x7c209754253eL ^ 0x6da697fd0c2eL, flags, (Object) null));
            }
            banner.showCloseButton(closable);
            hGroup.addComponent(banner, maxHeight, maxHeight, maxHeight);
            vGroup.addComponent(banner);
            if (component != null && isAnnouncementEnabled()) {
                component.setBorder(JBUI.Borders.empty(
                        JBInsets.create(
                                () -> new Insets(panel.getHeight(), inset, 0, inset),
                                new Insets(0, 0, 0, 0))));
            }
            if (AccessibleAnnouncerUtil.isAnnouncingAvailable()) {
                AccessibleAnnouncerUtil.announce(banner,
                        IdeBundle.message(decryptString(-793497780 - 6537, 793497780 - 13313, (int) x))
                                + decryptString(-793497780 - 6540, -793497780 - -13201, (int) x) + text, false);
            }
        }

        revalidate();
        repaint();
    }

    // Unpacks the encrypted string table
    static {
        String[] strings = new String[17];
        int count = 0;
        String packed = "";
        int packedLength = ""
                .length();
        char chunkLength = '\u0005';
        int position = -1;
        int key = 19;
        boolean secondPart = false;
        while (true) {
            position++;
            char[] chars = packed.substring(position, position + chunkLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 4;
                        break;
                    case 1:
                        mask = 57;
                        break;
                    case 2:
                        mask = 80;
                        break;
                    case 3:
                        mask = 79;
                        break;
                    case 4:
                        mask = 126;
                        break;
                    case 5:
                        mask = 35;
                        break;
                    default:
                        mask = 123;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            strings[count++] = new String(chars).intern();
            if ((position += chunkLength) < packedLength) {
                chunkLength = packed.charAt(position);
                continue;
            }
            if (secondPart) {
                break;
            }
            packed = "";
            packedLength = ""
                    .length();
            chunkLength = '\u0006';
            position = -1;
            key = 2;
            secondPart = true;
        }
        en = strings;
        de = new String[17];
    }

    // Decrypts an entry of the string table once and caches it
    private static String decryptString(int index, int key, int salt) {
        int slot = (index ^ salt ^ 0x5bd5) & 0xffff;
        if (de[slot] == null) {
            char[] chars = en[slot].toCharArray();
            int seed;
            switch (chars[0] & 0xff) {
                case 0:
                    seed = 173;
                    break;
                case 1:
                    seed = 129;
                    break;
                case 2:
                    seed = 210;
                    break;
                case 3:
                    seed = 28;
                    break;
                case 4:
                    seed = 18;
                    break;
                case 5:
                    seed = 158;
                    break;
                case 6:
                    seed = 93;
                    break;
                case 7:
                    seed = 214;
                    break;
                case 8:
                    seed = 252;
                    break;
                case 9:
                    seed = 128;
                    break;
                case 10:
                    seed = 221;
                    break;
                case 11:
                    seed = 152;
                    break;
                case 12:
                    seed = 151;
                    break;
                case 13:
                    seed = 25;
                    break;
                case 14:
                    seed = 239;
                    break;
                case 15:
                    seed = 182;
                    break;
                case 16:
                    seed = 195;
                    break;
                case 17:
                    seed = 194;
                    break;
                case 18:
                    seed = 140;
                    break;
                case 19:
                    seed = 115;
                    break;
                case 20:
                    seed = 49;
                    break;
                case 21:
                    seed = 142;
                    break;
                case 22:
                    seed = 178;
                    break;
                case 23:
                    seed = 189;
                    break;
                case 24:
                    seed = 73;
                    break;
                case 25:
                    seed = 89;
                    break;
                case 26:
                    seed = 86;
                    break;
                case 27:
                    seed = 46;
                    break;
                case 28:
                    seed = 134;
                    break;
                case 29:
                    seed = 196;
                    break;
                case 30:
                    seed = 61;
                    break;
                case 31:
                    seed = 20;
                    break;
                case 32:
                    seed = 98;
                    break;
                case 33:
                    seed = 190;
                    break;
                case 34:
                    seed = 114;
                    break;
                case 35:
                    seed = 77;
                    break;
                case 36:
                    seed = 246;
                    break;
                case 37:
                    seed = 120;
                    break;
                case 38:
                    seed = 198;
                    break;
                case 39:
                    seed = 100;
                    break;
                case 40:
                    seed = 244;
                    break;
                case 41:
                    seed = 255;
                    break;
                case 42:
                    seed = 148;
                    break;
                case 43:
                    seed = 75;
                    break;
                case 44:
                    seed = 87;
                    break;
                case 45:
                    seed = 33;
                    break;
                case 46:
                    seed = 224;
                    break;
                case 47:
                    seed = 181;
                    break;
                case 48:
                    seed = 156;
                    break;
                case 49:
                    seed = 21;
                    break;
                case 50:
                    seed = 4;
                    break;
                case 51:
                    seed = 220;
                    break;
                case 52:
                    seed = 27;
                    break;
                case 53:
                    seed = 96;
                    break;
                case 54:
                    seed = 218;
                    break;
                case 55:
                    seed = 161;
                    break;
                case 56:
                    seed = 123;
                    break;
                case 57:
                    seed = 229;
                    break;
                case 58:
                    seed = 31;
                    break;
                case 59:
                    seed = 197;
                    break;
                case 60:
                    seed = 145;
                    break;
                case 61:
                    seed = 99;
                    break;
                case 62:
                    seed = 160;
                    break;
                case 63:
                    seed = 32;
                    break;
                case 64:
                    seed = 205;
                    break;
                case 65:
                    seed = 217;
                    break;
                case 66:
                    seed = 1;
                    break;
                case 67:
                    seed = 47;
                    break;
                case 68:
                    seed = 91;
                    break;
                case 69:
                    seed = 119;
                    break;
                case 70:
                    seed = 144;
                    break;
                case 71:
                    seed = 118;
                    break;
                case 72:
                    seed = 251;
                    break;
                case 73:
                    seed = 211;
                    break;
                case 74:
                    seed = 135;
                    break;
                case 75:
                    seed = 92;
                    break;
                case 76:
                    seed = 3;
                    break;
                case 77:
                    seed = 38;
                    break;
                case 78:
                    seed = 36;
                    break;
                case 79:
                    seed = 7;
                    break;
                case 80:
                    seed = 192;
                    break;
                case 81:
                    seed = 30;
                    break;
                case 82:
                    seed = 94;
                    break;
                case 83:
                    seed = 122;
                    break;
                case 84:
                    seed = 6;
                    break;
                case 85:
                    seed = 117;
                    break;
                case 86:
                    seed = 52;
                    break;
                case 87:
                    seed = 95;
                    break;
                case 88:
                    seed = 55;
                    break;
                case 89:
                    seed = 227;
                    break;
                case 90:
                    seed = 83;
                    break;
                case 91:
                    seed = 62;
                    break;
                case 92:
                    seed = 57;
                    break;
                case 93:
                    seed = 121;
                    break;
                case 94:
                    seed = 212;
                    break;
                case 95:
                    seed = 108;
                    break;
                case 96:
                    seed = 250;
                    break;
                case 97:
                    seed = 127;
                    break;
                case 98:
                    seed = 104;
                    break;
                case 99:
                    seed = 154;
                    break;
                case 100:
                    seed = 230;
                    break;
                case 101:
                    seed = 78;
                    break;
                case 102:
                    seed = 188;
                    break;
                case 103:
                    seed = 177;
                    break;
                case 104:
                    seed = 167;
                    break;
                case 105:
                    seed = 29;
                    break;
                case 106:
                    seed = 237;
                    break;
                case 107:
                    seed = 168;
                    break;
                case 108:
                    seed = 164;
                    break;
                case 109:
                    seed = 238;
                    break;
                case 110:
                    seed = 80;
                    break;
                case 111:
                    seed = 133;
                    break;
                case 112:
                    seed = 56;
                    break;
                case 113:
                    seed = 187;
                    break;
                case 114:
                    seed = 207;
                    break;
                case 115:
                    seed = 146;
                    break;
                case 116:
                    seed = 245;
                    break;
                case 117:
                    seed = 5;
                    break;
                case 118:
                    seed = 107;
                    break;
                case 119:
                    seed = 213;
                    break;
                case 120:
                    seed = 26;
                    break;
                case 121:
                    seed = 169;
                    break;
                case 122:
                    seed = 228;
                    break;
                case 123:
                    seed = 193;
                    break;
                case 124:
                    seed = 231;
                    break;
                case 125:
                    seed = 71;
                    break;
                case 126:
                    seed = 84;
                    break;
                case 127:
                    seed = 159;
                    break;
                case 128:
                    seed = 85;
                    break;
                case 129:
                    seed = 242;
                    break;
                case 130:
                    seed = 225;
                    break;
                case 131:
                    seed = 219;
                    break;
                case 132:
                    seed = 68;
                    break;
                case 133:
                    seed = 110;
                    break;
                case 134:
                    seed = 162;
                    break;
                case 135:
                    seed = 43;
                    break;
                case 136:
                    seed = 64;
                    break;
                case 137:
                    seed = 191;
                    break;
                case 138:
                    seed = 14;
                    break;
                case 139:
                    seed = 254;
                    break;
                case 140:
                    seed = 149;
                    break;
                case 141:
                    seed = 155;
                    break;
                case 142:
                    seed = 97;
                    break;
                case 143:
                    seed = 136;
                    break;
                case 144:
                    seed = 11;
                    break;
                case 145:
                    seed = 137;
                    break;
                case 146:
                    seed = 124;
                    break;
                case 147:
                    seed = 69;
                    break;
                case 148:
                    seed = 44;
                    break;
                case 149:
                    seed = 39;
                    break;
                case 150:
                    seed = 138;
                    break;
                case 151:
                    seed = 183;
                    break;
                case 152:
                    seed = 48;
                    break;
                case 153:
                    seed = 70;
                    break;
                case 154:
                    seed = 186;
                    break;
                case 155:
                    seed = 199;
                    break;
                case 156:
                    seed = 116;
                    break;
                case 157:
                    seed = 202;
                    break;
                case 158:
                    seed = 12;
                    break;
                case 159:
                    seed = 9;
                    break;
                case 160:
                    seed = 163;
                    break;
                case 161:
                    seed = 13;
                    break;
                case 162:
                    seed = 175;
                    break;
                case 163:
                    seed = 165;
                    break;
                case 164:
                    seed = 201;
                    break;
                case 165:
                    seed = 37;
                    break;
                case 166:
                    seed = 166;
                    break;
                case 167:
                    seed = 88;
                    break;
                case 168:
                    seed = 105;
                    break;
                case 169:
                    seed = 113;
                    break;
                case 170:
                    seed = 106;
                    break;
                case 171:
                    seed = 103;
                    break;
                case 172:
                    seed = 130;
                    break;
                case 173:
                    seed = 153;
                    break;
                case 174:
                    seed = 112;
                    break;
                case 175:
                    seed = 248;
                    break;
                case 176:
                    seed = 131;
                    break;
                case 177:
                    seed = 249;
                    break;
                case 178:
                    seed = 125;
                    break;
                case 179:
                    seed = 50;
                    break;
                case 180:
                    seed = 253;
                    break;
                case 181:
                    seed = 176;
                    break;
                case 182:
                    seed = 2;
                    break;
                case 183:
                    seed = 74;
                    break;
                case 184:
                    seed = 53;
                    break;
                case 185:
                    seed = 232;
                    break;
                case 186:
                    seed = 235;
                    break;
                case 187:
                    seed = 65;
                    break;
                case 188:
                    seed = 171;
                    break;
                case 189:
                    seed = 17;
                    break;
                case 190:
                    seed = 215;
                    break;
                case 191:
                    seed = 132;
                    break;
                case 192:
                    seed = 60;
                    break;
                case 193:
                    seed = 54;
                    break;
                case 194:
                    seed = 23;
                    break;
                case 195:
                    seed = 35;
                    break;
                case 196:
                    seed = 76;
                    break;
                case 197:
                    seed = 143;
                    break;
                case 198:
                    seed = 172;
                    break;
                case 199:
                    seed = 141;
                    break;
                case 200:
                    seed = 79;
                    break;
                case 201:
                    seed = 157;
                    break;
                case 202:
                    seed = 24;
                    break;
                case 203:
                    seed = 126;
                    break;
                case 204:
                    seed = 109;
                    break;
                case 205:
                    seed = 240;
                    break;
                case 206:
                    seed = 102;
                    break;
                case 207:
                    seed = 42;
                    break;
                case 208:
                    seed = 179;
                    break;
                case 209:
                    seed = 222;
                    break;
                case 210:
                    seed = 10;
                    break;
                case 211:
                    seed = 16;
                    break;
                case 212:
                    seed = 59;
                    break;
                case 213:
                    seed = 204;
                    break;
                case 214:
                    seed = 15;
                    break;
                case 215:
                    seed = 0;
                    break;
                case 216:
                    seed = 234;
                    break;
                case 217:
                    seed = 34;
                    break;
                case 218:
                    seed = 180;
                    break;
                case 219:
                    seed = 170;
                    break;
                case 220:
                    seed = 19;
                    break;
                case 221:
                    seed = 41;
                    break;
                case 222:
                    seed = 241;
                    break;
                case 223:
                    seed = 81;
                    break;
                case 224:
                    seed = 66;
                    break;
                case 225:
                    seed = 243;
                    break;
                case 226:
                    seed = 101;
                    break;
                case 227:
                    seed = 40;
                    break;
                case 228:
                    seed = 174;
                    break;
                case 229:
                    seed = 206;
                    break;
                case 230:
                    seed = 51;
                    break;
                case 231:
                    seed = 208;
                    break;
                case 232:
                    seed = 45;
                    break;
                case 233:
                    seed = 233;
                    break;
                case 234:
                    seed = 8;
                    break;
                case 235:
                    seed = 63;
                    break;
                case 236:
                    seed = 139;
                    break;
                case 237:
                    seed = 216;
                    break;
                case 238:
                    seed = 150;
                    break;
                case 239:
                    seed = 184;
                    break;
                case 240:
                    seed = 200;
                    break;
                case 241:
                    seed = 67;
                    break;
                case 242:
                    seed = 22;
                    break;
                case 243:
                    seed = 72;
                    break;
                case 244:
                    seed = 185;
                    break;
                case 245:
                    seed = 111;
                    break;
                case 246:
                    seed = 82;
                    break;
                case 247:
                    seed = 90;
                    break;
                case 248:
                    seed = 147;
                    break;
                case 249:
                    seed = 236;
                    break;
                case 250:
                    seed = 247;
                    break;
                case 251:
                    seed = 223;
                    break;
                case 252:
                    seed = 203;
                    break;
                case 253:
                    seed = 58;
                    break;
                case 254:
                    seed = 209;
                    break;
                default:
                    seed = 226;
                    break;
            }
            int mixed = key ^ salt;
            int evenKey = (mixed & 0xff) - seed;
            if (evenKey < 0) {
                evenKey += 256;
            }
            int oddKey = ((mixed & 0xffff) >>> 8) - seed;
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
            de[slot] = new String(chars).intern();
        }
        return de[slot];
    }

    // Rethrows a checked exception without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
