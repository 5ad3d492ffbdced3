/*
 * Serializable category descriptor that nests one CategoryData. Its slug field is the capitalized
 * Slug, unlike the lowercase slug in the other models.
 */
package com.callavio.premiereapp.Models;

import java.io.Serializable;

public class CategoryList implements Serializable {
    public int id;
    public String name;
    public String description;
    public String icon;
    public boolean status;
    public String Slug;
    public CategoryData category_data;
}
