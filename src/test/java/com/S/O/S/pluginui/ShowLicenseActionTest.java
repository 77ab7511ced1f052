/*
 * Checks that performing ShowLicenseAction once runs its supplied callback exactly once, counting
 * calls with an AtomicInteger.
 */
package com.S.O.S.pluginui;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.intellij.openapi.actionSystem.AnActionEvent;
import java.util.concurrent.atomic.AtomicInteger;
import org.junit.jupiter.api.Test;

class ShowLicenseActionTest {
  @Test
  void performingTheActionActivatesTheLicenceDialog() {
    AtomicInteger activations = new AtomicInteger();
    // The counter's increment is passed as that callback, and its returned count is simply
    // dropped.
    new ShowLicenseAction(0L, activations::incrementAndGet).actionPerformed(new AnActionEvent());
    assertEquals(1, activations.get());
  }
}
