package com.elmeren.traveler.page.menu

/**
 * One notification of the backend's list; createTime is in milliseconds.
 */
class NotificationItem(val id: Long?, val content: String?, val createTime: Long)
