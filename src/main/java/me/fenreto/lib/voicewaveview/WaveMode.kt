/*
 * Enumerates the two wave modes: UP_DOWN and LEFT_RIGHT.
 */
package me.fenreto.lib.voicewaveview

enum class WaveMode {
    UP_DOWN, LEFT_RIGHT
}
