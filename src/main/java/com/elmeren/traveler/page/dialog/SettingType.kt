/*
 * Lists the setting rows that SettingDialogPresenter renders; currently only SPEED_VISIBLE.
 */
package com.elmeren.traveler.page.dialog

enum class SettingType {
    SPEED_VISIBLE
}
