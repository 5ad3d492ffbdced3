/*
 * Serializable pair of status and time strings, with no logic.
 */
package com.callavio.premiereapp.Models;

import java.io.Serializable;

public class Subscription implements Serializable {
    public String status;
    public String time;
}
