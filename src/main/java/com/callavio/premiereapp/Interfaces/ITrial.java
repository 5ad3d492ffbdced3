/*
 * Single-method callback that passes one boolean flag to its implementer.
 */
package com.callavio.premiereapp.Interfaces;

public interface ITrial {
    void isOutOfTrial(boolean isOutOfTrial);
}
