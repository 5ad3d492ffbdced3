/*
 * Serializable holder of card and account fields, all public and mutable, with no logic or
 * validation. The card number and dates are kept as strings, so no format is enforced here.
 */
package com.callavio.premiereapp.Models;

import java.io.Serializable;

public class CardInfo implements Serializable {
    public int id;
    public String first_name;
    public String last_name;
    public String zip_code;
    public String card_number;
    public String exp_date;
    public String card_type;
    public boolean mobile_check;
    public boolean is_sync;
    public boolean is_admin;
    public String next_payment;
    public String sub_type;
}
