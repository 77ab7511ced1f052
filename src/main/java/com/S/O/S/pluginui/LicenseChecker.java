package com.S.O.S.pluginui;

import com.app.license.model.LicenseInfo;
import com.app.plugin.core.Config;
import com.app.plugin.core.LicenseState;
import com.app.plugin.core.MessageBundle;
import com.S.O.S.cache.PluginIds;
import com.app.plugin.core.cache.ReflectionHelper;
import com.app.plugin.core.state.LicenseKind;
import com.app.plugin.core.state.UiLock;
import com.intellij.ide.plugins.IdeaPluginDescriptor;
import com.intellij.ide.plugins.PluginManager;
import com.intellij.openapi.application.impl.ApplicationInfoImpl;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.platform.ide.bootstrap.StartupUtil;
import com.intellij.util.containers.ContainerUtil;

import java.awt.Frame;
import java.awt.Window;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;
import java.util.function.Function;
import java.util.function.Supplier;

import kotlinx.coroutines.CompletableDeferred;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Unmodifiable;

public final class LicenseChecker {

   @NotNull
   public static final Config licenseType;
   private static final String[] encryptedStrings;
   private static final String[] decryptCache;

   // Per-string base offsets, selected by the low byte of the first encoded character.
   private static final int[] DECRYPT_OFFSETS = {
      220, 95, 209, 36, 212, 158, 223, 168, 28, 37,
      110, 76, 97, 75, 169, 214, 151, 247, 81, 101,
      133, 129, 237, 99, 19, 170, 226, 216, 41, 203,
      70, 49, 232, 20, 122, 14, 56, 55, 248, 228,
      68, 131, 202, 236, 172, 206, 113, 12, 182, 9,
      119, 224, 30, 120, 21, 23, 225, 155, 243, 245,
      187, 11, 163, 124, 134, 210, 98, 121, 208, 73,
      103, 92, 204, 54, 127, 218, 72, 198, 146, 106,
      174, 51, 8, 205, 189, 32, 135, 82, 61, 157,
      5, 112, 200, 84, 235, 197, 173, 249, 184, 130,
      67, 7, 229, 50, 139, 29, 251, 196, 217, 22,
      42, 241, 194, 96, 38, 192, 167, 0, 239, 186,
      143, 74, 159, 191, 181, 138, 154, 25, 227, 244,
      234, 254, 69, 65, 246, 26, 79, 175, 222, 1,
      16, 91, 105, 147, 77, 233, 165, 253, 66, 150,
      117, 40, 132, 240, 145, 108, 15, 83, 62, 152,
      153, 13, 193, 176, 34, 185, 183, 144, 149, 111,
      10, 35, 166, 60, 104, 164, 100, 126, 221, 86,
      123, 2, 58, 107, 136, 45, 142, 47, 89, 94,
      162, 190, 178, 4, 199, 141, 213, 140, 171, 215,
      231, 161, 24, 252, 128, 31, 255, 18, 71, 85,
      160, 78, 48, 52, 188, 39, 137, 118, 88, 46,
      33, 114, 156, 44, 57, 64, 59, 250, 242, 90,
      17, 53, 43, 102, 219, 109, 3, 27, 180, 230,
      195, 115, 177, 116, 63, 207, 93, 6, 179, 238,
      201, 125, 87, 211, 148, 80
   };

   // Splits the two packed string blocks into chunks and unmasks each chunk.
   static {
      long seed = 56429435180259L;
      long key = seed ^ 0x14464e1231ebL;
      String[] decoded = new String[25];
      int count = 0;
      String data = "";
      int dataLength = data.length();
      char chunkLength = '\u0004';
      int position = -1;
      int xorKey = 115;
      boolean secondPass = false;
      while (true) {
         position++;
         String chunk = data.substring(position, position + chunkLength);
         char[] chars = chunk.toCharArray();
         int index = 0;
         do {
            int mask;
            switch (index % 7) {
               case 0:
                  mask = 19;
                  break;
               case 1:
                  mask = 81;
                  break;
               case 2:
                  mask = 2;
                  break;
               case 3:
                  mask = 82;
                  break;
               case 4:
                  mask = 56;
                  break;
               case 5:
                  mask = 18;
                  break;
               default:
                  mask = 38;
                  break;
            }
            chars[index] = (char) (chars[index] ^ (xorKey ^ mask));
            index++;
         } while (index < chars.length);
         decoded[count++] = new String(chars).intern();
         if ((position += chunkLength) < dataLength) {
            chunkLength = data.charAt(position);
            continue;
         }
         if (secondPass) {
            break;
         }
         data = "";
         dataLength = data.length();
         chunkLength = '\u0015';
         position = -1;
         xorKey = 118;
         secondPass = true;
      }
      encryptedStrings = decoded;
      decryptCache = new String[25];
      licenseType = Config.create(key, decryptString(-2140110960 - 28139, 2140110960 + 14193, (int) seed),
              decryptString(-2140110960 - 28140, 2140110960 + 10150, (int) seed));
   }

   public static void dispatch(int keyHigh, int keyMid, LicenseService service, char keyLow) {
      long key = (long) keyHigh << 32 | (long) keyMid << 48 >>> 32 | (long) keyLow << 48 >>> 48;
      long handlerKey = key ^ 0x2072cb929548L;
      UiLock.get();
      try {
         (decryptString(-1258009860 - -(char) -32155, 1258009860 - (char) -20187, (int) key)
                 .equalsIgnoreCase(System.getProperty(decryptString(-1258009860 - -(char) -32156, 1258009860 - 17811, (int) key)))
                 ? new PropertyHandler() : new DefaultHandler()).handle(service, handlerKey);
      } finally {
         UiLock.get().release();
      }
   }

   public static boolean hasVisibleFrame() {
      for (Window window : Window.getWindows()) {
         if (window instanceof Frame && window.isVisible()) {
            return true;
         }
      }
      return false;
   }

   public static boolean isInitialStartPending() {
      CompletableDeferred<?> deferred = StartupUtil.isInitialStart;
      if (deferred == null) {
         return false;
      }
      return !deferred.isCompleted();
   }

   public static boolean isDefault(@NotNull Config config) {
      return config == Config.DEFAULT;
   }

   public static boolean isLicenseRequired(@NotNull Config config, @NotNull LicenseService service, long key) {
      if (decryptString(-1033355880 - 1075, -1033355880 - -14835, (int) key)
              .equalsIgnoreCase(System.getProperty(decryptString(-1033355880 - 1076, -1033355880 - -14190, (int) key)))) {
         return true;
      }
      return isUnlicensed(config, service);
   }

   public static boolean isUnlicensed(@NotNull Config config, @NotNull LicenseService service) {
      if (config.equals(service.getActiveConfig())) {
         return false;
      }
      return !service.hasLicense(config);
   }

   public static boolean hasValidLicense(@NotNull Config config, @NotNull LicenseService service) {
      LicenseState state = service.getState(config);
      if (state == null) {
         return false;
      }
      return state.isValid();
   }

   @NotNull
   static LicenseKind getLicenseKind(@NotNull LicenseService service) {
      Config config = service.getActiveConfig();
      if (config == null) {
         return LicenseKind.None;
      }
      LicenseState state = service.getState(config);
      if (state == null) {
         return LicenseKind.None;
      }
      if (state.isTrial()) {
         return LicenseKind.Trial;
      }
      LicenseInfo info = state.getLicenseInfo();
      if (info == null) {
         return LicenseKind.None;
      }
      if (info.isStudent()) {
         return LicenseKind.Student;
      }
      if (info.isClassroom()) {
         return LicenseKind.Classroom;
      }
      if (info.isOpenSource()) {
         return LicenseKind.OpenSource;
      }
      if (info.isPersonal()) {
         return LicenseKind.Personal;
      }
      if (info.isNonCommercial()) {
         return LicenseKind.NonCommercial;
      }
      return LicenseKind.Commercial;
   }

   @Nls
   @NotNull
   static String getLicenseLabel(@NotNull LicenseService service, int keyHigh, int keyMid, char keyLow) {
      try {
         long key = (long) keyHigh << 32 | (long) keyMid << 48 >>> 32 | (long) keyLow << 48 >>> 48;
         if (service.usesGenericName()) {
            return MessageBundle.message(decryptString(-1077788610 - -(char) -28898, -1077788610 - -23185, (int) key),
                    new Object[0]);
         }
         // The name is resolved through methods looked up at runtime.
         Object[] factoryArgs = ReflectionHelper.pack(service.getActiveConfig());
         Method factory = ReflectionHelper.resolve(-8480654081784048787L, key);
         Object builder;
         try {
            builder = factory.invoke(null, factoryArgs);
         } catch (InvocationTargetException e) {
            throw e.getTargetException();
         }
         Object[] nameArgs = ReflectionHelper.pack((Function<Config, String>) config -> service.getName(config));
         Method withName = ReflectionHelper.resolve(-8480474590198695504L, key);
         Object named;
         try {
            named = withName.invoke(builder, nameArgs);
         } catch (InvocationTargetException e) {
            throw e.getTargetException();
         }
         Object[] fallbackArgs = ReflectionHelper.pack(
                 (Supplier<String>) () -> ApplicationInfoImpl.getShadowInstance().getVersionName());
         Method resolveName = ReflectionHelper.resolve(-8462085028384862473L, key);
         String name;
         try {
            name = (String) resolveName.invoke(named, fallbackArgs);
         } catch (InvocationTargetException e) {
            throw e.getTargetException();
         }
         if (StringUtil.isEmptyOrSpaces(name)) {
            return MessageBundle.message(decryptString(-1077788610 - -(char) -28897, -1077788610 - -23534, (int) key),
                    new Object[0]);
         }
         if (name.length() > 25) {
            name = name.substring(0, 24) + decryptString(-1077788610 - -(char) -28896, -1077788610 - -27110, (int) key);
         }
         return MessageBundle.message(decryptString(-1077788610 - -(char) -28895, -1077788610 - -24467, (int) key),
                 new Object[]{name});
      } catch (Throwable thrown) {
         throw sneakyThrow(thrown);
      }
   }

   @NotNull
   public static @Unmodifiable List<IdeaPluginDescriptor> getDisabledProductPlugins() {
      return ContainerUtil.filter(PluginManager.getPlugins(), descriptor -> {
         if (descriptor.isEnabled()) {
            return false;
         }
         if (descriptor.getProductCode() != null) {
            return true;
         }
         return PluginIds.OWN_PLUGIN_ID.equals(descriptor.getPluginId());
      });
   }

   private static String decryptString(int id, int seed, int key) {
      int index = (id ^ key ^ 0x454e) & 0xffff;
      if (decryptCache[index] == null) {
         char[] chars = encryptedStrings[index].toCharArray();
         int base = DECRYPT_OFFSETS[chars[0] & 0xff];
         int mixed = seed ^ key;
         int evenKey = (mixed & 0xff) - base;
         if (evenKey < 0) {
            evenKey += 256;
         }
         int oddKey = ((mixed & 0xffff) >>> 8) - base;
         if (oddKey < 0) {
            oddKey += 256;
         }
         // Even and odd positions use separate rolling keys fed by the decoded characters.
         for (int i = 0; i < chars.length; i++) {
            char c = chars[i];
            if (i % 2 == 0) {
               chars[i] = (char) (c ^ evenKey);
               evenKey = ((evenKey >>> 3 | evenKey << 5) ^ chars[i]) & 0xff;
            } else {
               chars[i] = (char) (c ^ oddKey);
               oddKey = ((oddKey >>> 3 | oddKey << 5) ^ chars[i]) & 0xff;
            }
         }
         decryptCache[index] = new String(chars).intern();
      }
      return decryptCache[index];
   }

   // Rethrows any throwable without declaring it.
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      throw (T) thrown;
   }
}
