/*
 * A stored profile; typed.path points at its config file.
 */
package io.nekohasekai.sfa.database

class Profile(
    var id: Long = 0L,
    var name: String = "",
    var userOrder: Long = 0L,
    var typed: TypedProfile = TypedProfile(),
)
