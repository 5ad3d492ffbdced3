/*
 * Paged result shape with a total count, next and previous page references as strings, and the
 * current page of ListItem results, which starts empty. It has no result or error flags, unlike
 * the other envelopes.
 */
package com.callavio.premiereapp.Models.Response;

import com.callavio.premiereapp.Models.ListItem;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class HomeDataResponse implements Serializable {
    public int count;
    public String next;
    public String previous;
    public List<ListItem> results=new ArrayList<>();
}
