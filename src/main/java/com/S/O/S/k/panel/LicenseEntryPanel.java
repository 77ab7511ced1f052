/*
 * Builds the Swing component for one license entry with GroupLayout. The header row holds a radio
 * button or plain label next to an icon, and the body below it holds details, license text,
 * description with tag, and optionally a separator and an HTML details pane. Configuration goes
 * through chainable setters that change fields and return this; createLicensePanel or layoutEntry
 * then read those fields. Several text lookups take a long key that is split into an int, a 16-bit
 * int and a char, then rebuilt by the receiver. Style rules and names for the details pane come
 * from a static table of masked strings that decodeString decodes on first use and caches.
 */
package com.S.O.S.k.panel;

import com.account.plugin.core.Config;
import com.S.O.S.pluginui.LicenseTextFormatter;
import com.account.license.model.Result;
import com.intellij.ide.ui.laf.darcula.ui.DarculaRadioButtonUI;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.openapi.util.text.HtmlBuilder;
import com.intellij.openapi.util.text.HtmlChunk;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.ui.BrowserHyperlinkListener;
import com.intellij.ui.ColorUtil;
import com.intellij.ui.components.JBPanel;
import com.intellij.ui.dsl.builder.components.DslLabel;
import com.intellij.ui.dsl.builder.components.DslLabelType;
import com.intellij.util.ui.HTMLEditorKitBuilder;
import com.intellij.util.ui.JBFont;
import com.intellij.util.ui.JBUI;

import java.awt.Font;

import javax.swing.GroupLayout;
import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JSeparator;
import javax.swing.plaf.ButtonUI;
import javax.swing.text.html.HTMLEditorKit;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Instances hold builder state that is never reset, so one configured instance applies the same
 * choices to every entry it lays out.
 */
class LicenseEntryPanel {
  
  /**
   * Supplies every piece of text shown in an entry, from the header label to the details subtable.
   */
  private @NotNull final LicenseTextFormatter source;
  /**
   * Vertical gap in unscaled pixels between the header row and the body. It is 1 unless
   * withDefaultGap sets 13, and JBUI.scale is applied at layout time.
   */
  private int gap = 1; 
  /**
   * When null, the header text is empty and the details subtable is never requested, even if
   * withDetails was called.
   */
  private @Nullable Config filter;
  /**
   * Applied only to the header radio or label, never to the body labels.
   */
  private @Nullable Font font;
  private boolean radioVisible = false;
  private boolean detailsVisible;
  private boolean highlightDetails;
  private boolean mediumFont;
  /**
   * Holds the 28 masked strings filled by the static block; decodeString indexes it by slot.
   */
  private static final String[] encodedStrings;
  /**
   * Parallel to encodedStrings, with the same length 28; a slot stays null until decodeString
   * fills it.
   */
  private static final String[] decodedCache;

  static {
    // Reads length-prefixed chunks from two blobs. The first chunk length and key are preset, and
    // each later length is the char right after the previous chunk. The offset starts at -1 so
    // that the increment at the loop top lands on the first chunk, and later skips the length
    // char.
    String[] strings = new String[28];
    int count = 0;
    String blob = "";
    int blobLength = "".length();
    char chunkLength = '\u0015';
    int chunkKey = 24;
    boolean lastBlob = false;
    int offset = -1;
    // two blobs of length-prefixed chunks; every chunk is xor-masked with its blob's key
    while (true) {
      offset++;
      char[] chars = blob.substring(offset, offset + chunkLength).toCharArray();
      int position = 0;
      do {
        int mask;
        // The mask cycles through seven constants by position within the chunk, so positions 0 and
        // 7 share a mask.
        switch (position % 7) {
          case 0:
            mask = 123;
            break;
          case 1:
            mask = 74;
            break;
          case 2:
            mask = 116;
            break;
          case 3:
            mask = 120;
            break;
          case 4:
            mask = 88;
            break;
          case 5:
            mask = 104;
            break;
          default:
            mask = 53;
            break;
        }
        // Each char is XORed with the blob key combined with the positional mask. For example, at
        // position 0 of the first blob the char is XORed with 24 ^ 123 = 99.
        chars[position] = (char) (chars[position] ^ (chunkKey ^ mask));
        position++;
      } while (position < chars.length);
      // Interning lets equal strings share one instance with the rest of the program.
      strings[count++] = new String(chars).intern();
      offset += chunkLength;
      // While chunks remain, the char at offset gives the next chunk length, and the increment at
      // the loop top steps past it.
      if (offset < blobLength) {
        chunkLength = blob.charAt(offset);
        continue;
      }
      // The loop ends only after the second blob has been read, because lastBlob is set when
      // switching to it.
      if (lastBlob) {
        break;
      }
      // Switches to the second blob with its own first chunk length of 19 and key 5, then restarts
      // at offset -1.
      blob = "";
      blobLength = "".length();
      chunkLength = '\u0013';
      chunkKey = 5;
      lastBlob = true;
      offset = -1;
    }
    encodedStrings = strings;
    decodedCache = new String[28];
  }

  /**
   * Starts with gap 1, all flags false, and no filter or font.
   */
  LicenseEntryPanel(@NotNull LicenseTextFormatter source) {
    this.source = source;
    this.gap = 1;
  }

  /**
   * Chainable: each setter and with-method changes one field and returns this.
   */
  LicenseEntryPanel setFilter(@Nullable Config filter) {
    this.filter = filter;
    return this;
  }

  LicenseEntryPanel setFont(@NotNull Font font) {
    this.font = font;
    return this;
  }

  /**
   * Widens the header-to-body gap from 1 to 13 unscaled pixels.
   */
  LicenseEntryPanel withDefaultGap() {
    this.gap = 13;
    return this;
  }

  @NotNull LicenseEntryPanel withRadio() {
    this.radioVisible = true;
    return this;
  }

  @NotNull LicenseEntryPanel withDetails() {
    this.detailsVisible = true;
    return this;
  }

  @NotNull
  LicenseEntryPanel withHighlight() {
    this.highlightDetails = true;
    return this;
  }

  @NotNull LicenseEntryPanel withMediumFont() {
    this.mediumFont = true;
    return this;
  }

  /**
   * Creates a flow panel, installs a GroupLayout with one leading-aligned horizontal parallel
   * group and one vertical sequential group, and lays out a single entry into it. The radio
   * returned by layoutEntry is discarded here.
   */
  @NotNull JComponent createLicensePanel(@NotNull Result result, 
                                         long checksum) {
    // the key is handed on split into high, middle and low parts
    long entryKey = checksum ^ 0x6a4ccd8926beL;
    JBPanel panel = ComponentFactory.createFlowPanel();

    GroupLayout layout = new GroupLayout(panel);
    panel.setLayout(layout);

    GroupLayout.ParallelGroup horizontalGroup = layout.createParallelGroup(GroupLayout.Alignment.LEADING);
    GroupLayout.SequentialGroup verticalGroup = layout.createSequentialGroup();

    layout.setHorizontalGroup(horizontalGroup);
    layout.setVerticalGroup(verticalGroup);

    // Splits the key into bits 32 to 63 as an int, bits 16 to 31 as an int, and bits 0 to 15 as a
    // char. For key 0x1_ABCD_1234 that gives 1, 0xABCD and 0x1234.
    layoutEntry(result, (int) (entryKey >>> 32), (int) (entryKey << 32 >>> 48), layout, horizontalGroup,
                verticalGroup, (char) (entryKey << 48 >>> 48));

    return panel;
  }

  /**
   * Adds one entry to the caller's groups. The vertical group is sequential, so repeated calls on
   * the same groups stack entries top to bottom. It returns the radio button, or null when
   * withRadio was not used or the factory gave null.
   */
  @Nullable JRadioButton layoutEntry(@NotNull Result result,
                                    int keyHigh,
                                    int keyMid,
                                    @NotNull GroupLayout layout,
                                    @NotNull GroupLayout.ParallelGroup horizontalGroup,
                                    @NotNull GroupLayout.SequentialGroup verticalGroup,
                                    char keyLow) {
    // reassemble the key from its three parts
    long checksum = (long) keyHigh << 32 | (long) keyMid << 48 >>> 32 | (long) keyLow << 48 >>> 48;
    
    String licenseText = filter == null ? "" : source.describe(filter);
    JRadioButton attemptedRadio = null;
    if (radioVisible) {
      attemptedRadio = ComponentFactory.createRadioButton(licenseText);
    }
    // A plain label stands in whenever no radio exists, so the header always has a component to
    // lay out.
    JComponent radio = attemptedRadio != null ? attemptedRadio : new JLabel(licenseText);
    if (font != null) {
      radio.setFont(font);
    }
    
    // The icon label is added even when it stays empty, so the header row keeps its radio-gap-icon
    // structure.
    JLabel iconLabel = new JLabel();
    String icon = source.findText(result, checksum ^ 0x44287cc5aac0L);
    if (icon != null) {
      iconLabel.setIcon(ComponentFactory.createTextIcon(icon));
    }
    
    // The license label is the only body component that is always present; the others depend on
    // null checks.
    JComponent licenseLabel = createLabel(source.formatText(checksum ^ 0x11e5f26d94e5L, result));
    String description = source.lookupText(checksum ^ 0x6f8f02c9e8dfL, result);
    JComponent descriptionLabel = null;
    if (description != null) {
      descriptionLabel = createLabel(description);
    }
    long tagKey = checksum ^ 0x1e137606d0b8L;
    // The tag key is split the same way as in createLicensePanel and rebuilt by composeText.
    String tag = source.composeText((int) (tagKey >>> 32), (int) (tagKey << 32 >>> 48), result,
                                    (char) (tagKey << 48 >>> 48));
    JComponent tagLabel = null;
    if (tag != null) {
      tagLabel = createLabel(tag);
      tagLabel.setForeground(JBUI.CurrentTheme.LicenseDialog.LicenseList.getLicenseIdColor());
    }
    String details = source.resolveText(result);
    JComponent detailsLabel = null;
    if (details != null) {
      detailsLabel = createLabel(details);
      // Only the details label takes the highlight colour, and only when withHighlight was called.
      if (highlightDetails) {
        detailsLabel.setForeground(JBUI.CurrentTheme.LicenseDialog.LicenseList.getLicenseDetailsColor());
      }
    }
    JSeparator separator = null;
    JComponent detailPane = null;
    long detailsKey = checksum ^ 0x5eb1bbefbb4cL;
    // The subtable is requested only when details are enabled and a filter is set; otherwise it is
    // null, and no separator or pane is made.
    String subtable = detailsVisible && filter != null ? 
                            source.composeTextWithSource(result, (int) (detailsKey >>> 32),
                                    (int) (detailsKey << 32 >>> 48), filter,
                                    (char) (detailsKey << 48 >>> 48)) : null;
    // The separator and the pane are created together, so both are null or both are set. The
    // layout code below tests only detailPane and then uses the separator.
    if (subtable != null) {
      separator = ItemListPanel.createSeparator(true);
      long paneKey = checksum ^ 0x4632993ed23aL;
      detailPane = createDetailsPane((int) (paneKey >>> 32), (int) (paneKey << 32 >>> 48), subtable,
                                     (char) (paneKey << 48 >>> 48));
    }
    
    // With a radio, the body is indented by the x of its text rectangle so that the body lines up
    // with the radio text. With a plain label the indent is 0 and no gap group is added.
    int indent = attemptedRadio == null ? 0 : getRadioTextInset(attemptedRadio);
    // The horizontal body column. Its components must match those that createBodyGroup adds
    // vertically, because GroupLayout needs every component in both dimensions.
    GroupLayout.ParallelGroup parallelGroup = layout.createParallelGroup(GroupLayout.Alignment.LEADING);
    if (detailsLabel != null) {
      parallelGroup.addComponent(detailsLabel);
    }
    parallelGroup.addComponent(licenseLabel);
    
    GroupLayout.SequentialGroup descGroup = layout.createSequentialGroup();
    if (descriptionLabel != null) {
      // The 12-pixel gap is added only after a description, so a lone tag starts at the column's
      // left edge.
      descGroup.addComponent(descriptionLabel)
          .addGap(JBUI.scale(12));
    }
    if (tagLabel != null) {
      descGroup.addComponent(tagLabel);
    }
    parallelGroup
        .addGroup(descGroup);
    
    if (detailPane != null) {
      parallelGroup
          .addGap(JBUI.scale(16))
          .addComponent(separator, 0, 0, Integer.MAX_VALUE)
          .addGap(JBUI.scale(16))
          .addComponent(detailPane);
    }
    
    // Header row horizontally: radio or label, 8 scaled pixels, then the icon.
    horizontalGroup.addGroup(
        layout
            .createSequentialGroup()
            .addComponent(radio)
            .addGap(JBUI.scale(8))
            .addComponent(iconLabel)
    );
    
    horizontalGroup.addGroup(
        indent == 0 ? parallelGroup :
        layout
            .createSequentialGroup()
            .addGap(JBUI.scale(indent))
            .addGroup(parallelGroup)
    );
    
    // Vertically, the header items are centre-aligned, then the gap field applies, then the body
    // group.
    verticalGroup
        .addGroup(
            layout
                .createParallelGroup(GroupLayout.Alignment.CENTER)
                .addComponent(radio)
                .addComponent(iconLabel)
        )
        .addGap(JBUI.scale(gap))
        .addGroup(
           createBodyGroup(layout, detailsLabel, licenseLabel, descriptionLabel,
                          tagLabel, separator, detailPane)
        );
    
    return attemptedRadio;
  }

  /**
   * Vertical counterpart of the horizontal body column, with the same components in the same
   * top-to-bottom order. Description and tag share a baseline row, and the separator is capped at
   * one scaled pixel in height.
   */
  private static GroupLayout.SequentialGroup createBodyGroup(GroupLayout layout,
                              JComponent detailsLabel, JComponent licenseLabel, JComponent descriptionLabel,
                              JComponent tagLabel, JSeparator spaceLine, JComponent detailPane) {
    GroupLayout.SequentialGroup sequential = layout.createSequentialGroup();

    if (detailsLabel != null) {
      sequential.addComponent(detailsLabel);
    }
    sequential.addComponent(licenseLabel);

    GroupLayout.ParallelGroup parallel = layout.createParallelGroup(GroupLayout.Alignment.BASELINE);
    if (descriptionLabel != null) {
      parallel.addComponent(descriptionLabel);
    }
    if (tagLabel != null) {
      parallel.addComponent(tagLabel);
    }
    sequential.addGroup(parallel);

    if (detailPane != null) {
      sequential
          .addGap(JBUI.scale(16))
          .addComponent(spaceLine, 0, 0, JBUI.scale(1))
          .addGap(JBUI.scale(16))
          .addComponent(detailPane);
    }
    
    return sequential;
  }

  /**
   * Uses the Darcula UI's text rectangle x when that UI is installed, and falls back to a fixed 28
   * for any other ButtonUI.
   */
  private static int getRadioTextInset(@NotNull JRadioButton radio) {
    ButtonUI ui = radio.getUI();
    return ui instanceof DarculaRadioButtonUI
           ? ((DarculaRadioButtonUI) ui).getTextRect(radio).x
           : 28;
  }

  @NotNull
  private JComponent createLabel(@NlsSafe @NotNull String string) {
    JLabel label = new JLabel(string);
    if (mediumFont) {
      label.setFont(JBFont.medium());
    }
    label.setBorder(JBUI.Borders.empty(3, 0)); 
    return label;
  }

  @NotNull
  private static JComponent createDetailsPane(int keyHigh, int keyMid, @NlsSafe String licenseText,
                                              char keyLow) {
    long checksum = (long) keyHigh << 32 | (long) keyMid << 48 >>> 32 | (long) keyLow << 48 >>> 48;
    String licenseColor = ColorUtil.toHex(JBUI.CurrentTheme.LicenseDialog.LicenseList.getLicenseDetailsColor());

    HTMLEditorKit editorKit = new HTMLEditorKitBuilder().build();
    // In each decodeString call the first argument with the key selects the table slot, and the
    // second seeds the character decoding.
    editorKit.getStyleSheet().addRule(decodeString(-1436396130 - 3859, 1436396130 - 5982, (int) checksum));
    editorKit.getStyleSheet().addRule(decodeString(-1436396130 - 3860, -1436396130 - 11058, (int) checksum));
    
    JEditorPane detailPane = new DslLabel(DslLabelType.LABEL);
    detailPane.setFont(JBFont.medium());
    detailPane.setEditorKit(editorKit);
    detailPane.addHyperlinkListener(BrowserHyperlinkListener.INSTANCE);
    
    HtmlChunk.Element chunk = HtmlChunk.raw(licenseText).wrapWith(HtmlChunk.div())
        .attr(decodeString(-1436396130 - 3861, 1436396130 + 255, (int) checksum), "" + licenseColor); 
    HtmlBuilder builder = new HtmlBuilder();
    builder.append(chunk);
    detailPane.setText(builder.toString());
    
    // Stores a plain-text copy of the rendered HTML under a decoded property name, with tags
    // replaced by spaces.
    detailPane.putClientProperty(decodeString(-1436396130 - 3862, -1436396130 - 5360, (int) checksum),
        StringUtil.stripHtml(detailPane.getText(), " "));
    
    return detailPane;
  }

  // decodes one of the encoded strings once and caches it
  private static String decodeString(int index, int seed, int key) {
    int slot = (index ^ key ^ 0xfffffedf) & 0xffff;
    if (LicenseEntryPanel.decodedCache[slot] == null) {
      char[] charArray = LicenseEntryPanel.encodedStrings[slot].toCharArray();
      // The starting shift depends on the low byte of the entry's first masked char, read before
      // any char is changed. The default arm covers 255.
      int shift = switch (charArray[0] & 0xff) {
        case 0 -> 18;
        case 1 -> 51;
        case 2 -> 174;
        case 3 -> 63;
        case 4 -> 223;
        case 5 -> 175;
        case 6 -> 84;
        case 7 -> 114;
        case 8 -> 148;
        case 9 -> 40;
        case 10 -> 132;
        case 11 -> 42;
        case 12 -> 221;
        case 13 -> 123;
        case 14 -> 193;
        case 15 -> 70;
        case 16 -> 137;
        case 17 -> 145;
        case 18 -> 74;
        case 19 -> 135;
        case 20 -> 95;
        case 21 -> 25;
        case 22 -> 124;
        case 23 -> 142;
        case 24 -> 237;
        case 25 -> 78;
        case 26 -> 160;
        case 27 -> 173;
        case 28 -> 159;
        case 29 -> 102;
        case 30 -> 198;
        case 31 -> 53;
        case 32 -> 172;
        case 33 -> 21;
        case 34 -> 188;
        case 35 -> 4;
        case 36 -> 107;
        case 37 -> 91;
        case 38 -> 249;
        case 39 -> 72;
        case 40 -> 28;
        case 41 -> 26;
        case 42 -> 35;
        case 43 -> 36;
        case 44 -> 162;
        case 45 -> 11;
        case 46 -> 190;
        case 47 -> 75;
        case 48 -> 152;
        case 49 -> 213;
        case 50 -> 62;
        case 51 -> 255;
        case 52 -> 250;
        case 53 -> 113;
        case 54 -> 41;
        case 55 -> 207;
        case 56 -> 1;
        case 57 -> 244;
        case 58 -> 61;
        case 59 -> 47;
        case 60 -> 69;
        case 61 -> 182;
        case 62 -> 83;
        case 63 -> 5;
        case 64 -> 133;
        case 65 -> 12;
        case 66 -> 233;
        case 67 -> 150;
        case 68 -> 235;
        case 69 -> 54;
        case 70 -> 52;
        case 71 -> 157;
        case 72 -> 56;
        case 73 -> 251;
        case 74 -> 118;
        case 75 -> 59;
        case 76 -> 65;
        case 77 -> 27;
        case 78 -> 55;
        case 79 -> 216;
        case 80 -> 156;
        case 81 -> 77;
        case 82 -> 202;
        case 83 -> 169;
        case 84 -> 87;
        case 85 -> 197;
        case 86 -> 136;
        case 87 -> 127;
        case 88 -> 109;
        case 89 -> 97;
        case 90 -> 215;
        case 91 -> 68;
        case 92 -> 66;
        case 93 -> 189;
        case 94 -> 180;
        case 95 -> 128;
        case 96 -> 209;
        case 97 -> 96;
        case 98 -> 13;
        case 99 -> 184;
        case 100 -> 93;
        case 101 -> 200;
        case 102 -> 232;
        case 103 -> 112;
        case 104 -> 153;
        case 105 -> 234;
        case 106 -> 92;
        case 107 -> 171;
        case 108 -> 104;
        case 109 -> 186;
        case 110 -> 224;
        case 111 -> 76;
        case 112 -> 49;
        case 113 -> 228;
        case 114 -> 225;
        case 115 -> 231;
        case 116 -> 30;
        case 117 -> 6;
        case 118 -> 99;
        case 119 -> 179;
        case 120 -> 8;
        case 121 -> 129;
        case 122 -> 155;
        case 123 -> 7;
        case 124 -> 242;
        case 125 -> 154;
        case 126 -> 243;
        case 127 -> 177;
        case 128 -> 187;
        case 129 -> 121;
        case 130 -> 158;
        case 131 -> 126;
        case 132 -> 71;
        case 133 -> 38;
        case 134 -> 2;
        case 135 -> 247;
        case 136 -> 194;
        case 137 -> 0;
        case 138 -> 139;
        case 139 -> 14;
        case 140 -> 245;
        case 141 -> 230;
        case 142 -> 192;
        case 143 -> 44;
        case 144 -> 81;
        case 145 -> 110;
        case 146 -> 196;
        case 147 -> 24;
        case 148 -> 219;
        case 149 -> 16;
        case 150 -> 33;
        case 151 -> 238;
        case 152 -> 166;
        case 153 -> 227;
        case 154 -> 119;
        case 155 -> 252;
        case 156 -> 37;
        case 157 -> 85;
        case 158 -> 208;
        case 159 -> 19;
        case 160 -> 241;
        case 161 -> 140;
        case 162 -> 23;
        case 163 -> 105;
        case 164 -> 64;
        case 165 -> 57;
        case 166 -> 161;
        case 167 -> 111;
        case 168 -> 116;
        case 169 -> 236;
        case 170 -> 60;
        case 171 -> 226;
        case 172 -> 218;
        case 173 -> 17;
        case 174 -> 94;
        case 175 -> 239;
        case 176 -> 50;
        case 177 -> 191;
        case 178 -> 248;
        case 179 -> 73;
        case 180 -> 178;
        case 181 -> 138;
        case 182 -> 46;
        case 183 -> 22;
        case 184 -> 165;
        case 185 -> 151;
        case 186 -> 15;
        case 187 -> 214;
        case 188 -> 106;
        case 189 -> 253;
        case 190 -> 220;
        case 191 -> 141;
        case 192 -> 246;
        case 193 -> 39;
        case 194 -> 115;
        case 195 -> 199;
        case 196 -> 195;
        case 197 -> 86;
        case 198 -> 212;
        case 199 -> 31;
        case 200 -> 201;
        case 201 -> 206;
        case 202 -> 203;
        case 203 -> 240;
        case 204 -> 34;
        case 205 -> 20;
        case 206 -> 79;
        case 207 -> 43;
        case 208 -> 82;
        case 209 -> 147;
        case 210 -> 3;
        case 211 -> 9;
        case 212 -> 254;
        case 213 -> 168;
        case 214 -> 120;
        case 215 -> 58;
        case 216 -> 222;
        case 217 -> 131;
        case 218 -> 125;
        case 219 -> 48;
        case 220 -> 29;
        case 221 -> 90;
        case 222 -> 183;
        case 223 -> 176;
        case 224 -> 164;
        case 225 -> 210;
        case 226 -> 149;
        case 227 -> 134;
        case 228 -> 181;
        case 229 -> 100;
        case 230 -> 144;
        case 231 -> 67;
        case 232 -> 117;
        case 233 -> 204;
        case 234 -> 143;
        case 235 -> 205;
        case 236 -> 217;
        case 237 -> 89;
        case 238 -> 103;
        case 239 -> 146;
        case 240 -> 32;
        case 241 -> 45;
        case 242 -> 170;
        case 243 -> 10;
        case 244 -> 130;
        case 245 -> 88;
        case 246 -> 211;
        case 247 -> 167;
        case 248 -> 80;
        case 249 -> 185;
        case 250 -> 101;
        case 251 -> 108;
        case 252 -> 98;
        case 253 -> 122;
        case 254 -> 163;
        default -> 229;
      };
      int mixed = seed ^ key;
      // Even positions start from the low byte of seed ^ key and odd positions from the next byte,
      // each minus shift and wrapped into 0 to 255. For example, a low byte of 16 with shift 18
      // gives -2, which becomes 254.
      int evenKey = (mixed & 0xff) - shift;
      if (evenKey < 0) {
        evenKey += 256;
      }
      int oddKey = ((mixed & 0xffff) >>> 8) - shift;
      if (oddKey < 0) {
        oddKey += 256;
      }
      // Each key evolves as it goes: after decoding a char, its parity's key is rotated right by 3
      // within 8 bits and XORed with that decoded char. Key 1 rotates to 32, so every char depends
      // on all earlier chars of the same parity.
      for (int i = 0; i < charArray.length; i++) {
        if (i % 2 == 0) {
          charArray[i] = (char) (charArray[i] ^ evenKey);
          evenKey = ((evenKey >>> 3 | evenKey << 5) ^ charArray[i]) & 0xff;
        } else {
          charArray[i] = (char) (charArray[i] ^ oddKey);
          oddKey = ((oddKey >>> 3 | oddKey << 5) ^ charArray[i]) & 0xff;
        }
      }
      // Interned and cached, so this slot is never decoded again for the life of the class.
      LicenseEntryPanel.decodedCache[slot] = new String(charArray).intern();
    }
    return LicenseEntryPanel.decodedCache[slot];
  }
}
