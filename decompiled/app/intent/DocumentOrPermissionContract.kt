/*
 * Wraps two activity-result flows behind one LaunchHandler, chosen by kind: kind 0 asks the user
 * to create a JSON document, and any other kind requests one runtime permission. prepare runs
 * first and can skip the launch by returning a ready result. Otherwise buildIntent makes the
 * request and parseResult turns the returned intent into the value handed back.
 */
package app.intent

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Process
import android.text.TextUtils
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.app.NotificationManagerCompat
import app.result.SyncResult
import `fun`.harshit.keelflow.MainActivity

/**
 * Two contracts in one: kind 0 creates a JSON document titled with the input,
 * any other kind requests the single permission named by the input.
 */
class DocumentOrPermissionContract(val kind: Int) : LaunchHandler() {
    override fun buildIntent(activity: MainActivity, input: String): Intent = when (kind) {
        0 -> Intent(Intent.ACTION_CREATE_DOCUMENT)
            .setType("application/json")
            .putExtra(Intent.EXTRA_TITLE, input)
        else -> Intent(ActivityResultContracts.RequestMultiplePermissions.ACTION_REQUEST_PERMISSIONS)
            .putExtra(ActivityResultContracts.RequestMultiplePermissions.EXTRA_PERMISSIONS, arrayOf(input))
    }

    override fun parseResult(intent: Intent?, resultCode: Int): Any? = when (kind) {
        // Kind 0 yields the created document's Uri, or null when cancelled. Other kinds yield a
        // Boolean that is true only when the result is OK and the grant array holds a granted
        // entry; with one requested permission, that means that permission.
        0 -> if (resultCode != Activity.RESULT_OK) null else intent?.data
        else -> intent != null && resultCode == Activity.RESULT_OK &&
            intent.getIntArrayExtra(ActivityResultContracts.RequestMultiplePermissions.EXTRA_PERMISSION_GRANT_RESULTS)
                ?.any { it == PackageManager.PERMISSION_GRANTED } == true
    }

    override fun prepare(activity: MainActivity, input: String): SyncResult? {
        if (kind == 0) return null
        // Below API 33 the notification permission follows whether notifications are enabled.
        val granted = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU &&
            TextUtils.equals(Manifest.permission.POST_NOTIFICATIONS, input)
        ) {
            if (NotificationManagerCompat.from(activity).areNotificationsEnabled()) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED
        } else {
            activity.checkPermission(input, Process.myPid(), Process.myUid())
        }
        // A permission that is already granted gives SyncResult(15) without a launch, while null
        // means the request must be launched.
        return if (granted == PackageManager.PERMISSION_GRANTED) SyncResult(15) else null
    }
}
