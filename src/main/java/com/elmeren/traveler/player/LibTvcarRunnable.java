/*
 * Runs one of two jobs, chosen by the mode fixed at construction.
 */
package com.elmeren.traveler.player;

import android.util.Log;

import model.selection.PlayerStatusEvent;

import io.binstream.libtvcar.Libtvcar;

public class LibTvcarRunnable implements Runnable {
    public final int mode;

    public LibTvcarRunnable(int mode) {
        this.mode = mode;
    }

    // mode 0 posts state 304; any other mode runs the libtvcar loop
    @Override
    public void run() {
        switch (mode) {
            case 0:
                // The state is posted with a value of 0.
                org.greenrobot.eventbus.EventBus.getDefault().post(new PlayerStatusEvent(304, 0));
                break;
            default:
                Log.d("VodPlaySingleton", "Start lib tvcar run loop");
                // Runs on whichever thread executes this runnable; the END line is logged only
                // after Libtvcar.run returns.
                Libtvcar.run();
                Log.d("VodPlaySingleton", "Start lib tvcar END loop");
                break;
        }
    }
}
