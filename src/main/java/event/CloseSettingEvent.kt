package event

/**
 * Posted when the action bar's settings dialog is closed from its list.
 */
class CloseSettingEvent
