package model.selection

/**
 * Posted sticky when the connection or the stored IP information changes.
 */
class NetworkChangedEvent
