/*
 * Validates certificate chains by passing every check to the platform's default X509 trust
 * manager.
 */
package com.xb.xboardnext.web

import java.security.KeyStore
import java.security.cert.X509Certificate
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager

class SystemTrustManager : X509TrustManager {
    // Chains are checked against the platform's default trust store
    private val systemTrustManager: X509TrustManager =
        TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm()).run {
            init(null as KeyStore?)
            trustManagers.filterIsInstance<X509TrustManager>().first()
        }

    override fun checkClientTrusted(chain: Array<out X509Certificate>, authType: String) {
        systemTrustManager.checkClientTrusted(chain, authType)
    }

    /**
     * A chain that fails makes the delegate throw CertificateException, which aborts the
     * handshake.
     */
    override fun checkServerTrusted(chain: Array<out X509Certificate>, authType: String) {
        systemTrustManager.checkServerTrusted(chain, authType)
    }

    override fun getAcceptedIssuers(): Array<out X509Certificate> {
        return systemTrustManager.acceptedIssuers
    }
}
