package com.elmeren.traveler.page.dialog

/**
 * A holder class for an integer value.
 *
 * @property value The integer value held by this holder.
 */
class IntHolder(var value: Int)
