package model.selection

/**
 * The player's status event that the streaming engines post: the status (1 for progress, else an
 * error code) and the download rate in bytes per second.
 */
class PlayerStatusEvent(val status: Int, val downloadRate: Int)
