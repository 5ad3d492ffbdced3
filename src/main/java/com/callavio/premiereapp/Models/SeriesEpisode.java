/*
 * Named serializable group of Episode objects; the list starts empty, not null.
 */
package com.callavio.premiereapp.Models;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SeriesEpisode implements Serializable {
    public String name;
    public List<Episode> data=new ArrayList<>();
}
