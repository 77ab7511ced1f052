// Stands in for the host (the IDE platform): its message bundle; an unknown key reads as itself.
package com.intellij.ide;

import java.text.MessageFormat;

public final class IdeBundle {
  private IdeBundle() {
  }

  public static String message(String key, Object... params) {
    return MessageFormat.format(key, params);
  }
}
