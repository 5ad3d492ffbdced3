/*
 * Response envelope with flags and a message, whose data is one LiveServerInfo holding stream
 * connection strings.
 */
package com.callavio.premiereapp.Models.Response;

import com.callavio.premiereapp.Models.LiveServerInfo;

import java.io.Serializable;

public class LiveInfoResponse implements Serializable {
    public boolean result;
    public boolean error;
    public String message;
    public LiveServerInfo data;
}
