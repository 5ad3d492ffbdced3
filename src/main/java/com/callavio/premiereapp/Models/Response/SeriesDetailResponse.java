/*
 * Response envelope with result and error flags and a message, whose data is one Series.
 */
package com.callavio.premiereapp.Models.Response;

import com.callavio.premiereapp.Models.Series;

import java.io.Serializable;

public class SeriesDetailResponse implements Serializable {
    public boolean result;
    public boolean error;
    public Series data;
    public String message;
}
