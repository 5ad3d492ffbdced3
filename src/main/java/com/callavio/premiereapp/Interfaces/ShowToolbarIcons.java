/*
 * Callback with two separate no-argument notifications that an implementer must both provide.
 */
package com.callavio.premiereapp.Interfaces;

public interface ShowToolbarIcons {
    void showSetting();
    void showBack();
}
