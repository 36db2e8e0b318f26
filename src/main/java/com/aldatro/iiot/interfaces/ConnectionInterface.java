package com.aldatro.iiot.interfaces;

public interface ConnectionInterface {
    void onStart();

    void onConnected();

    void onData(String s);

    void onError(String s);

    void onDisconnect(String s);
}
