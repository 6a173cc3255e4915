package com.elmeren.traveler.player;

import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ParserException;
import com.google.android.exoplayer2.d0_2;
import com.google.android.exoplayer2.e0_2;
import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.q_2;
import com.google.android.exoplayer2.r_2;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.w_2;
import com.elmeren.traveler.common.Config;
import com.elmeren.traveler.page.dialog.DebugPrinter;
import com.elmeren.traveler.page.dialog.LoadingDialogHelper;

import h2.o_2;

import java.util.List;

import tasks.u_2;
import tasks.v_2;

/**
 * Only E, F and o0 have bodies. Every other callback is a no-op.
 */
public class ExoPlayerListener implements w_2.c_2 {
    public final PlayerManager player;
    public ExoPlayerListener(PlayerManager player) { this.player = player; }

    @Override public void i() {}
    @Override public void L(d0_2 timeline, int reason) {}
    @Override public void k0(com.google.android.exoplayer2.v_2 trackGroups) {}
    @Override public void U(boolean isLoading) {}
    @Override public void f(int playbackState) {}
    @Override public void N(int shuffleModeEnabled) {}
    @Override public void onRepeatModeChanged(int repeatMode) {}
    @Override public void c(boolean shuffleModeEnabled) {}
    @Override public void H(w_2.a_2 events) {}
    @Override public void W(w_2.b_2 commands) {}
    @Override public void b(o_2 playbackParameters) {}
    @Override public void f0(ExoPlaybackException error) {}
    @Override public void T(r_2 mediaMetadata) {}
    @Override public void R(int reason, w_2.d_2 oldPosition, w_2.d_2 newPosition) {}
    @Override public void V(d2.m_2 audioAttributes) {}
    @Override public void i0(int width, int height) {}
    @Override public void M(float volume) {}
    @Override public void q(List cues) {}
    @Override public void l(t1.c_2 cueGroup) {}
    @Override public void m(Metadata metadata) {}
    @Override public void G(boolean playWhenReady) {}
    @Override public void K(int oldPeriodIndex, boolean indexInTimelineChanged) {}
    @Override public void Z(int availableCommands, boolean hasBeenUpdated) {}
    @Override public void D(boolean isPlaying) {}
    @Override public void y(int playbackSuppressionReason) {}
    @Override public void p() {}
    @Override public void c0(q_2 mediaItem, int reason) {}
    @Override public void e0(int tracksExceptionType, boolean errorType) {}
    @Override public void Q(com.google.android.exoplayer2.i_2 mediaPlaybackParameters) {}

    @Override
    public void E(ExoPlaybackException error) {
        // Captured first so the restart below resumes at the position where the failure happened.
        long position = player.player.getCurrentPosition();
        int errorCode = error.errorCode;
        error.printStackTrace();
        // Reported only when lastIndex is 0. The cause's message is preferred over the error's
        // own.
        if (0 == Config.getInstance().lastIndex) {
            Throwable localError = error.getCause();
            String cause = null != localError ? localError.getMessage() : error.getMessage();
            PlayerManager.reportPlaybackError(-1, cause, "ExoPlayer error");
        }
        // These two codes restart regardless of lastIndex, reusing the stored URL and user agent.
        if (errorCode == 1003 ||
                errorCode == 2002) {
            // Restart playback from the current position
            player.startPlayback(position, player.currentUrl, player.currentUserAgent);
        } else if (0 != Config.getInstance().lastIndex) {
            Throwable cause = error.getCause();
            if ((cause instanceof HttpDataSource.HttpDataSourceException) || (cause instanceof ParserException)) {
                LibtvcarManager instance = LibtvcarManager.getInstance();
                // The failure position is stored before the stream restarts from cachedUrl.
                instance.lastUpdate = position;
                LibtvcarManager.startStream(instance.cachedUrl);
            }
        }
    }

    @Override
    public void F(@NonNull e0_2 tracksInfo) {
        // Cleared first so each tracks change rebuilds both lists instead of appending to stale
        // entries.
        player.channelBuffer.clear();
        player.epgBuffer.clear();
        DebugPrinter.Companion.getInstance().logFixed("====================");
        d2.j_2.a_2 mappedTrackInfo = player.trackSelector.c;
        //circle all tracks.
        if (mappedTrackInfo != null) {
            for (int rendererIndex = 0; rendererIndex < mappedTrackInfo.a; rendererIndex++) {
                v_2 trackGroups = mappedTrackInfo.c[rendererIndex];
                // Logs every track of every renderer, whatever its type.
                for (int groupIndex = 0; groupIndex < trackGroups.c; groupIndex++) {
                    u_2 trackGroup = trackGroups.a(groupIndex);
                    for (int trackIndex = 0; trackIndex < trackGroup.c; trackIndex++) {
                        DebugPrinter.Companion.getInstance().logFixed(trackGroup.f[trackIndex].toString());
                        Log.e("track", trackGroup.f[trackIndex].toString());
                    }
                }
                int renderer_type = mappedTrackInfo.b[rendererIndex];
                if (1 == renderer_type) {//有audio track
                    for (int groupIndex = 0; groupIndex < trackGroups.c; groupIndex++) {
                        u_2 trackGroup = trackGroups.a(groupIndex);
                        for (int trackIndex = 0; trackIndex < trackGroup.c; trackIndex++) {
                            String lang = trackGroup.f[trackIndex].e;
                            // Null or empty languages are skipped. Duplicates from several groups
                            // are kept.
                            if (!TextUtils.isEmpty(lang)) {
                                player.channelBuffer.add(lang);
                            }
                        }
                    }
                } else if (3 == renderer_type) {
                    for (int groupIndex = 0; groupIndex < trackGroups.c; groupIndex++) {
                        u_2 trackGroup = trackGroups.a(groupIndex);
                        for (int trackIndex = 0; trackIndex < trackGroup.c; trackIndex++) {
                            String lang = trackGroup.f[trackIndex].e;
                            if (!TextUtils.isEmpty(lang)) {
                                player.epgBuffer.add(lang);
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public void o0(boolean isLoading) {
        // The dialog is dismissed only when loading turns true. false does nothing.
        if (isLoading) {
            LoadingDialogHelper.InstanceHolder.INSTANCE.getINSTANCE().dismiss();
        }
    }
}
