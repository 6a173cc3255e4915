package model.selection

/**
 * The player's status event that the streaming engines post: first is the status (1 for progress,
 * else an error code), second the download rate in bytes per second.
 */
class PlayerStatusEvent(val first: Int, val second: Int)
