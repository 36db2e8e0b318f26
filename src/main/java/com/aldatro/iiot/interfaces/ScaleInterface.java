package com.aldatro.iiot.interfaces;

/**
 * Weighing scale connection events. Each reading arrives as text through onData.
 */
public interface ScaleInterface {
    void onStart();

    void onConnectionAvailable();

    void onError(String error);

    void onData(String data);

    void onDisconnect(String message);
}
