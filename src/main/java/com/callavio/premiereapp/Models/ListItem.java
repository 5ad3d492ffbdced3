/*
 * Serializable catch-all row that mixes series-level fields, episode-level fields and nested
 * seasons of SeriesEpisode. id and list_id default to 0 and the seasons list starts empty rather
 * than null. Every other reference field is null until assigned.
 */
package com.callavio.premiereapp.Models;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ListItem implements Serializable {
    public int id = 0;
    public String name;
    public String thumbnail_image;
    public String description;
    public String feaured_image;
    public String poster_image;
    public String year;
    public String run_time;
    public String time;
    public String slug;
    public String type;
    /**
     * season is a string here, unlike the int season in Series and CategoryItem.
     */
    public String season;
    public int list_id = 0;
    public ResumeDetail resume_details;

    public String series_slug;
    public String series_name;
    public String category_name;

    public String video;
    public int season_id;
    public String season_text;
    public String file_name;
    public String image;
    public String mobile_image;
    public boolean is_in_my_list;
    public List<SeriesEpisode> seasons=new ArrayList<>();
    public String srt_file;
    public String cc_file;
    public int prev_start;
    public int prev_end;
}
