/*
 * Pairs registering an OnKeyDownListenter callback with removing it again.
 */
package com.renvenix.batterytest.listener;

public interface InfoFragmentCallback {
    void setOnAcitivityCallback(OnKeyDownListenter listenter);

    void removeCallbackListener();
}
