/*
 * An IDE action whose text comes from IdeBundle and which, when invoked, activates the bound
 * dialog. Because it extends DumbAwareAction, it stays available while indexing runs.
 */
package com.S.O.S.pluginui;

import com.S.O.S.k.events.Binder;
import com.intellij.ide.IdeBundle;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.project.DumbAwareAction;

class ShowLicenseAction extends DumbAwareAction {

  private final Binder dialog;

  ShowLicenseAction(long key, Binder dialog) {
    super(IdeBundle.message(titleKey));
    this.dialog = dialog;
  }

  @Override 
  public void actionPerformed(AnActionEvent event) {
    dialog.activate();
  }

  private static final String titleKey = "";
}
