/*
 * Reacts to ExoPlayer events for the PlayerManager it is built with. On some errors it restarts
 * playback through that manager at the captured position. When Config's lastIndex is nonzero and
 * the cause is an HTTP or parser failure, it instead hands the position to LibtvcarManager and
 * restarts that stream. Track changes rebuild the manager's audio and text language lists from the
 * track selector's mapped info, and the start of loading closes the shared loading dialog.
 */
package com.elmeren.traveler.player;

import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.MediaMetadata;
import com.google.android.exoplayer2.ParserException;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.Tracks;
import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.text.Cue;
import com.google.android.exoplayer2.text.CueGroup;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionParameters;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.video.VideoSize;
import com.elmeren.traveler.common.Config;
import com.elmeren.traveler.page.dialog.DebugPrinter;
import com.elmeren.traveler.page.dialog.LoadingDialogHelper;

import java.util.List;

/**
 * Only onPlayerError, onTracksChanged and onIsLoadingChanged have bodies. Every other callback is a no-op.
 */
public class ExoPlayerListener implements Player.Listener {
    /**
     * Supplies the player, track selector, language lists, and last URL and mime type that the
     * callbacks read and change.
     */
    public final PlayerManager manager;
    public ExoPlayerListener(PlayerManager manager) { this.manager = manager; }

    @Override public void onRenderedFirstFrame() {}
    @Override public void onTimelineChanged(Timeline timeline, int reason) {}
    @Override public void onLoadingChanged(boolean isLoading) {}
    @Override public void onPlaybackStateChanged(int playbackState) {}
    @Override public void onAudioSessionIdChanged(int audioSessionId) {}
    @Override public void onRepeatModeChanged(int repeatMode) {}
    @Override public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {}
    @Override public void onEvents(Player player, Player.Events events) {}
    @Override public void onAvailableCommandsChanged(Player.Commands commands) {}
    @Override public void onVideoSizeChanged(VideoSize videoSize) {}
    @Override public void onPlayerErrorChanged(PlaybackException error) {}
    @Override public void onMediaMetadataChanged(MediaMetadata mediaMetadata) {}
    @Override public void onPositionDiscontinuity(Player.PositionInfo oldPosition, Player.PositionInfo newPosition, int reason) {}
    @Override public void onTrackSelectionParametersChanged(TrackSelectionParameters parameters) {}
    @Override public void onSurfaceSizeChanged(int width, int height) {}
    @Override public void onVolumeChanged(float volume) {}
    @Override public void onCues(List<Cue> cues) {}
    @Override public void onCues(CueGroup cueGroup) {}
    @Override public void onMetadata(Metadata metadata) {}
    @Override public void onSkipSilenceEnabledChanged(boolean skipSilenceEnabled) {}
    @Override public void onDeviceVolumeChanged(int volume, boolean muted) {}
    @Override public void onPlayWhenReadyChanged(boolean playWhenReady, int reason) {}
    @Override public void onIsPlayingChanged(boolean isPlaying) {}
    @Override public void onPlaybackSuppressionReasonChanged(int playbackSuppressionReason) {}
    @Override public void onMediaItemTransition(MediaItem mediaItem, int reason) {}
    @Override public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {}
    @Override public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {}

    @Override
    public void onPlayerError(@NonNull PlaybackException error) {
        // The position is read first, before any restart, so either recovery path resumes where
        // the failure happened.
        long position = manager.player.getCurrentPosition();
        int errorCode = error.errorCode;
        // The stack trace is printed for every error, whatever path follows.
        error.printStackTrace();
        // Only lastIndex 0 reports the failure. The report uses the cause's message when a cause
        // exists and the exception's own message otherwise, and it goes out before any restart
        // below.
        if (0 == Config.getInstance().lastIndex) {
            Throwable localError = error.getCause();
            String cause = null != localError ? localError.getMessage() : error.getMessage();
            PlayerManager.reportPlaybackError(-1, cause, "ExoPlayer error");
        }
        // These two codes restart regardless of lastIndex, reusing the stored URL and mime type.
        if (errorCode == PlaybackException.ERROR_CODE_TIMEOUT ||
                errorCode == PlaybackException.ERROR_CODE_IO_NETWORK_CONNECTION_TIMEOUT) {
            // Restart playback from the current position
            manager.startPlayback(position, manager.currentUrl, manager.currentMimeType);
        } else if (0 != Config.getInstance().lastIndex) {
            // This branch is reached for any other error code when lastIndex is nonzero; with
            // lastIndex 0, such an error is only reported and nothing restarts.
            Throwable cause = error.getCause();
            // Other cause types get no recovery. For a matching cause, the position is stored on
            // the LibtvcarManager singleton before startStream, so the new stream can resume from
            // it.
            if ((cause instanceof HttpDataSource.HttpDataSourceException) || (cause instanceof ParserException)) {
                LibtvcarManager instance = LibtvcarManager.getInstance();
                instance.resumePosition = position;
                LibtvcarManager.startStream(instance.cachedUrl);
            }
        }
    }

    @Override
    public void onTracksChanged(@NonNull Tracks tracksInfo) {
        // Clearing first makes each callback rebuild both lists from scratch; if no mapped info is
        // available, the lists stay empty.
        manager.audioTracks.clear();
        manager.textTracks.clear();
        // Marks the start of one track dump in the debug log.
        DebugPrinter.Companion.getInstance().logFixed("====================");
        // The track info comes from the manager's track selector; the Tracks argument is not read.
        MappingTrackSelector.MappedTrackInfo mappedTrackInfo = manager.trackSelector.getCurrentMappedTrackInfo();
        //circle all tracks.
        if (mappedTrackInfo != null) {
            // For each renderer, every track format of every group is logged first; then, for
            // audio or text renderers only, languages are collected.
            for (int rendererIndex = 0; rendererIndex < mappedTrackInfo.getRendererCount(); rendererIndex++) {
                TrackGroupArray trackGroups = mappedTrackInfo.getTrackGroups(rendererIndex);
                for (int groupIndex = 0; groupIndex < trackGroups.length; groupIndex++) {
                    TrackGroup trackGroup = trackGroups.get(groupIndex);
                    for (int trackIndex = 0; trackIndex < trackGroup.length; trackIndex++) {
                        DebugPrinter.Companion.getInstance().logFixed(trackGroup.getFormat(trackIndex).toString());
                        Log.e("track", trackGroup.getFormat(trackIndex).toString());
                    }
                }
                // Other renderer types, such as video, are logged but add nothing to either list.
                int rendererType = mappedTrackInfo.getRendererType(rendererIndex);
                if (C.TRACK_TYPE_AUDIO == rendererType) {//有audio track
                    for (int groupIndex = 0; groupIndex < trackGroups.length; groupIndex++) {
                        TrackGroup trackGroup = trackGroups.get(groupIndex);
                        for (int trackIndex = 0; trackIndex < trackGroup.length; trackIndex++) {
                            String lang = trackGroup.getFormat(trackIndex).language;
                            // Tracks with a null or empty language are skipped; this loop does no
                            // de-duplication of its own.
                            if (!TextUtils.isEmpty(lang)) {
                                manager.audioTracks.add(lang);
                            }
                        }
                    }
                } else if (C.TRACK_TYPE_TEXT == rendererType) {
                    for (int groupIndex = 0; groupIndex < trackGroups.length; groupIndex++) {
                        TrackGroup trackGroup = trackGroups.get(groupIndex);
                        for (int trackIndex = 0; trackIndex < trackGroup.length; trackIndex++) {
                            String lang = trackGroup.getFormat(trackIndex).language;
                            // The same rule as the audio case: only non-empty languages are added
                            // to textTracks.
                            if (!TextUtils.isEmpty(lang)) {
                                manager.textTracks.add(lang);
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onIsLoadingChanged(boolean isLoading) {
        // Only the change to loading dismisses the dialog; the change back to not loading does
        // nothing.
        if (isLoading) {
            LoadingDialogHelper.InstanceHolder.INSTANCE.getINSTANCE().dismiss();
        }
    }
}
