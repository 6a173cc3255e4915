/*
 * Accepts clicks and does nothing with them.
 */
package com.elmeren.traveler.page.dialog;

import android.view.View;

/**
 * 空点击监听，不做任何处理。
 */
public class DialogButtonListener implements View.OnClickListener {
    @Override
    public void onClick(View v) {
    }
}
