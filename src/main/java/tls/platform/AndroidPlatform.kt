/*
 * Adapts OkHttp's Platform to Android. It builds an ordered list of TLS socket adapters once,
 * keeps those that report support, and hands extension setup and protocol read-back for each
 * socket to the first adapter that matches it. Certificate chains are cleaned through Android's
 * trust manager extensions when they accept the trust manager, and otherwise through a basic
 * cleaner over the trust root index. Cleartext permission comes from the system network security
 * policy. The file-level suppression is what lets it reach OkHttp's internal members.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package tls.platform

import android.annotation.SuppressLint
import android.net.http.X509TrustManagerExtensions
import android.os.Build
import android.security.NetworkSecurityPolicy
import javax.net.ssl.SSLSocket
import javax.net.ssl.X509TrustManager
import okhttp3.Protocol
import okhttp3.internal.platform.android.Android10SocketAdapter
import okhttp3.internal.platform.android.AndroidCertificateChainCleaner
import okhttp3.internal.platform.android.DeferredSocketAdapter
import okhttp3.internal.platform.android.SocketAdapter
import okhttp3.internal.platform.android.AndroidSocketAdapter
import okhttp3.internal.platform.android.BouncyCastleSocketAdapter
import okhttp3.internal.platform.android.ConscryptSocketAdapter
import okhttp3.internal.tls.BasicCertificateChainCleaner
import okhttp3.internal.platform.Platform

class AndroidPlatform : Platform() {
    /**
     * Order sets priority, because lookups take the first match. The Android 10 adapter is added
     * only on Q or newer, and support is checked once, when the instance is built.
     */
    private val socketAdapters: List<SocketAdapter> =
        listOfNotNull(
            if (android10OrNewer) Android10SocketAdapter() else null,
            DeferredSocketAdapter(AndroidSocketAdapter.playProviderFactory),
            DeferredSocketAdapter(ConscryptSocketAdapter.factory),
            DeferredSocketAdapter(BouncyCastleSocketAdapter.factory),
        ).filter { it.isSupported() }

    override fun buildCertificateChainCleaner(trustManager: X509TrustManager) =
        // Prefer Android's X509TrustManagerExtensions if available.
        try {
            X509TrustManagerExtensions(trustManager)
        } catch (e: IllegalArgumentException) {
            // An IllegalArgumentException from the extensions constructor turns into null, which
            // selects the basic cleaner.
            null
        }?.let { extensions -> AndroidCertificateChainCleaner(trustManager, extensions) }
            ?: BasicCertificateChainCleaner(buildTrustRootIndex(trustManager))

    override fun configureTlsExtensions(
        socket: SSLSocket,
        hostname: String?,
        protocols: List<Protocol>,
    ) {
        // If no adapter matches the socket, no TLS extensions are configured and no error is
        // raised.
        socketAdapters.firstOrNull { it.matchesSocket(socket) }
            ?.configureTlsExtensions(socket, hostname, protocols)
    }

    /**
     * Returns null when no adapter matches, as well as when the matched adapter reports no
     * protocol.
     */
    override fun getSelectedProtocol(socket: SSLSocket): String? =
        socketAdapters.firstOrNull { it.matchesSocket(socket) }?.getSelectedProtocol(socket)

    /**
     * The lint API-level check is suppressed, so this call carries no SDK guard of its own.
     */
    @SuppressLint("NewApi")
    override fun isCleartextTrafficPermitted(hostname: String) =
        NetworkSecurityPolicy.getInstance().isCleartextTrafficPermitted(hostname)

    companion object {
        // Evaluates to false off Android, whatever the SDK value.
        val android10OrNewer: Boolean = isAndroid && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
    }
}
