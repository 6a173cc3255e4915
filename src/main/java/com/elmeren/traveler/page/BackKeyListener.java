/*
 * Consumes every back-key event, both down and up, so a dialog using this listener ignores back
 * presses; other keys go on to default handling.
 */
package com.elmeren.traveler.page;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * 对话框返回键监听
 */
public class BackKeyListener implements DialogInterface.OnKeyListener{
    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK){
            return true;
        }
        return false;
    }
}
