/*
 * Ordered loading steps, each pairing a progress percent with its tip text. LoginActivity gets
 * them inside LoadInfoEvent and acts only on GET_RESOURCE and COMPLETE.
 */
package com.elmeren.traveler.page

enum class LoadInfo(val percent: Int, val tips: String) {

    CHECK_NET_WORK(0, "Checking Network0"),
    GET_IP_INFO(5, "Checking Network"),
    GET_BASE_URL(10, "Time Calibration"),
    CHECK_VERSION(12, "Checking Version"),
    CHECK_DEVICE_AUTH(15, "Refreshing DNS"),
    DEVICE_LOGIN(20, "Establishing Encrypted Channel 1"),
    /**
     * Shares 20 with DEVICE_LOGIN, so percents never fall but can repeat.
     */
    CHECK_TESTABLE(20, "Establishing Encrypted Channel 2"),
    TEST_LOGIN(30, "Establishing Encrypted Channel 3"),
    GET_USER_INFO(40, "Iterative Transmission"),
    GET_RESOURCE(60, "Receiving Data"),
    UNZIP_DB(90, "Data Verification"),
    COMPLETE(100, "Completed")
}
