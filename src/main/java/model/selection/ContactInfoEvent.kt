package model.selection

/**
 * Posted sticky once the user info (with the contacts and FAQ) is stored; the menu's info page
 * reloads its items.
 */
class ContactInfoEvent
