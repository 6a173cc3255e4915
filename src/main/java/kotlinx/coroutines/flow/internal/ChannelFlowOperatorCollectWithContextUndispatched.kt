package kotlinx.coroutines.flow.internal

import kotlinx.coroutines.flow.d_2

@JvmName("collectWithContextUndispatched")
internal suspend fun <S, T> ChannelFlowOperator<S, T>.collectWithContextUndispatched(flow: d_2<T>) {
    i(flow)
}
