/*
 * Lets a host accept one nested callback that receives a key code and KeyEvent and returns a
 * boolean.
 */
package com.renvenix.batterytest.listener;

import android.view.KeyEvent;

public interface FragmentKeyDownListener {
    interface OnFragmentKeyDownListener{
        boolean onKeyDown(int keyCode, KeyEvent event);
    }

    void setOnFragmentKeyDownListener(OnFragmentKeyDownListener listenter);
}
