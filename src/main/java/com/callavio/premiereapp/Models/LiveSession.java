/*
 * Serializable pair of a numeric id and a string session identifier.
 */
package com.callavio.premiereapp.Models;

import java.io.Serializable;

public class LiveSession implements Serializable {
    public int id;
    public String session_id;
}
