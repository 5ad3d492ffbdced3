/*
 * Response envelope with result and error flags and a message, carrying one LiveSession as data.
 */
package com.callavio.premiereapp.Models.Response;

import com.callavio.premiereapp.Models.LiveSession;

import java.io.Serializable;

public class LiveSessionResponse implements Serializable {
    public boolean result;
    public boolean error;
    public String message;
    public LiveSession data;
}
