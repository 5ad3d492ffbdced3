/*
 * Serializable holder of three phone-related strings, with no parsing or validation.
 */
package com.callavio.premiereapp.Models;

import java.io.Serializable;

public class PhoneNumber implements Serializable {
    public String phone_number;
    public String number;
    public String code;
}
