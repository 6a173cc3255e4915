package event

/**
 * Posted when the action bar's settings dialog is confirmed with the centre key.
 */
class ConfirmEvent
