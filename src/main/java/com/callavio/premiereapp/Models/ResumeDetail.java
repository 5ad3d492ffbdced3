/*
 * Serializable resume point: the episode and series ids default to 0, and the time is a string.
 */
package com.callavio.premiereapp.Models;

import java.io.Serializable;

public class ResumeDetail implements Serializable {

    public int episode_id = 0;
    public int series_id = 0;
    public String time;
    public boolean is_watched;
}
