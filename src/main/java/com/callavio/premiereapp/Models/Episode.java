/*
 * Serializable record of one episode. It holds the parent series id and name, media, preview and
 * subtitle file references, and watch state. The episode number and run time are kept as strings,
 * not numbers.
 */
package com.callavio.premiereapp.Models;

import java.io.Serializable;

public class Episode implements Serializable {
    public int id;
    public int series_id;
    public String series_name;
    public String name;
    public String thumbnail_image;
    public String preview_video;
    public String description;
    public String image;
    public String episode_number;
    public String time;
    public String run_time;
    public String cc_file;
    public String srt_file;
    public String video;
    public String video_trailer;
    public String file_name;
    public boolean is_in_my_list;
    public String slug;
    public boolean is_watched;
    /**
     * prev_start and prev_end are plain ints, so they read as 0 when never assigned.
     */
    public int prev_start;
    public int prev_end;
}
