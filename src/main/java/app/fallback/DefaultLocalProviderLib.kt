/*
 * Supplies one of many default values from a single function object, chosen by the index fixed at
 * construction. Each call to invoke runs the matching branch again, so nothing is cached here.
 * Some branches throw to report a missing composition local, some look up hidden platform members
 * by reflection and return null on failure, and the rest forward to static getters.
 */
package app.fallback

import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteTransactionListener
import android.os.CancellationSignal
import android.view.inputmethod.InputMethodManager


import io.nekohasekai.sfa.Application
import io.nekohasekai.sfa.database.ProfileManager
import io.nekohasekai.sfa.database.Settings

import java.lang.reflect.Method


// Several default-value providers in one class; index selects which one runs.
class DefaultLocalProviderLib(val index: Int) : () -> Any? {
    /**
     * Indexes 0 and 5 always throw, so a provider built with either must only be reached when no
     * value was supplied.
     */
    override fun invoke(): Any? = when (index) {
        0 -> throw IllegalStateException("CompositionLocal LocalLifecycleOwner not present")

        // Logs first, then throws whatever T5.q_2() returns, so this branch never yields a value.
        1 -> {
            J.s_2.d("Unexpected call to default provider")
            throw T5.q_2()
        }

        // Reading the field only initializes its holder class.
        2 -> {
            S.c_2.a
            null
        }

        3 -> {
            U.c_2.a
            null
        }

        4 -> {
            U.e_2.a
            null
        }

        5 -> throw IllegalStateException("CompositionLocal LocalSavedStateRegistryOwner not present")

        6 -> {
            // Any Throwable is swallowed and gives null, including a missing method or a refused
            // setAccessible, so callers must handle a null Method.
            var result: Method? = null
            try {
                result =
                        SQLiteDatabase::class.java.getDeclaredMethod("getThreadSession")
                                .apply { isAccessible = true }
            } catch (e: Throwable) {
            }
            result
        }

        7 -> {
            var result: Method? = null
            try {
                // Looks up beginTransaction on the return type of the Method held by the lazy
                // a2.c_2.k. A null lazy value or any failure ends in null.
                result =
                        ((a2.c_2.k as Lazy<*>).value as Method?)?.returnType?.getDeclaredMethod(
                                "beginTransaction",
                                Integer.TYPE,
                                SQLiteTransactionListener::class.java,
                                Integer.TYPE,
                                CancellationSignal::class.java
                        )
            } catch (e: Throwable) {
            }
            result
        }

        8 -> true


        // All three fields must exist. The first missing one raises NoSuchFieldException, and the
        // fallback value is returned instead. Other exceptions are not caught.
        10 -> {
            try {
                val mServedViewField =
                        InputMethodManager::class.java.getDeclaredField("mServedView").apply {
                            isAccessible = true
                        }
                val mNextServedViewField =
                        InputMethodManager::class.java.getDeclaredField("mNextServedView")
                                .apply { isAccessible = true }
                val mHField = InputMethodManager::class.java.getDeclaredField("mH")
                        .apply { isAccessible = true }

                app.support.A_2(mHField, mServedViewField, mNextServedViewField)
            } catch (e: NoSuchFieldException) {
                d.z_2.a
            }
        }

        11 -> M5.f_2.i.b(2147418112) + 65536
        // Indexes 12 through 28, and any other value, forward to static getters. Each call reaches
        // them afresh.
        12 -> Application.f()
        13 -> Application.e()
        14 -> Application.a()
        15 -> Application.h()
        16 -> Application.g()
        17 -> Application.b()
        18 -> Application.d()
        19 -> Application.c()
        20 -> ProfileManager.b()
        21 -> Settings.f()
        22 -> Settings.a()
        23 -> Settings.b()
        24 -> Settings.e()
        25 -> Settings.c()
        26 -> Settings.h()
        27 -> Settings.d()
        28 -> Settings.k()
        else -> Settings.g()
    }

}
