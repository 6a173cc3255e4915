// Stand-in for the device-id part of the app's native library: reads what Android gives.
package com.wochuang.json

import android.os.Build
import java.io.File
import java.net.NetworkInterface

object DeviceIdUtil {

    @JvmStatic
    @Suppress("DEPRECATION")
    fun getSN(): String = Build.SERIAL ?: ""

    /** The MAC address of eth0 or wlan0 ("aa:bb:cc:dd:ee:ff"), or "" when neither has one. */
    @JvmStatic
    fun getMac(): String = listOf("eth0", "wlan0").firstNotNullOfOrNull { name ->
        runCatching { NetworkInterface.getByName(name)?.hardwareAddress }.getOrNull()
    }?.joinToString(":") { "%02x".format(it) } ?: ""

    /** The "Serial" line of /proc/cpuinfo, or "" when the processor gives none. */
    @JvmStatic
    fun getCPUId(): String = runCatching {
        File("/proc/cpuinfo").readLines().firstOrNull { it.startsWith("Serial") }?.substringAfter(':')?.trim()
    }.getOrNull() ?: ""
}
