/*
 * Single-method callback that takes a key code and KeyEvent and returns a boolean.
 */
package com.renvenix.batterytest.listener;

import android.view.KeyEvent;

public interface OnKeyDownListenter {
    boolean onKeyDown(int keyCode, KeyEvent event);
}
