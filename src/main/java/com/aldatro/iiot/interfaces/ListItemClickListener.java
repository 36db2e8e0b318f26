/*
 * Generic one-method callback that receives a single object of type T.
 */
package com.aldatro.iiot.interfaces;

public interface ListItemClickListener<T> {
    void onClick(T object);
}
