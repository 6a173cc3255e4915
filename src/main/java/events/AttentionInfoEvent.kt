package events

/**
 * Posted sticky once the user info (with its "attention" notices) is stored; the menu's app page
 * reads the notices from the preferences.
 */
class AttentionInfoEvent
