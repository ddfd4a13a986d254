// Stand-in for the Health Connect client's PermissionController (androidx.health.connect.client):
// from Android 14 Health Connect permissions are platform runtime permissions, so the granted ones
// are those the app holds; below that they are the ones Health Connect's permission screen granted
// (kept by the in-memory Health Connect of HealthConnectClient).
package androidx.health.connect.client

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.health.connect.client.contracts.HealthPermissionsRequestContract
import androidx.health.connect.client.permission.HealthPermission

class PermissionController internal constructor(private val context: Context) {
    suspend fun getGrantedPermissions(): Set<String> =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            HealthPermission.ALL.filter { context.checkSelfPermission(it) == PackageManager.PERMISSION_GRANTED }.toSet()
        } else {
            HealthConnectStore.granted()
        }

    companion object {
        @JvmStatic
        fun createRequestPermissionResultContract(
            providerPackageName: String = HealthConnectClient.DEFAULT_PROVIDER_PACKAGE_NAME,
        ): HealthPermissionsRequestContract = HealthPermissionsRequestContract(providerPackageName)
    }
}
