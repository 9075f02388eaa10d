package app.sync

import android.app.Application
import android.content.Context

/** The bearer token for the user's server, as the suite's sign-in handed it over. */
class Identity(app: Application) {
    private val prefs = app.getSharedPreferences("identity", Context.MODE_PRIVATE)

    fun token(): String? = prefs.getString("token", null)
}
