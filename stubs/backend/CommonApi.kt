// Stand-in backend (see Server.kt): the common/... endpoints: dictionaries.
package backend

object CommonApi {
    val routes = listOf(
        /**
         * A dictionary by its type (android_version_code, trip_reason, vehicle_type, ...): its top items; or, for an
         * item's id, that item's children (the car types of a brand).
         */
        Route("GET", "common/dict/list/{key}") { c ->
            val key = c.path("key")
            ok(c.store.dicts[key]?.filter { it.parent.isEmpty() }
                ?: c.store.dicts.values.flatten().filter { it.parent == key })
        },
    )
}
