/*
 * Serializable series detail with descriptive strings and an int season. Its creator, cast and
 * gallery lists each start empty, and resume_details stays null unless assigned.
 */
package com.callavio.premiereapp.Models;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Series implements Serializable {
    public int id;
    public String name;
    public String thumbnail_image;
    public String description;
    public String feaured_image;
    public String poster_image;
    public String year;
    public int season;
    public String slug;
    public List<Creator> creators=new ArrayList<>();
    public List<Cast> casts=new ArrayList<>();
    public List<Gallery> gallery_images=new ArrayList<>();
    public boolean is_in_my_list;

    public ResumeDetail resume_details;

}
