/*
 * Named serializable group of CategoryItem entries. The list starts empty rather than null on
 * construction.
 */
package com.callavio.premiereapp.Models;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CategoryData implements Serializable {
    public String name;
    public List<CategoryItem> data=new ArrayList<>();
}
