/*
 * Handles tvcore engine callbacks, each a JSON string, and writes the results into the engine's
 * playbackState. Info updates the buffer figures and posts the download rate. A prepared HTTP URL
 * is stored with a deadline before a main-thread runnable is queued. Stop maps the errno to a
 * PlayerStatusEvent.
 */
package com.elmeren.traveler.player;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tvbus.engine.TVListener;

import model.selection.PlayerStatusEvent;

import logging.AppLogger;

import app.session.TaskRunnable;

public class TvCoreListener implements TVListener {
    public final TvEngineManager engine;
    public TvCoreListener(TvEngineManager engine) {
        this.engine = engine;
    }

    @Override
    public void onInfo(String s) {
        JSONObject object = JSON.parseObject(s);
        // fastjson's getIntValue gives 0 when a key is missing, so an absent field resets its
        // value to 0.
        engine.playbackState.hlsLastConn = object.getIntValue("hls_last_conn");
        engine.playbackState.buffer = object.getIntValue("buffer");
        org.greenrobot.eventbus.EventBus.getDefault().post(new PlayerStatusEvent(1, object.getInteger("download_rate")));
        TvEngineManager.runOnMain(new androidx.appcompat.widget.TvCoreRunnable(engine, 8));
    }

    @Override
    public void onInited(String s) {
        AppLogger.log(s);
        JSONObject object = JSON.parseObject(s);
        Integer errno = object.getInteger("tvcore");
        // Proceeds only when the tvcore key is present and equals 0.
        if (null != errno && 0 == errno) {
            TvEngineManager.runOnMain(new androidx.appcompat.widget.TvCoreRunnable(this, 9));
        }
    }

    @Override
    public void onPrepared(String s) {
        AppLogger.log(s);
        JSONObject object = JSON.parseObject(s);
        String http = object.getString("http");
        // A message without an http field changes nothing.
        if (null != http) {
            engine.playbackState.url = http;
            // The deadline is 10 seconds from now on the System.nanoTime clock: 10_000_000_000 ns
            // = 10 s.
            engine.playbackState.deadline = System.nanoTime() + 10_000_000_000L;
            TvEngineManager.runOnMain(new androidx.activity.SyncAndPlayRunnable(this, 16));
        }
    }

    @Override
    public void onQuit(String s) {
        AppLogger.log(s);
    }

    @Override
    public void onStart(String s) {
        AppLogger.log(s);
    }

    @Override
    public void onStop(String s) {
        JSONObject object = JSON.parseObject(s);
        int errorCode = object.getInteger("errno");
        // An errno of -104 restarts playback and then also takes the negative branch below, so it
        // posts an error state as well.
        if (-104 == errorCode) {
            // errno -104: restart playback
            engine.restartPlayback();
        }
        if (errorCode < 0) {
            // Negative errno: post it as an error state
            errorCode = Math.abs(errorCode) * 3 + 7;
            org.greenrobot.eventbus.EventBus.getDefault().post(new PlayerStatusEvent(errorCode, 0));
            TvEngineManager.runOnMain(new TaskRunnable(2));
        } else {
            org.greenrobot.eventbus.EventBus.getDefault().post(new PlayerStatusEvent(1, 0));
        }
        AppLogger.log(s);
    }
}
