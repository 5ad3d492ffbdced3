/*
 * Same shape as APIResponse: result and error flags, a message and an untyped data payload.
 */
package com.callavio.premiereapp.Models.Response;

import java.io.Serializable;

public class ItemRemoveResponse implements Serializable {
    public boolean result;
    public boolean error;
    public Object data;
    public String message;
}
