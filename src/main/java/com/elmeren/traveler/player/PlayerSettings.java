package com.elmeren.traveler.player;

import android.content.Context;

import com.google.android.exoplayer2.DefaultRenderersFactory;

public class PlayerSettings extends DefaultRenderersFactory {

    public PlayerSettings(Context context) {
        super(context);
        // Set after super(), so it replaces the default extension renderer mode (off) with 2 (prefer).
        setExtensionRendererMode(EXTENSION_RENDERER_MODE_PREFER);
    }
}
