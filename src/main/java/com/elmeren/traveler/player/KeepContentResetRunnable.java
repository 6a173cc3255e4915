/*
 * Turns off keep-content-on-reset for the PlayerManager singleton's view, so a later player reset
 * clears the shown frame.
 */
package com.elmeren.traveler.player;

/** 关闭播放器重置时保留画面 */
public class KeepContentResetRunnable implements Runnable {
    @Override
    public void run() {
        PlayerManager.getInstance().playerView.setKeepContentOnPlayerReset(false);
    }
}
