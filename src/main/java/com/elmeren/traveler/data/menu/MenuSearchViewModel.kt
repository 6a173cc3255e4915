/*
 * Declares a menu search view model with no members of its own.
 */
package com.elmeren.traveler.data.menu

import com.elmeren.traveler.base.BaseViewModel

class MenuSearchViewModel : BaseViewModel()
