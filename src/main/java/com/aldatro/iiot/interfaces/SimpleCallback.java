/*
 * One-method callback that receives an int position.
 */
package com.aldatro.iiot.interfaces;

public interface SimpleCallback {
    void onClick(int position);
}
