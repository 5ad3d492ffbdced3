package com.callavio.premiereapp.Utils;

import com.callavio.premiereapp.Models.PlayerData;

/**
 * App-wide state shared between screens.
 */
public class GlobalVariables {
    // true while a live session is on
    public static boolean LIVE_NOW = false;
    // which account change to report: 2 phone, 3 password, 4 display name, 0 none
    public static int ACCOUNT_CHANGE = 0;
    public static PlayerData PLAYER_DATA;
    public static long PLAYBACK_POSITION = 0;
}
