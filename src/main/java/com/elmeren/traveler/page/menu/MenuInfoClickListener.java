/*
 * Each click posts a new OpenMenuEvent to the default EventBus; the clicked view is not used.
 */
package com.elmeren.traveler.page.menu;

import android.view.View;

import model.selection.OpenMenuEvent;

/**
 * 点击时通过事件总线发送 {@link OpenMenuEvent}。
 */
public class MenuInfoClickListener implements View.OnClickListener {
    @Override
    public void onClick(View v) {
        org.greenrobot.eventbus.EventBus.getDefault().post(new OpenMenuEvent());
    }
}
