package com.aldatro.iiot.interfaces;

/**
 * Progress of a print job. Callbacks may come from a worker thread.
 */
public interface PrinterInterface {
    void onStart();

    void onConnectingPrinter();

    void onCompleted();

    void onError(String message);
}
