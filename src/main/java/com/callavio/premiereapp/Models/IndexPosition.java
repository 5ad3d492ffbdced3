/*
 * Serializable triple of group, child and series indices. All three are set together by the only
 * constructor and stay publicly mutable afterwards.
 */
package com.callavio.premiereapp.Models;

import java.io.Serializable;

public class IndexPosition implements Serializable {
    public int groupPosition;
    public int childPosition;
    public int seriesIndex;

    public IndexPosition(int group,int child,int series){
        this.groupPosition = group;
        this.childPosition = child;
        this.seriesIndex = series;
    }
}
