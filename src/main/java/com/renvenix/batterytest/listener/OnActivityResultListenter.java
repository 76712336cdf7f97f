/*
 * Callback that receives an activity result's request code, result code and Intent.
 */
package com.renvenix.batterytest.listener;

import android.content.Intent;

public interface OnActivityResultListenter {
    void onFragmentResult(int requestCode, int resultCode, Intent data);
}
