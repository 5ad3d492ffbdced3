/*
 * Response envelope whose data lists SeriesEpisode groups, each a named list of Episode. The list
 * starts empty until replaced.
 */
package com.callavio.premiereapp.Models.Response;

import com.callavio.premiereapp.Models.SeriesEpisode;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SeriesEpisodeResponse implements Serializable {
    public boolean result;
    public boolean error;
    public List<SeriesEpisode> data=new ArrayList<>();
    public String message;
}
