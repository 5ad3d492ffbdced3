/*
 * Response envelope with result and error flags and a message, carrying one User as data.
 */
package com.callavio.premiereapp.Models.Response;

import com.callavio.premiereapp.Models.User;

import java.io.Serializable;

public class UserInfoResponse implements Serializable {
    public boolean result;
    public boolean error;
    public User data;
    public String message;
}
