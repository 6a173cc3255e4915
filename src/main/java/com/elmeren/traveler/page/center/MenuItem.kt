package com.elmeren.traveler.page.center

/**
 * Each constant selects one content page in MenuFragment's selection handler.
 */
enum class MenuItem {
    ACCOUNT,       // 账号
    FAVORITE,      // 收藏
    INFO,          // 信息查询
    LOCK,
    APP,           // 应用
    NOTIFICATION
}
