// Stands in for the host (the IDE platform): an action with a text that the host performs.
package com.intellij.openapi.actionSystem;

public abstract class AnAction {
  private final String text;

  protected AnAction(String text) {
    this.text = text;
  }

  public String getText() {
    return text;
  }

  public abstract void actionPerformed(AnActionEvent event);
}
