/*
 * A key listener that holds a mode. For any mode, it consumes D-pad down events that are not
 * key-up and lets everything else through.
 */
package com.elmeren.traveler.page.menu;

import android.view.KeyEvent;
import android.view.View;

/**
 * Consumes D-pad DOWN events other than key-up.
 */
public class MenuDpadKeyListener implements View.OnKeyListener {

    public final int mode;

    public MenuDpadKeyListener(int mode) {
        this.mode = mode;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Both branches apply the same test, so mode 0 and every other mode give the same result;
        // for example, a DOWN key-down returns true and its key-up returns false.
        switch (mode) {
            case 0:
                if (event.getAction() != KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                    return true;
                }
                return false;
            default:
                if (event.getAction() != KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                    return true;
                }
                return false;
        }
    }
}
