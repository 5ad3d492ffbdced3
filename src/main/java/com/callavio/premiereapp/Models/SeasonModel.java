/*
 * Serializable season entry with a name, a position and a selected flag that starts false.
 */
package com.callavio.premiereapp.Models;

import java.io.Serializable;

public class SeasonModel implements Serializable {
    public String name;

    public int position;
    public boolean selected = false;
}
