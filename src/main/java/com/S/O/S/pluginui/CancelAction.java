/*
 * A Swing action whose label is read from the message bundle when it is built, and which forwards
 * every activation to the owning dialog's doCancelAction.
 */
package com.S.O.S.pluginui;

import com.product.ide.plugin.MessageBundle;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class CancelAction extends AbstractAction {

  final PluginDialog owner;

  CancelAction(PluginDialog owner, long l) {
    super(MessageBundle.message(messageKey, new Object[0]));
    this.owner = owner;
  }


  @Override 
  public void actionPerformed(ActionEvent event) {
    owner.doCancelAction();
  }

  private static final String messageKey = "";
}
