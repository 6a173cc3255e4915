/*
 * Handles clicks by doing nothing, so a click on its view has no effect.
 */
package com.elmeren.traveler.page.center;

import android.view.View;

/**
 * 空点击监听，不做任何处理。
 */
public class NoOpClickListener implements View.OnClickListener {
    @Override
    public void onClick(View v) {
        // 无操作
    }
}
