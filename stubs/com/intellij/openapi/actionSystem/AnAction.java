// Stands in for the host (the IDE platform): an action with a text that the host performs.
package com.intellij.openapi.actionSystem;

public abstract class AnAction {
  protected AnAction(String text) {
  }

  public abstract void actionPerformed(AnActionEvent event);
}
