package com.aldatro.iiot.interfaces;

/**
 * A quantity of null means none was entered.
 */
public interface SearchDialogInterface<T> {
    void onClick(T object, Float quantity);
}
