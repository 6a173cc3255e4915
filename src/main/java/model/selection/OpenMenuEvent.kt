package model.selection

/**
 * Asks the main screen to open its menu.
 */
class OpenMenuEvent
