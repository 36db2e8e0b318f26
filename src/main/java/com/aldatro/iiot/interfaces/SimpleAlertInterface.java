/*
 * Three callbacks; only onNeutral carries a text message.
 */
package com.aldatro.iiot.interfaces;

public interface SimpleAlertInterface {
    void onConfirm();

    void onCancel();

    void onNeutral(String message);
}
