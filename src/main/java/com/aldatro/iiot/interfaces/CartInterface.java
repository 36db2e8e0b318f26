/*
 * One callback, onCartChange, that takes no arguments and returns nothing.
 */
package com.aldatro.iiot.interfaces;

public interface CartInterface {
    void onCartChange();
}
