package app.sync

/** Link schemes of the suite apps and the package that owns each. */
object AppCatalog {
    val apps: Map<String, String> = mapOf(
        "keelmail" to "fun.example.keelmail",
        "keelbrowser" to "fun.example.keelbrowser",
        "keelvpn" to "fun.example.keelvpn",
    )
}
