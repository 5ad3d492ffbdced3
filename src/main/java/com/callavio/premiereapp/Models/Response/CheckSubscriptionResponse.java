/*
 * Response envelope with result and error flags and a message, whose data is a single
 * Subscription.
 */
package com.callavio.premiereapp.Models.Response;

import com.callavio.premiereapp.Models.Subscription;

import java.io.Serializable;

public class CheckSubscriptionResponse implements Serializable {
    public boolean result;
    public boolean error;
    public Subscription data;
    public String message;
}
