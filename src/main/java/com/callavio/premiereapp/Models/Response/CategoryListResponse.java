/*
 * Response envelope whose data is a list of CategoryList entries. The list starts empty, so
 * callers find a list rather than null until it is replaced.
 */
package com.callavio.premiereapp.Models.Response;

import com.callavio.premiereapp.Models.CategoryList;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CategoryListResponse implements Serializable {
    public boolean result;
    public boolean error;
    public List<CategoryList> data=new ArrayList<>();
    public String message;
}
