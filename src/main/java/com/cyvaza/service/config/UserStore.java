/*
 * Declares a store of saved users: setup from an Android context, lookup, listing, adding and
 * removing users, plus current, auto-login and last-login ids.
 */
package com.cyvaza.service.config;

import android.content.Context;

import java.util.List;

public interface UserStore {

    void init(Context context);

    UserInfo getCurrentUser();

    void setCurrentUser(UserInfo userinfo);

    UserInfo getUser(String userId);

    List getAllUsers();

    void addUser(UserInfo userInfo);

    String getAutoLogin();

    void setAutoLogin(String userId);

    String getLastLogin();

    void setLastLogin(String userId);

    void removeUser(UserInfo userInfo);
}
