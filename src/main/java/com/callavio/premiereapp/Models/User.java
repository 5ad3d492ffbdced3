/*
 * Serializable account record with an id defaulting to 0, three int trial counters, boolean flags
 * and contact strings. Nothing here checks the counters against each other.
 */
package com.callavio.premiereapp.Models;

import java.io.Serializable;

public class User implements Serializable {
    public int id=0;
    public String first_name;
    public String last_name;
    public String email;
    public String username;
    public int trial_remaining;
    public int trial_used;
    public int trial_allocated;
    public boolean is_superuser;
    public boolean is_cookies;
    public boolean is_update;
    public String phone_number;
}
