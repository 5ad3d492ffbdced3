/*
 * Serializable pair of public name and role strings, with no logic.
 */
package com.callavio.premiereapp.Models;

import java.io.Serializable;

public class Creator implements Serializable {
    public String name;
    public String role;
}
