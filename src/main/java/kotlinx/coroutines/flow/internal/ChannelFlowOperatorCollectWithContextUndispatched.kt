/*
 * Exposes the coroutines library's internal flowCollect on ChannelFlowOperator under a fixed JVM
 * name. The file-wide suppression lets this code reach that internal member.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package kotlinx.coroutines.flow.internal

import kotlinx.coroutines.flow.FlowCollector

@JvmName("collectWithContextUndispatched")
internal suspend fun <S, T> ChannelFlowOperator<S, T>.collectWithContextUndispatched(flow: FlowCollector<T>) {
    flowCollect(flow)
}
