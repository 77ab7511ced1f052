/*
 * Getters for user id, token, login and email; each may return null.
 */
package com.S.O.S.pluginui;

import org.jetbrains.annotations.Nullable;

public interface FeedbackData {
  @Nullable String getUserId();
  @Nullable String getToken();
  @Nullable String getLogin();
  @Nullable String getEmail();
}
