/*
 * Response envelope with result and error flags and a message, carrying one CardInfo as data.
 */
package com.callavio.premiereapp.Models.Response;

import com.callavio.premiereapp.Models.CardInfo;

import java.io.Serializable;

public class CardInfoResponse implements Serializable {
    public boolean result;
    public boolean error;
    public CardInfo data;
    public String message;
}
