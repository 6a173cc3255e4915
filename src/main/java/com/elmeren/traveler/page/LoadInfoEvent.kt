/*
 * Wraps one LoadInfo step so it can be posted on EventBus.
 */
package com.elmeren.traveler.page

class LoadInfoEvent(val loadInfo: LoadInfo) {

}
