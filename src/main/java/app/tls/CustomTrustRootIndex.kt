/*
 * Returns the trusted certificate for a given certificate by invoking the supplied Method on an
 * X509TrustManager and reading the TrustAnchor it returns.
 */
package app.tls

import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Method
import java.security.cert.TrustAnchor
import java.security.cert.X509Certificate

import javax.net.ssl.X509TrustManager

import q6.d_2

data class CustomTrustRootIndex(
    @JvmField val trustManager: X509TrustManager,
    @JvmField val findByIssuerAndSignatureMethod: Method,
) : d_2 {
    override fun a(cert: X509Certificate?): X509Certificate? {
        return try {
            val trustAnchor = findByIssuerAndSignatureMethod.invoke(trustManager, cert) as TrustAnchor
            trustAnchor.trustedCert
        } catch (e: IllegalAccessException) {
            // An access failure escapes as AssertionError, unlike a failure inside the lookup,
            // which counts as no match.
            throw AssertionError("unable to get issues and signature", e)
        } catch (e: InvocationTargetException) {
            // the lookup threw inside the trust manager
            null
        }
    }

}
