/*
 * Handles libtvcar callbacks, each of which carries a JSON string. Download-rate reports become
 * PlayerStatusEvent posts, smoothed with lastDownloadRate. Init errors, prepared results and quit
 * are each posted to the main looper as a runnable, while start and stop are only logged.
 */
package com.elmeren.traveler.player;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import actions.ActionRunnable;

import model.selection.PlayerStatusEvent;

import io.binstream.libtvcar.Listener;

import app.session.TaskRunnable;

public class LibTvcarListener implements Listener {
    public final LibtvcarManager owner;
    /**
     * The last stored rate, starting at 0; onInfo is the only method that reads or writes it.
     */
    public int lastDownloadRate;
    public LibTvcarListener(LibtvcarManager owner) {
        this.owner = owner;
        lastDownloadRate = 0;
    }

    @Override
    public void onInfo(String s) {
        int download_rate;
        JSONObject object = JSON.parseObject(s);
        download_rate = object.getInteger("download_rate");
        if (0 != download_rate) {
            if (0 != lastDownloadRate) {
                // Averages with the previous report when that was nonzero. Example: 0 then 500
                // posts 500, and 600 next posts 550.
                download_rate = (download_rate + lastDownloadRate) / 2;
            }
            org.greenrobot.eventbus.EventBus.getDefault().post(new PlayerStatusEvent(1, download_rate));
        }
        // Stores the possibly averaged value. A zero rate posts nothing and resets the stored value
        // to 0.
        lastDownloadRate = download_rate;
        Log.d("VodPlaySingleton", "onInfo:" + s);
    }

    @Override
    public void onInited(String s) {
        JSONObject object = JSON.parseObject(s);
        Integer errno = object.getInteger("errno");
        // Any nonzero errno posts TaskRunnable(3) to the main thread; a zero errno is only logged.
        if (0 != errno) {
            new Handler(Looper.getMainLooper()).post(new TaskRunnable(3));
        }
        Log.d("VodPlaySingleton", "onInited:" + s);
    }

    @Override
    public void onPrepared(String s) {
        Log.d("VodPlaySingleton", "onPrepared:" + s);
        JSONObject object = JSON.parseObject(s);
        // Logs before parsing, then passes this listener and the parsed object to the main thread
        // in ActionRunnable(11).
        new Handler(Looper.getMainLooper()).post(new ActionRunnable(11, this, object));
    }

    @Override
    public void onQuit(String s) {
        Log.d("VodPlaySingleton", "onQuit:" + s);
        // The player is released on the main thread through StopPlaybackRunnable, which calls
        // PlayerManager.releasePlayer.
        new Handler(Looper.getMainLooper()).post(new StopPlaybackRunnable());
    }

    @Override
    public void onStart(String s) {
        // Start and stop only log the message.
        Log.d("VodPlaySingleton", "onStart:" + s);
    }

    @Override
    public void onStop(String s) {
        Log.d("VodPlaySingleton", "onStop:" + s);
    }
}
