package com.elmeren.traveler.player;

/**
 * 播放器状态，由 TvCoreListener 在引擎回调中写入。
 */
public final class PlaybackState {

    /** 最近一次收到的 HTTP 播放 URL */
    public String url;

    /** 引擎上报的 hls_last_conn */
    public int hlsLastConn;

    /** 引擎上报的 buffer 值，由 onInfo 事件更新 */
    public int buffer;

    /**
     * 收到 HTTP 播放地址时设为 {@code System.nanoTime() + 10s}（纳秒）。
     */
    public long deadline;
}
