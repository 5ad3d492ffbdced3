/*
 * Single-method callback that hands one integer count to whoever implements it.
 */
package com.callavio.premiereapp.Interfaces;

public interface IRemainMinutes {
    void remainMinutes(int count);
}
