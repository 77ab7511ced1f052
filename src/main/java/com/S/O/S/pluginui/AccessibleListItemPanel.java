/*
 * Gives a ControlFlags panel the accessible role of a list item, so that screen readers announce
 * it as one entry of a list.
 */
package com.S.O.S.pluginui;

import javax.accessibility.AccessibleRole;
import javax.swing.JPanel;

class AccessibleListItemPanel extends JPanel.AccessibleJPanel {
  final ControlFlags owner;

  AccessibleListItemPanel(ControlFlags owner) {
    owner.super();
    this.owner = owner;
  }

  @Override public AccessibleRole getAccessibleRole() {
    return AccessibleRole.LIST_ITEM;
  }
}
