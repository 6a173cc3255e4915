/*
 * Releases the PlayerManager singleton's player; LibTvcarListener.onQuit posts this runnable to
 * the main looper.
 */
package com.elmeren.traveler.player;

public class StopPlaybackRunnable implements Runnable {
    @Override
    public void run() {
        PlayerManager.getInstance().releasePlayer();
    }
}
