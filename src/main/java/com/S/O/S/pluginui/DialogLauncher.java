/*
 * Decides which plugin dialog to open when settings are applied, and records the outcome on the
 * caller's context. apply reads a shared guard array and an accept flag, then shows a list-based
 * modal dialog, a settings flow dialog, or a license dialog followed by the modal one, and finally
 * stores a boolean result on the DialogContext. Methods take a long key and derive per-callee keys
 * by XOR, sometimes splitting them into int, int and char parts that the callee puts back
 * together. Message and error texts come from a string table decoded lazily; failWith turns a code
 * into a formatted exception and always throws.
 */
package com.S.O.S.pluginui;

import com.account.license.model.Result;
import com.account.plugin.core.AgreementHooks;
import com.account.plugin.core.Config;
import com.account.plugin.core.Item;
import com.account.plugin.core.MessageBundle;
import com.product.plugin.core.statistics.EventAction;
import com.account.plugin.core.cache.ReflectionHelper;
import com.S.O.S.k.events.EventHandler;
import com.S.O.S.k.events.Flow;
import com.account.plugin.core.pluginui.events.FlowComponent;
import com.account.plugin.core.pluginui.events.ListFlow;
import com.S.O.S.k.events.Payload;
import com.S.O.S.k.events.Slot;
import com.account.plugin.core.pluginui.events.source.EventSource;
import com.intellij.openapi.application.ApplicationNamesInfo;
import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.openapi.ui.MessageDialogBuilder;
import com.intellij.util.ui.JBUI;

import java.awt.Component;
import java.awt.Dimension;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.concurrent.Executor;

import javax.swing.SwingUtilities;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Entry point is apply from SettingsListener; the other members are helpers it calls, apart from
 * confirmProductAction and resolveHandler, which are package or private helpers not reached from
 * apply.
 */
public class DialogLauncher implements SettingsListener {
	/**
	 * Lower bound for the modal dialog's size; a packed dialog smaller than this is enlarged to
	 * it. Set once in the static initializer to 860 by 580.
	 */
	private static final Dimension defaultSize;

	/**
	 * Runs each task later on the Swing event thread through SwingUtilities.invokeLater, so work
	 * handed to the Payload below lands on the UI thread.
	 */
	private static final Executor uiExecutor;

	/**
	 * Safe to build from uiExecutor here because the static initializer, which assigns uiExecutor,
	 * finishes before any instance exists. Both dialog factories create their flows through this
	 * one worker.
	 */
	private final Payload worker = new Payload(DialogLauncher.uiExecutor);

	/**
	 * Filled by the static initializer with 15 entries; decode reads one entry per index and never
	 * writes this array.
	 */
	private static final String[] encodedStrings;

	/**
	 * Lazily filled cache parallel to encodedStrings; a null slot means that index has not been
	 * decoded yet.
	 */
	private static final String[] decodedStrings;

	/**
	 * Runs one decision per call and always reaches the finally block, so ctx gets a result even
	 * on an early return or an exception from a dialog. The same DialogState instance is passed to
	 * whichever dialog gets built.
	 */
	@Override
	public void apply(DialogContext ctx, long key) {
		// Each callee receives its own key derived from the caller's key
		long acceptKey = key ^ 0x7377e73fe9c9L;
		// Keys passed to int/int/char parameters are split so the callee can rebuild them: for
		// 0x123456789ABC the high part is 0x1234, the middle 0x5678 and the low 0x9ABC.
		long modalKey = key ^ 0x4734cc498cc8L;
		// The cast keeps the top 32 bits; the middle part is bits 16 to 31, and the low part is
		// bits 0 to 15.
		int modalKeyHigh = (int) (modalKey >>> 32);
		int modalKeyMid = (int) (modalKey << 32 >>> 48);
		int modalKeyLow = (int) (modalKey << 48 >>> 48);
		long entryKey = key ^ 0x69d2e2375fe6L;
		long settingsKey = key ^ 0x63c55be391ddL;
		int settingsKeyHigh = (int) (settingsKey >>> 32);
		int settingsKeyMid = (int) (settingsKey << 32 >>> 48);
		int settingsKeyLow = (int) (settingsKey << 48 >>> 48);
		long applicableKey = key ^ 0x63b20a2304f2L;
		int applicableKeyHigh = (int) (applicableKey >>> 32);
		int applicableKeyMid = (int) (applicableKey << 32 >>> 48);
		int applicableKeyLow = (int) (applicableKey << 48 >>> 48);
		long licenseKey = key ^ 0x7fcfac91a7cfL;
		// Read once here and again by every helper; whether this is null decides each branch
		// below.
		AgreementHooks[] guard = NotificationUtil.getGuardStates();
		AgreementHooks hooks = AgreementHooks.getInstance();

		try {
			DialogState state = new DialogState();
			// The accept flag is read before any dialog is built and is not re-read after a dialog
			// closes.
			boolean accepted = hooks.isAccepted(acceptKey);
			boolean showSettings;
			// With no guard array the only choice is settings when not accepted; otherwise the
			// code below builds nothing, since the license and modal steps need a guard.
			if (guard == null) {
				showSettings = !accepted;
			} else if (accepted) {
				createModalDialog(ctx, modalKeyHigh, modalKeyMid, (char) modalKeyLow, state).show();
				return;
			} else {
				// Settings are shown only when startup is complete and hasEntry finds nothing for
				// the current config; in every other unaccepted case the flow goes on to the
				// license check.
				showSettings = LicenseChecker.isStartupComplete() && !hasEntry(entryKey, ctx);
			}

			if (showSettings) {
				createSettingsDialog(settingsKeyHigh, settingsKeyMid, (char) settingsKeyLow, ctx, state).show();
				return;
			}

			Config config = ctx.getConfig();
			if (guard != null) {
				// isDisabled is checked before LicenseDialog.isApplicable, so a missing config
				// skips the applicability check entirely; the modal dialog below is shown whether
				// or not the license dialog appeared.
				if (!isDisabled(ctx) && LicenseDialog.isApplicable(applicableKeyHigh, applicableKeyMid, (char) applicableKeyLow, config)) {
					(new LicenseDialog(licenseKey, ctx.getDescriptor(config))).show();
				}

				createModalDialog(ctx, modalKeyHigh, modalKeyMid, (char) modalKeyLow, state).show();
			}
		} finally {
			// Since != binds tighter than ^, this is isDisabled(ctx) XOR (guard != null): with a
			// guard array the stored value is the inverse of isDisabled.
			ctx.setResult(isDisabled(ctx) ^ guard != null);
		}

	}

	/**
	 * Builds a flow dialog over the current config, wired to the shared state through the default
	 * slot.
	 */
	@NotNull
	private DialogWrapper createSettingsDialog(int keyHigh, @NotNull int keyMid, char keyLow, DialogContext ctx, @NotNull DialogState state) {
		// Reverses the split done by the caller: the shifts put keyMid back into bits 16 to 31 and
		// keyLow into bits 0 to 15, so the long key the caller held is restored.
		long key = (long) keyHigh << 32 | (long) keyMid << 48 >>> 32 | (long) keyLow << 48 >>> 48;
		long flowKey = key ^ 0x71506f6d0f2aL;
		long configureKey = key ^ 0x705725dca5aaL;
		AgreementHooks[] guard = NotificationUtil.getGuardStates();

		// The flow is created and configured before the dialog wraps it, so the dialog sees a flow
		// already bound to state.
		Flow flow = worker.createFlow(flowKey, ctx, ctx.getConfig());
		flow.configure(configureKey, Slot.DEFAULT, state);
		FlowDialog dialog = new FlowDialog(flow, ctx);
		// Scaled for the screen through JBUI, so the 720 and 562 below are logical sizes, not raw
		// pixels.
		int width = JBUI.scale(720);
		// failWith never returns, so with no guard array the return below is never reached and the
		// caller gets an exception instead of a dialog.
		if (guard == null) {
			failWith(width);
			return dialog;
		}

		// Only the guarded path sizes the dialog; its height is 562 logical pixels.
		dialog.setSize(width, JBUI.scale(562));
		return dialog;
	}

	/**
	 * Builds a list-based dialog whose list holds the config, when present, and the session, added
	 * through reflective calls; it is made modal and at least defaultSize.
	 */
	@NotNull
	private DialogWrapper createModalDialog(DialogContext ctx, @NotNull int keyHigh, int keyMid, char keyLow, @NotNull DialogState state) {
		long key = (long) keyHigh << 32 | (long) keyMid << 48 >>> 32 | (long) keyLow << 48 >>> 48;
		long flowKey = key ^ 0x67ecf2b35858L;
		long configureKey = key ^ 0x54a6b276b8bfL;
		long dialogKey = key ^ 0x2790b89f1153L;
		AgreementHooks[] guard = NotificationUtil.getGuardStates();

		// Raw list handed to the reflective methods as their receiver; what ends up in it depends
		// on those methods, and it is passed on unchanged to createListFlow.
		ArrayList parameters = new ArrayList<>();
		Config config = ctx.getConfig();
		if (guard != null) {
			if (config != null) {
				Object[] args = ReflectionHelper.wrapArgs(config);
				// The method is looked up by a numeric id plus this call's key, and is invoked on
				// the list with the wrapped config as arguments.
				Method method = ReflectionHelper.findMethod(-7931452643377907644L, key);

				try {
					// A null config skips only this first call; the session call below still runs
					// whenever a guard array exists.
					method.invoke(parameters, args);
				} catch (InvocationTargetException e) {
					// Unwraps the reflective wrapper so callers see the exception the invoked
					// method threw, not InvocationTargetException.
					throw sneakyThrow(e.getTargetException());
				} catch (IllegalAccessException e) {
					throw sneakyThrow(e);
				}
			}

			Object[] args = ReflectionHelper.wrapArgs(ctx.getSession());
			Method method = ReflectionHelper.findMethod(-7934824073017885391L, key);

			try {
				method.invoke(parameters, args);
			} catch (InvocationTargetException e) {
				throw sneakyThrow(e.getTargetException());
			} catch (IllegalAccessException e) {
				throw sneakyThrow(e);
			}
		}

		// Pack happens after the flow is configured so the computed size reflects the flow's
		// content.
		ListFlow flow = worker.createListFlow(ctx, parameters, flowKey);
		flow.configure(configureKey, Slot.DEFAULT, state);
		UiSeparators dialog = new UiSeparators(flow, ctx, dialogKey);
		dialog.pack();
		Dimension size = dialog.getSize();
		// Each axis is widened on its own: a packed size of 700 by 600 becomes 860 by 600.
		dialog.setSize(Math.max(size.width, defaultSize.width), Math.max(size.height, defaultSize.height));
		// As in createSettingsDialog, failWith throws here, this time an IllegalStateException,
		// since code 1 selects that type.
		if (guard == null) {
			failWith(1);
			return dialog;
		}

		// Modal is set last so the caller's show blocks until the dialog closes.
		dialog.setModal(true);
		return dialog;
	}

	/**
	 * Answers whether the current item counts as disabled; a missing config counts as disabled
	 * before the guard is even looked at.
	 */
	private static boolean isDisabled(DialogContext ctx) {
		AgreementHooks[] guard = NotificationUtil.getGuardStates();
		Config config = ctx.getConfig();
		// Checked before the guard so a context without config is disabled on both paths.
		if (config == null) {
			return true;
		}

		Item item = ctx.getItem(config);
		if (guard != null && item == null) {
			return true;
		}

		Result result = item.getResult();
		// With a guard array, an item with no result counts as not disabled.
		if (guard != null && result == null) {
			return false;
		}

		boolean success = result.isSuccess();
		// The guard flips the meaning: without it a successful result means disabled, with it a
		// failed one does.
		return guard == null ? success : !success;
	}

	/**
	 * Reports whether EventHandler finds anything for the current config; a guarded call with no
	 * config answers false without calling the handler.
	 */
	private static boolean hasEntry(@NotNull long key, @NotNull DialogContext ctx) {
		long handlerKey = key ^ 0x33b2aafc9300L;
		int handlerKeyHigh = (int) (handlerKey >>> 32);
		int handlerKeyMid = (int) (handlerKey << 32 >>> 48);
		int handlerKeyLow = (int) (handlerKey << 48 >>> 48);
		AgreementHooks[] guard = NotificationUtil.getGuardStates();
		Config config = ctx.getConfig();
		if (guard != null && config == null) {
			return false;
		}

		// Only the null check matters; the value returned by EventHandler is discarded.
		return EventHandler.invoke(handlerKeyHigh, handlerKeyMid, config, ctx, (char) handlerKeyLow) != null;
	}

	/**
	 * Returns true straight away when the context is active; otherwise, with a guard array, asks
	 * the user to confirm and returns true only when the OK button was chosen.
	 */
	static boolean confirmProductAction(DialogContext ctx, long key, Component parent) {
		AgreementHooks[] guard = NotificationUtil.getGuardStates();
		boolean active = ctx.isActive();
		if (guard == null) {
			return active;
		}

		if (active) {
			return true;
		} else {
			String productName = ApplicationNamesInfo.getInstance().getFullProductName();
			// The message takes the IDE's full product name as its argument; the bundle keys come
			// from the decoded string table using the caller's key.
			String message = MessageBundle.getMessage(decode(-162133590 + -(char)-12508, 162133590 +
					(char)-25123, (int) key), productName);
			String title = MessageBundle.getMessage(decode(-162133590 + -(char)-12509, 162133590 +
					(char)-3095, (int) key));
			String okText = MessageBundle.getMessage(decode(-162133590 + -(char)-12506, 162133590 +
					(char)-11860, (int) key));
			String cancelText = MessageBundle.getMessage(decode(-162133590 + -(char)-12507, -162133590 +
					-(char)-17924, (int) key));
			// Cancel is the default button, so pressing Enter or closing the dialog does not
			// confirm; the comparison is against the OK label that show returns.
			return okText.equals(new MessageDialogBuilder.Message(title, message).buttons(new String[]{okText, cancelText}).defaultButton(cancelText).show(null, parent));
		}
	}

	/**
	 * Looks up the action of an event source, passing it a key derived from the caller's key.
	 */
	@Nullable
	private static EventAction resolveHandler(long key, FlowComponent component) {
		long actionKey = key ^ 0xcbc8f1de6deL;
		AgreementHooks[] guard = NotificationUtil.getGuardStates();
		// With a guard array, components that are not EventSource instances give null instead of
		// failing on the cast.
		if (guard != null && !(component instanceof EventSource)) {
			return null;
		} else {
			EventSource source = (EventSource) component;
			return source.getAction(actionKey);
		}
	}

	/**
	 * Always throws: code 1 or 3 yields IllegalStateException, any other code
	 * IllegalArgumentException. Codes 1 and 3 share one message template; the others use a second
	 * template.
	 */
	private static void failWith(int code) {
		long key = 53512795625282L;
		AgreementHooks[] guard = NotificationUtil.getGuardStates();
		String template;
		switch(code) {
			case 1:
			case 3:
				template = decode(-1798149330 - -(char)-5458, 1798149330 - (char)-22082,
						(int) key);
				break;
			default:
				template = decode(-1798149330 - -(char)-5457, -1798018260 + -(char)-1513,
						(int) key);
		}

		// With a guard array the args count is 2 for codes 1 and 3 and 3 for the rest, matching
		// which slots the switches below fill; code 4, for example, gets three slots, filled by
		// its own case, the default case and its own case again.
		Object[] args = new Object[guard == null ? code : code != 1 && code != 3 ? 3 : 2];
		if (guard != null) {
			switch(code) {
				case 1:
				case 3:
					args[0] = decode(-1798149330 - -(char)-5456, 1798018260 + (char)-980,
							(int) key);
					break;
				case 4:
					args[0] = decode(-1798149330 - -(char)-5469, 1798149330 - (char)-15007,
							(int) key);
					break;
				default:
					args[0] = decode(-1798149330 - -(char)-5455, 1798018260 + (char)-2796,
							(int) key);
			}
		}

		if (guard != null) {
			switch(code) {
				case 1:
					args[1] = decode(-1798149330 - -(char)-5467, -1798149330 - -(char)-23790,
							(int) key);
					break;
				case 3:
					args[1] = decode(-1798149330 - -(char)-5468, -1798018260 + -(char)-4545,
							(int) key);
					break;
				default:
					args[1] = decode(-1798149330 - -(char)-5470, 1798149330 - (char)-8060,
							(int) key);
			}
		} else {
			// Each case falls through to the ones below it
			switch(code) {
				default:
					args[1] = decode(-1798149330 - -(char)-5470, 1798149330 - (char)-8060,
							(int) key);
				case 1:
					args[1] = decode(-1798149330 - -(char)-5467, -1798149330 - -(char)-23790,
							(int) key);
				case 3:
					args[1] = decode(-1798149330 - -(char)-5468, -1798018260 + -(char)-4545,
							(int) key);
			}
		}

		if (guard != null) {
			switch(code) {
				case 1:
				case 3:
					break;
				case 2:
					args[2] = decode(-1798149330 - -(char)-5466, 1798149330 - (char)-15055,
							(int) key);
					break;
				case 4:
					args[2] = decode(-1798149330 - -(char)-5463, 1798149330 - (char)-9500,
							(int) key);
					break;
				default:
					args[2] = decode(-1798149330 - -(char)-5465, -1798018260 +
							-(char)-657, (int) key);
			}
		} else {
			// Each case falls through to the ones below it
			switch(code) {
				default:
					args[2] = decode(-1798149330 - -(char)-5465, -1798018260 +
							-(char)-657, (int) key);
				case 1:
				case 2:
				case 3:
					args[2] = decode(-1798149330 - -(char)-5466, 1798149330 - (char)-15055,
							(int) key);
				case 4:
					args[2] = decode(-1798149330 - -(char)-5463, 1798149330 - (char)-9500,
							(int) key);
			}
		}

		// The formatted text becomes the exception message, so template and argument count must
		// agree or format itself fails first.
		String message = String.format(template, args);
		// Built and thrown here rather than returned, which is why callers can place a return
		// after the call and never reach it.
		RuntimeException error = code != 1 && code != 3 ? new IllegalArgumentException(message) : new IllegalStateException(message);
		throw error;
	}

	// Decodes the string at the given table index once and caches it
	private static String decode(int id, int seed, int key) {
		// The index must land in 0 to 14, the table size; id and key are combined so each call
		// site, with its own constant, hits its own slot.
		int index = (id ^ key ^ 0xffffc29b) & 0xffff;
		if (decodedStrings[index] == null) {
			char[] chars = encodedStrings[index].toCharArray();
			int offset;
			// Only the low byte of the first character matters, picking one of 256 offsets that
			// the rolling keys below start from.
			switch(chars[0] & 0xff) {
				case 0: offset = 181; break;
				case 1: offset = 18; break;
				case 2: offset = 31; break;
				case 3: offset = 0; break;
				case 4: offset = 149; break;
				case 5: offset = 23; break;
				case 6: offset = 7; break;
				case 7: offset = 68; break;
				case 8: offset = 213; break;
				case 9: offset = 32; break;
				case 10: offset = 111; break;
				case 11: offset = 93; break;
				case 12: offset = 151; break;
				case 13: offset = 124; break;
				case 14: offset = 153; break;
				case 15: offset = 211; break;
				case 16: offset = 138; break;
				case 17: offset = 224; break;
				case 18: offset = 121; break;
				case 19: offset = 67; break;
				case 20: offset = 204; break;
				case 21: offset = 143; break;
				case 22: offset = 109; break;
				case 23: offset = 237; break;
				case 24: offset = 142; break;
				case 25: offset = 136; break;
				case 26: offset = 87; break;
				case 27: offset = 58; break;
				case 28: offset = 61; break;
				case 29: offset = 187; break;
				case 30: offset = 95; break;
				case 31: offset = 10; break;
				case 32: offset = 208; break;
				case 33: offset = 196; break;
				case 34: offset = 225; break;
				case 35: offset = 81; break;
				case 36: offset = 6; break;
				case 37: offset = 168; break;
				case 38: offset = 214; break;
				case 39: offset = 98; break;
				case 40: offset = 221; break;
				case 41: offset = 140; break;
				case 42: offset = 62; break;
				case 43: offset = 107; break;
				case 44: offset = 40; break;
				case 45: offset = 26; break;
				case 46: offset = 22; break;
				case 47: offset = 4; break;
				case 48: offset = 54; break;
				case 49: offset = 101; break;
				case 50: offset = 103; break;
				case 51: offset = 43; break;
				case 52: offset = 89; break;
				case 53: offset = 242; break;
				case 54: offset = 106; break;
				case 55: offset = 135; break;
				case 56: offset = 146; break;
				case 57: offset = 82; break;
				case 58: offset = 70; break;
				case 59: offset = 250; break;
				case 60: offset = 33; break;
				case 61: offset = 9; break;
				case 62: offset = 161; break;
				case 63: offset = 65; break;
				case 64: offset = 184; break;
				case 65: offset = 172; break;
				case 66: offset = 223; break;
				case 67: offset = 64; break;
				case 68: offset = 80; break;
				case 69: offset = 179; break;
				case 70: offset = 141; break;
				case 71: offset = 252; break;
				case 72: offset = 152; break;
				case 73: offset = 182; break;
				case 74: offset = 189; break;
				case 75: offset = 233; break;
				case 76: offset = 60; break;
				case 77: offset = 248; break;
				case 78: offset = 90; break;
				case 79: offset = 83; break;
				case 80: offset = 164; break;
				case 81: offset = 8; break;
				case 82: offset = 85; break;
				case 83: offset = 13; break;
				case 84: offset = 205; break;
				case 85: offset = 200; break;
				case 86: offset = 57; break;
				case 87: offset = 167; break;
				case 88: offset = 128; break;
				case 89: offset = 12; break;
				case 90: offset = 170; break;
				case 91: offset = 53; break;
				case 92: offset = 105; break;
				case 93: offset = 185; break;
				case 94: offset = 203; break;
				case 95: offset = 19; break;
				case 96: offset = 39; break;
				case 97: offset = 11; break;
				case 98: offset = 243; break;
				case 99: offset = 75; break;
				case 100: offset = 162; break;
				case 101: offset = 193; break;
				case 102: offset = 46; break;
				case 103: offset = 14; break;
				case 104: offset = 44; break;
				case 105: offset = 16; break;
				case 106: offset = 27; break;
				case 107: offset = 186; break;
				case 108: offset = 139; break;
				case 109: offset = 86; break;
				case 110: offset = 159; break;
				case 111: offset = 148; break;
				case 112: offset = 154; break;
				case 113: offset = 171; break;
				case 114: offset = 163; break;
				case 115: offset = 28; break;
				case 116: offset = 217; break;
				case 117: offset = 69; break;
				case 118: offset = 231; break;
				case 119: offset = 188; break;
				case 120: offset = 118; break;
				case 121: offset = 123; break;
				case 122: offset = 229; break;
				case 123: offset = 127; break;
				case 124: offset = 238; break;
				case 125: offset = 108; break;
				case 126: offset = 198; break;
				case 127: offset = 126; break;
				case 128: offset = 150; break;
				case 129: offset = 63; break;
				case 130: offset = 210; break;
				case 131: offset = 113; break;
				case 132: offset = 119; break;
				case 133: offset = 88; break;
				case 134: offset = 51; break;
				case 135: offset = 134; break;
				case 136: offset = 177; break;
				case 137: offset = 169; break;
				case 138: offset = 202; break;
				case 139: offset = 209; break;
				case 140: offset = 30; break;
				case 141: offset = 155; break;
				case 142: offset = 157; break;
				case 143: offset = 115; break;
				case 144: offset = 36; break;
				case 145: offset = 160; break;
				case 146: offset = 253; break;
				case 147: offset = 35; break;
				case 148: offset = 52; break;
				case 149: offset = 78; break;
				case 150: offset = 228; break;
				case 151: offset = 97; break;
				case 152: offset = 15; break;
				case 153: offset = 178; break;
				case 154: offset = 76; break;
				case 155: offset = 74; break;
				case 156: offset = 147; break;
				case 157: offset = 183; break;
				case 158: offset = 104; break;
				case 159: offset = 2; break;
				case 160: offset = 180; break;
				case 161: offset = 232; break;
				case 162: offset = 212; break;
				case 163: offset = 174; break;
				case 164: offset = 206; break;
				case 165: offset = 249; break;
				case 166: offset = 99; break;
				case 167: offset = 192; break;
				case 168: offset = 34; break;
				case 169: offset = 47; break;
				case 170: offset = 254; break;
				case 171: offset = 77; break;
				case 172: offset = 122; break;
				case 173: offset = 66; break;
				case 174: offset = 240; break;
				case 175: offset = 137; break;
				case 176: offset = 222; break;
				case 177: offset = 45; break;
				case 178: offset = 241; break;
				case 179: offset = 216; break;
				case 180: offset = 114; break;
				case 181: offset = 50; break;
				case 182: offset = 218; break;
				case 183: offset = 56; break;
				case 184: offset = 5; break;
				case 185: offset = 49; break;
				case 186: offset = 37; break;
				case 187: offset = 219; break;
				case 188: offset = 21; break;
				case 189: offset = 94; break;
				case 190: offset = 84; break;
				case 191: offset = 112; break;
				case 192: offset = 100; break;
				case 193: offset = 176; break;
				case 194: offset = 48; break;
				case 195: offset = 133; break;
				case 196: offset = 116; break;
				case 197: offset = 144; break;
				case 198: offset = 102; break;
				case 199: offset = 197; break;
				case 200: offset = 234; break;
				case 201: offset = 194; break;
				case 202: offset = 165; break;
				case 203: offset = 175; break;
				case 204: offset = 199; break;
				case 205: offset = 220; break;
				case 206: offset = 73; break;
				case 207: offset = 79; break;
				case 208: offset = 201; break;
				case 209: offset = 92; break;
				case 210: offset = 246; break;
				case 211: offset = 173; break;
				case 212: offset = 215; break;
				case 213: offset = 190; break;
				case 214: offset = 255; break;
				case 215: offset = 145; break;
				case 216: offset = 96; break;
				case 217: offset = 226; break;
				case 218: offset = 72; break;
				case 219: offset = 42; break;
				case 220: offset = 245; break;
				case 221: offset = 158; break;
				case 222: offset = 3; break;
				case 223: offset = 29; break;
				case 224: offset = 120; break;
				case 225: offset = 125; break;
				case 226: offset = 244; break;
				case 227: offset = 230; break;
				case 228: offset = 38; break;
				case 229: offset = 24; break;
				case 230: offset = 59; break;
				case 231: offset = 235; break;
				case 232: offset = 132; break;
				case 233: offset = 20; break;
				case 234: offset = 236; break;
				case 235: offset = 91; break;
				case 236: offset = 41; break;
				case 237: offset = 166; break;
				case 238: offset = 247; break;
				case 239: offset = 195; break;
				case 240: offset = 110; break;
				case 241: offset = 1; break;
				case 242: offset = 251; break;
				case 243: offset = 227; break;
				case 244: offset = 156; break;
				case 245: offset = 207; break;
				case 246: offset = 129; break;
				case 247: offset = 117; break;
				case 248: offset = 131; break;
				case 249: offset = 55; break;
				case 250: offset = 17; break;
				case 251: offset = 130; break;
				case 252: offset = 25; break;
				case 253: offset = 239; break;
				case 254: offset = 71; break;
				default: offset = 191; break;
			}

			// The low byte of seed XOR key seeds even positions and the next byte odd ones.
			int mixed = seed ^ key;
			// Subtraction wraps into 0 to 255: a byte of 10 with offset 30 gives -20, then 236.
			int evenKey = (mixed & 0xff) - offset;
			if (evenKey < 0) {
				evenKey += 256;
			}

			int oddKey = ((mixed & 0xffff) >>> 8) - offset;
			if (oddKey < 0) {
				oddKey += 256;
			}

			// Each key is rotated right by three bits within a byte and mixed with the char just
			// decoded, so every character depends on all earlier ones in its even or odd chain.
			for (int i = 0; i < chars.length; i++) {
				if (i % 2 == 0) {
					chars[i] = (char) (chars[i] ^ evenKey);
					evenKey = ((evenKey >>> 3 | evenKey << 5) ^ chars[i]) & 0xff;
				} else {
					chars[i] = (char) (chars[i] ^ oddKey);
					oddKey = ((oddKey >>> 3 | oddKey << 5) ^ chars[i]) & 0xff;
				}
			}

			// Interned and cached, so later calls with the same index return the same String
			// without decoding again.
			decodedStrings[index] = new String(chars).intern();
		}

		return decodedStrings[index];
	}

	// Rethrows a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The cast to T is erased, so the original Throwable propagates unchanged; the
		// RuntimeException return type only lets callers write throw sneakyThrow(...) so the
		// compiler treats that branch as ending.
		throw (T) thrown;
	}

	// Fills the encoded string table from two length-prefixed blobs
	static {
		// Table size 15 matches decodedStrings and bounds the indices that decode may compute.
		String[] encoded = new String[15];
		int count = 0;
		String blob = "";
		int blobLength = ""
				.length();
		// The first part's length comes from this char; each later length is the char that
		// precedes the next part in the blob.
		char partLength = '!';
		int pos = -1;
		int seed = 107;
		boolean lastBlob = false;

		while (true) {
			pos++;
			// pos is pre-incremented from -1, so the first part starts at 0 and each later one
			// starts just after its length char.
			String part = blob.substring(pos, pos + partLength);
			char[] chars = part.toCharArray();
			int index = 0;
			do {
				int mask;
				// The mask cycles through seven values by position within the part, combined with
				// the blob's seed.
				switch (index % 7) {
					case 0:
						mask = 87;
						break;
					case 1:
						mask = 9;
						break;
					case 2:
						mask = 82;
						break;
					case 3:
						mask = 11;
						break;
					case 4:
						mask = 35;
						break;
					case 5:
						mask = 83;
						break;
					default:
						mask = 94;
						break;
				}

				// XOR with seed ^ mask is its own inverse, so each char is restored in place.
				chars[index] = (char) (chars[index] ^ (seed ^ mask));
				index++;
			} while (index < chars.length);

			encoded[count++] = new String(chars).intern();
			// Reads the next length only while text remains; otherwise control falls to the switch
			// to the second blob, or to the end.
			if ((pos += partLength) < blobLength) {
				partLength = blob.charAt(pos);
				continue;
			}

			if (lastBlob) {
				break;
			}

			// The second blob restarts with its own first length, a fresh position and seed 117,
			// and lastBlob ends the loop after it.
			blob = "";
			blobLength = ""
					.length();
			partLength = '\u0019';
			pos = -1;
			seed = 117;
			lastBlob = true;
		}

		encodedStrings = encoded;
		// Same size as the encoded table, all slots null until decode fills them.
		decodedStrings = new String[15];
		// Assigned in this block after the tables, before any instance exists, so both the worker
		// field and createModalDialog see it set.
		defaultSize = new Dimension(860, 580);
		// Each task is queued on the Swing event thread; execute returns at once without waiting
		// for the task to run.
		uiExecutor = runnable -> SwingUtilities.invokeLater(runnable);
	}
}
