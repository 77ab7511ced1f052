/*
 * An item listener tied to one license entry: when its control becomes selected, it stores that
 * entry as the listener's selected license.
 */
package com.S.O.S.pluginui;

import com.S.O.S.cache.AssetEntry;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class LicenseSelectionListener implements ItemListener {
  final Listener listener;
  final AssetEntry licenseData;

  LicenseSelectionListener(Listener listener, AssetEntry licenseData) {
    this.listener = listener;
    this.licenseData = licenseData;
  }

  @Override 
  public void itemStateChanged(ItemEvent event) {
    // The value 1 is ItemEvent.SELECTED, so deselection events leave the stored choice alone and
    // the next selection simply overwrites it.
    if (event.getStateChange() == 1) {
      listener.selectedLicense = licenseData;
    }
  }
}
