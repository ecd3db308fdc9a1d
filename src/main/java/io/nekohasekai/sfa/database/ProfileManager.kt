/*
 * Keeps all profiles as one JSON array in the profiles preferences, reading and rewriting the
 * whole list on each call. @Synchronized on the object serialises these read-modify-write steps
 * within the process. next() keeps the counters for profile and file ids.
 */
package io.nekohasekai.sfa.database

import android.content.Context
import com.google.gson.Gson
import io.nekohasekai.sfa.Application
import java.io.File

/** The profiles, kept as one JSON list in SharedPreferences; ids start at 1 and are never reused. */
object ProfileManager {
    private val gson = Gson()
    private val preferences get() = Application.application.getSharedPreferences("profiles", Context.MODE_PRIVATE)

    private fun read(): MutableList<Profile> =
        gson.fromJson(preferences.getString("profiles", "[]"), Array<Profile>::class.java).toMutableList()

    private fun write(profiles: List<Profile>) {
        preferences.edit().putString("profiles", gson.toJson(profiles)).apply()
    }

    /**
     * Returns the stored counter, 1 the first time, and stores it plus one, so ids run 1, 2, 3.
     * apply() writes to disk later, but the in-memory value changes at once.
     */
    private fun next(key: String): Long {
        val value = preferences.getLong(key, 1L)
        preferences.edit().putLong(key, value + 1).apply()
        return value
    }

    @Synchronized
    fun list(): List<Profile> = read().sortedWith(compareBy({ it.userOrder }, { it.id }))

    @Synchronized
    fun get(id: Long): Profile? = read().find { it.id == id }

    /**
     * With no profiles the max is -1, so the first order is 0.
     */
    @Synchronized
    fun nextOrder(): Long = (read().maxOfOrNull { it.userOrder } ?: -1L) + 1

    @Synchronized
    fun nextFileID(): Long = next("next_file_id")

    @Synchronized
    fun create(profile: Profile): Profile {
        profile.id = next("next_id")
        write(read() + profile)
        return profile
    }

    /** Also deletes the profile's config file. */
    @Synchronized
    fun delete(profile: Profile) {
        write(read().filter { it.id != profile.id })
        if (profile.typed.path.isNotEmpty()) File(profile.typed.path).delete()
    }
}
