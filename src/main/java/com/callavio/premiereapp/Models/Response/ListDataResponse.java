/*
 * Response envelope carrying a list of ListItem as data, with result and error flags and a
 * message. The list starts empty until it is replaced.
 */
package com.callavio.premiereapp.Models.Response;

import com.callavio.premiereapp.Models.ListItem;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ListDataResponse implements Serializable {
    public boolean result;
    public boolean error;
    public List<ListItem> data=new ArrayList<>();
    public String message;
}
