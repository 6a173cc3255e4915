/*
 * Builds X.509 trust managers either from the platform's default roots or from given certificates
 * alone. Both go through factory, which differs only in the key store passed to init.
 */
package app.net

import java.io.InputStream
import java.security.KeyStore
import java.security.cert.CertificateFactory
import javax.net.ssl.TrustManager
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager

/**
 * Trust managers of the app's TLS connections.
 */
object TrustManagers {
    /**
     * The platform's trust manager: the system's certificate authorities.
     */
    @JvmField
    val defaultManager: X509TrustManager = factory(null).trustManagers.first { it is X509TrustManager } as X509TrustManager

    /**
     * Trust managers that trust the given certificates only, or null when none is given.
     */
    @JvmStatic
    fun create(vararg certificates: InputStream): Array<TrustManager>? {
        // With no certificates there is nothing to trust, and null is returned instead of an empty
        // array.
        if (certificates.isEmpty()) return null
        val keyStore = KeyStore.getInstance(KeyStore.getDefaultType())
        // load(null, null) creates an empty store, so only the certificates added below are
        // trusted.
        keyStore.load(null, null)
        val certificateFactory = CertificateFactory.getInstance("X.509")
        // The aliases are the indexes 0, 1, 2 and so on. Each stream is closed after its
        // certificate is read, even when parsing throws.
        certificates.forEachIndexed { index, input ->
            input.use { keyStore.setCertificateEntry(index.toString(), certificateFactory.generateCertificate(it)) }
        }
        return factory(keyStore).trustManagers
    }

    /**
     * init(null) uses the platform's default roots. With a store, only that store is used.
     */
    private fun factory(keyStore: KeyStore?): TrustManagerFactory =
        TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm()).apply { init(keyStore) }
}
