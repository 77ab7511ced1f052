// Stands in for the host (the IDE platform): the event an action is performed with.
package com.intellij.openapi.actionSystem;

public class AnActionEvent {
}
