/*
 * Provides small services behind several interfaces: the wall clock, the default locale, a list
 * preference summary, a component factory, a choice between a local and a remote version, and
 * adapters for sockets from the Play services Conscrypt provider. kind changes only toString. The
 * companion checks a package's signatures against TrustedCertificates. It also creates one shared
 * instance under the class lock.
 */
package app.certificate

import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.text.TextUtils
import android.util.Log
import androidx.preference.ListPreference
import androidx.preference.Preference
import checks.ArgumentChecks
import collections.ListUtils
import component.DependencyLookup
import component.InstanceFactory
import coroutines.ContextKey
import intl.LocaleDelegate
import intl.LocaleEntry
import intl.LocaleGroup
import java.util.Locale
import javax.net.ssl.SSLSocket
import modules.VersionChoice
import modules.VersionSelector
import modules.VersionSource
import prefs.PreferenceSummary
import registry.DefaultComponent
import time.WallClock
import tls.SocketAdapter
import tls.SocketAdapterFactory
import tls.SslSocketAdapter

class SecurityHelperLib(@JvmField val kind: Int) : LocaleDelegate, WallClock, InstanceFactory, ContextKey, PreferenceSummary, SocketAdapterFactory, VersionSelector {

    override fun now(): Long {
        return System.currentTimeMillis()
    }

    /**
     * Returns a one-entry group holding the default locale as it is at the time of the call.
     */
    override fun current(): LocaleGroup {
        return LocaleGroup(ListUtils.singletonList(LocaleEntry(Locale.getDefault())))
    }

    override fun provideSummary(preference: Preference): CharSequence? {
        val listPreference: Preference = preference as ListPreference
        if (TextUtils.isEmpty(null)) {
            return listPreference.h.getString(2131886469)
        }
        return null
    }

    /**
     * Locale.forLanguageTag does not throw on a malformed tag; the only sign is an und result.
     * That case is logged, and the locale is still returned.
     */
    override fun parseLanguageTag(s: String): Locale {
        val locale = Locale.forLanguageTag(s)
        if (locale.toLanguageTag() == "und") {
            Log.e("Locale", "The language tag $s is not well-formed. Locale is resolved to Undetermined. Note that underscore '_' is not a valid subtags delimiter and must be replaced with '-'.")
        }
        return locale
    }

    override fun newInstance(r: DependencyLookup): Any {
        return DefaultComponent()
    }

    /**
     * A nonzero local version wins at once: selected becomes -1 and the remote side is never
     * asked. Otherwise the remote version is fetched, and a nonzero value sets selected to 1. When
     * both are zero, selected keeps the value VersionChoice starts with. Example: local 0 and
     * remote 7 give selected 1, with both versions recorded.
     */
    override fun select(context: Context, s: String, b: VersionSource): VersionChoice {
        val versionCodeResult =  VersionChoice()
        versionCodeResult.localVersion = b.getLocalVersion(context, s)

        if (versionCodeResult.localVersion != 0) {
            versionCodeResult.selected = -1
            return versionCodeResult
        }

        versionCodeResult.remoteVersion = b.getRemoteVersion(context, s, true)

        if (versionCodeResult.remoteVersion != 0) {
            versionCodeResult.selected = 1
        }

        return versionCodeResult
    }


    /**
     * Matches on the class name prefix; the comparison is case-sensitive because ignoreCase is
     * false.
     */
    override fun matchesSocket(bSSLSocket: SSLSocket): Boolean {
        return bSSLSocket.javaClass.name.startsWith("com.google.android.gms.org.conscrypt.", false)
    }

    /**
     * Walks up from the socket's class to the first class whose simple name is OpenSSLSocketImpl.
     * Reaching the top of the hierarchy without finding one throws AssertionError.
     */
    @Throws(NoSuchMethodException::class)
    override fun create(sslSocket: SSLSocket): SocketAdapter {
        val c: Class<*> = sslSocket.javaClass
        var dmClass = c
        while (dmClass.simpleName != "OpenSSLSocketImpl") {
            dmClass = dmClass.superclass ?: throw AssertionError("No OpenSSLSocketImpl superclass of socket of type $c")
        }
        return SslSocketAdapter(dmClass)
    }

    override fun toString(): String {
        return when (kind) {
            6 -> "CompositionErrorContext"
            else -> super.toString()
        }
    }

    companion object  {

        @JvmField
        var instance: SecurityHelperLib? = null

        @JvmField
        var fallbackInstance: SecurityHelperLib? = null

        /**
         * Play Store and Play services only count when installed as system apps; otherwise
         * only the first trusted certificate is accepted for them.
         */
        @JvmStatic
        fun isGoogleSigned(info: PackageInfo?): Boolean {

            // A null info and a package without signatures are both rejected.
            if (info == null) return false
            if (info.signatures == null) return false

            val applicationInfo : ApplicationInfo? = if("com.android.vending" == info.packageName || "com.google.android.gms" == info.packageName) {
                info.applicationInfo

            } else {

                // Every package other than those two returns here, matched against the whole
                // trusted list.
                return findMatchingCertificate(info, *TrustedCertificates.certificates) != null
            }

            // Either the system flag or the updated-system flag is enough to allow the whole list.
            return if(applicationInfo != null && (applicationInfo.flags and (ApplicationInfo.FLAG_SYSTEM or ApplicationInfo.FLAG_UPDATED_SYSTEM_APP)) != 0)

                findMatchingCertificate(info, *TrustedCertificates.certificates) != null

            else  {

                findMatchingCertificate(info, TrustedCertificates.certificates[0]) != null
            }
        }

        @JvmStatic
        fun findMatchingCertificate(info: PackageInfo, vararg certificates: SignatureCertificate): SignatureCertificate? {

            if (info.signatures != null) {

                // Only a package with exactly one signature can match; zero or several signatures
                // log the same warning and give null.
                if(info.signatures.size != 1) {

                    Log.w("GoogleSignatureVerifier", "Package has more than one signature.")
                    return null
                }

                // The candidate is compared with each trusted entry by equals, and the first equal
                // entry is returned.
                val candidate = RawCertificate(info.signatures[0].toByteArray())

                for (index in certificates.indices) {

                    if (certificates[index] == candidate) {

                        return certificates[index]
                    }
                }
            }
            return null
        }

        /**
         * Only the first call registers the certificates and creates instance. The class lock
         * stops two concurrent callers from both doing so, and later calls change nothing.
         */
        @JvmStatic
        fun initialize(context: Context) {

            ArgumentChecks.requireNotNull(context)

            synchronized(SecurityHelperLib::class.java) {

                if (instance == null) {

                    CertificateRegistry.initialize(context)

                    instance = SecurityHelperLib(0)

                    context.applicationContext
                }
            }
        }
    }
}
