package com.elmeren.traveler.player;

import android.content.Context;

import listeners.d_2;

public class PlayerSettings extends d_2 {

    public PlayerSettings(Context context) {
        super(context);
        // Set after super(), so it replaces whatever d_2's constructor assigned to c.
        c = 2;
    }
}
