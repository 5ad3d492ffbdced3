/*
 * Response envelope with result and error flags and a message, carrying one PhoneNumber as data.
 */
package com.callavio.premiereapp.Models.Response;

import com.callavio.premiereapp.Models.PhoneNumber;

import java.io.Serializable;

public class PhoneNumberResponse implements Serializable {
    public boolean result;
    public boolean error;
    public String message;
    public PhoneNumber data;
}
