// Stand-in for the Health Connect client's permission request contract (the ActivityResultContract
// of PermissionController.createRequestPermissionResultContract): the intent that opens Health
// Connect's permission screen, and the parser of its answer. The permissions the screen granted
// are kept by the in-memory Health Connect of HealthConnectClient (the grant store used below
// Android 14).
package androidx.health.connect.client.contracts

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import androidx.health.connect.client.HealthConnectStore

class HealthPermissionsRequestContract internal constructor(private val providerPackageName: String) {
    fun createIntent(context: Context, input: Set<String>): Intent =
        Intent(ACTION_REQUEST_PERMISSIONS)
            .setPackage(providerPackageName)
            .putExtra(EXTRA_PERMISSIONS, input.toTypedArray())

    /** The granted permissions; the screen answers as the platform's permission screen does, names and results. */
    fun parseResult(resultCode: Int, intent: Intent?): Set<String> {
        val names = intent?.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES)
        val results = intent?.getIntArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS)
        if (resultCode != Activity.RESULT_OK || names == null || results == null) return emptySet()
        val granted = names.filterIndexed { i, _ -> results.getOrNull(i) == PackageManager.PERMISSION_GRANTED }.toSet()
        HealthConnectStore.grant(granted)
        return granted
    }

    companion object {
        const val ACTION_REQUEST_PERMISSIONS = "androidx.health.ACTION_REQUEST_PERMISSIONS"
        const val EXTRA_PERMISSIONS = "androidx.health.EXTRA_PERMISSIONS"
    }
}
