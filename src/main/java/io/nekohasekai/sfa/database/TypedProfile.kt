package io.nekohasekai.sfa.database

/** Where the profile's config file lies. */
class TypedProfile(var path: String = "")
