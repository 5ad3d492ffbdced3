/*
 * Serializable holder for a single public name string, with no behavior.
 */
package com.callavio.premiereapp.Models;

import java.io.Serializable;

public class Cast implements Serializable {
    public String name;
}
