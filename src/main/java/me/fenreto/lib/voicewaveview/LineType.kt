/*
 * Two wave drawing styles: LINE_GRAPH and BAR_CHART.
 */
package me.fenreto.lib.voicewaveview

enum class LineType {
    LINE_GRAPH, BAR_CHART
}
