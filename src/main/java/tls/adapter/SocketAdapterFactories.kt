package tls.adapter

import okhttp3.internal.platform.android.AndroidSocketAdapter

/**
 * The socket adapter factory AndroidPlatform tries first: OkHttp's one for the Play services TLS
 * provider.
 */
object SocketAdapterFactories {
    val factory = AndroidSocketAdapter.playProviderFactory
}
