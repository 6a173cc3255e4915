/*
 * Consumes D-pad down presses other than key-up; the key-up itself and every other key return
 * false and pass through.
 */
package com.elmeren.traveler.page.menu;

import android.view.KeyEvent;
import android.view.View;

/**
 * 拦截遥控器「下键」的非抬起事件。
 */
public class MenuDownKeyListener implements View.OnKeyListener {
    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        if (event.getAction() != KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
            return true;
        }
        return false;
    }
}
