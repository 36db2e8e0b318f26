/*
 * Connection callbacks; PrinterJunction's USB printing acts only on onConnected and onError.
 */
package com.aldatro.iiot.interfaces;

public interface ConnectionInterface {
    void onStart();

    void onConnected();

    void onData(String data);

    void onError(String message);

    void onDisconnect(String message);
}
