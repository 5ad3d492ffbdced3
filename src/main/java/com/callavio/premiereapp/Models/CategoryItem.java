/*
 * Serializable row of a category listing. The year is a string while the season is an int, and
 * resume_details is null until assigned.
 */
package com.callavio.premiereapp.Models;

import java.io.Serializable;

public class CategoryItem implements Serializable {
    public int id;
    public String name;
    public String description;
    public String thumbnail_image;
    public int season;
    public String year;
    public String slug;
    public ResumeDetail resume_details;
    public boolean is_in_my_list;
}
