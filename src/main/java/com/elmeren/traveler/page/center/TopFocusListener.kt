/*
 * Callback with a single no-argument update notification.
 */
package com.elmeren.traveler.page.center

interface TopFocusListener{

	fun onUpdate()
}
