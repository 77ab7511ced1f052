/*
 * Feedback data that carries only the user id and login given at construction. The token and the
 * email are always reported as null, whatever was supplied.
 */
package com.S.O.S.pluginui;

import org.jetbrains.annotations.Nullable;

class UserInfo implements FeedbackData {
  final String userId;
  final String login;

  UserInfo(String userId, String login) {
    this.userId = userId;
    this.login = login;
  }

  @Override 
  @Nullable
  public String getUserId() {
    return userId;
  }

  @Override 
  @Nullable
  public String getToken() {
    return null;
  }

  @Override 
  @Nullable
  public String getLogin() {
    return login;
  }

  @Override 
  @Nullable
  public String getEmail() {
    return null;
  }
}
