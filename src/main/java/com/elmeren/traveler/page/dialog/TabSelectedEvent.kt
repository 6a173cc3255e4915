package com.elmeren.traveler.page.dialog

/**
 * 标签选中的事件类。
 *
 * @param selectedPosition 标签的位置索引。
 */
class TabSelectedEvent(var selectedPosition: Int)
