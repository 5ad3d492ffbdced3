/*
 * Serializable bundle of the current episode, its index, the related episode list and the series
 * slug.
 */
package com.callavio.premiereapp.Models;

import java.io.Serializable;
import java.util.List;

public class PlayerData implements Serializable {
    public int currentEpisodeIndex;
    public Episode currentEpisode;
    public List<Episode> relatedEpisodes;
    public String series_slug;
    /**
     * The list reference is stored as given, so later changes to that list show up here.
     * currentIndex is not checked against the list bounds.
     */
    public PlayerData(int currentIndex, Episode currentEpisode,List<Episode> episodes, String seriesSlug) {
        this.relatedEpisodes = episodes;
        this.currentEpisodeIndex = currentIndex;
        this.currentEpisode = currentEpisode;
        this.series_slug = seriesSlug;
    }
}
