/*
 * Holds one notification's level, title, fallback title, message and action list in final fields
 * and returns them through the Notification2 getters. Only getTitle does any work, choosing
 * between the two title fields.
 */
package com.S.O.S.pluginui;

import com.product.ide.plugin.Marker;
import com.S.O.S.cache.ActionSpec;
import com.S.O.S.cache.Notification2;
import com.S.O.S.cache.NotificationLevel;

import java.util.Collection;
import java.util.List;

class NotificationInfo implements Notification2 {
  final NotificationLevel type;
  final String title;
  /**
   * This is the fallback title, which getTitle uses only when markers are present and title is
   * null.
   */
  final String ttl;
  final String message;
  final List<ActionSpec> actions;

  NotificationInfo(NotificationLevel type, String title, String ttl, String message, List<ActionSpec> actions) {
    this.type = type;
    this.title = title;
    this.ttl = ttl;
    this.message = message;
    this.actions = actions;
  }

  @Override 
  public NotificationLevel getType() {
    return type;
  }

  @Override 
  public String getTitle() {
    Marker[] markers = Markers.current();
    // Without markers the title is returned as is, even when it is missing.
    return markers == null || title != null ? title : ttl;
  }

  @Override 
  public String getMessage() {
    return message;
  }

  @Override 
  public Collection<ActionSpec> getActions() {
    // This returns the very list given to the constructor, so any later change the creator makes
    // to it shows up here.
    return actions;
  }
}
