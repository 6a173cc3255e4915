package video

/**
 * The size of the video frames: the player's VideoSize.
 */
typealias FrameSize = com.google.android.exoplayer2.video.VideoSize
