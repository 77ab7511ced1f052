/*
 * A contract for turning a Result, and in one method a Config, into display text, which is
 * optionally keyed by a number or tagged with a marker character. Only composeText and describe
 * promise non-null text, so callers of the other methods must handle null.
 */
package com.S.O.S.pluginui;

import com.product.ide.plugin.Config;
import com.product.common.model.Result;
import com.intellij.openapi.util.NlsSafe;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface LicenseTextFormatter {
  @NotNull @NlsSafe String composeText(long key, @NotNull Result value);
  @Nullable @NlsSafe String formatText(@NotNull Result value);
  @Nullable @NlsSafe String lookupText(long key, @NotNull Result value);
  @Nullable @NlsSafe String findText(@NotNull Result value, long key);
  @Nullable @NlsSafe String composeTextWithMarker(int key, int key1, @NotNull Result value, char marker);
  @Nullable @NlsSafe String composeTextWithSource(@NotNull Result value, int key, int key1, @NotNull Config value1, char value2);
  @NotNull @NlsSafe String describe(@NotNull Config value);
}
