/*
 * Serializable pair of thumbnail and full image strings, with no logic.
 */
package com.callavio.premiereapp.Models;

import java.io.Serializable;

public class  Gallery implements Serializable {
    public String thumbnail;
    public String image;
}
