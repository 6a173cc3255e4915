package com.elmeren.traveler.page.dialog

/**
 * Declares no members or behaviour.
 */
class PlaceholderDialogHelper
