// Stand-in for the suite's sign-in (another suite app, not built here), which hands this app the
// bearer token for the user's server. It writes the token where Identity reads it.
package app.sync

import android.content.Context

object SuiteSignIn {
    /** Hands [token] over; by default the system property `keelflow.token`, which runs set. No token, no change. */
    fun handOver(context: Context, token: String? = System.getProperty("keelflow.token")) {
        if (token != null) context.getSharedPreferences("identity", Context.MODE_PRIVATE).edit().putString("token", token).commit()
    }
}
