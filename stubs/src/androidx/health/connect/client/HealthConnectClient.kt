// Stand-in for the Health Connect client (androidx.health.connect.client.HealthConnectClient): an
// in-memory Health Connect (HealthConnectStore) that stores inserted records under the calling
// app's package, reads them by type and time range in pages, aggregates, deletes, and checks the
// read and write permissions the app was granted. Health Connect is part of the platform from
// Android 14; on Android 9 to 13 it is there when its provider app is installed.
package androidx.health.connect.client

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.health.connect.client.aggregate.AggregateMetric
import androidx.health.connect.client.aggregate.AggregationResult
import androidx.health.connect.client.aggregate.AggregationResultGroupedByPeriod
import androidx.health.connect.client.permission.HealthPermission
import androidx.health.connect.client.records.Record
import androidx.health.connect.client.records.metadata.DataOrigin
import androidx.health.connect.client.request.AggregateGroupByPeriodRequest
import androidx.health.connect.client.request.AggregateRequest
import androidx.health.connect.client.request.ReadRecordsRequest
import androidx.health.connect.client.response.InsertRecordsResponse
import androidx.health.connect.client.response.ReadRecordsResponse
import androidx.health.connect.client.time.TimeRangeFilter
import java.time.LocalDateTime
import kotlin.reflect.KClass

/**
 * Unlike the library's client, which passes each call to the Health Connect service, this one
 * keeps every record and grant in one in-process store that all clients share, and it computes
 * aggregates there from the stored records.
 */
class HealthConnectClient private constructor(private val context: Context) {
    val permissionController = PermissionController(context)

    suspend fun insertRecords(records: List<Record>): InsertRecordsResponse {
        for (record in records) requirePermission(HealthPermission.getWritePermission(record::class))
        return InsertRecordsResponse(HealthConnectStore.insert(context.packageName, records))
    }

    /** The page token is the position of the next page in the sorted result. */
    @Suppress("UNCHECKED_CAST")
    suspend fun <T : Record> readRecords(request: ReadRecordsRequest<T>): ReadRecordsResponse<T> {
        requirePermission(HealthPermission.getReadPermission(request.recordType))
        val found = HealthConnectStore.find(request.recordType, request.timeRangeFilter, request.dataOriginFilter)
        val sorted = if (request.ascendingOrder) found.sortedBy(HealthConnectStore::timeOf)
        else found.sortedByDescending(HealthConnectStore::timeOf)
        val from = minOf(request.pageToken?.toInt() ?: 0, sorted.size)
        val to = minOf(from + request.pageSize, sorted.size)
        return ReadRecordsResponse(sorted.subList(from, to).toList() as List<T>, if (to < sorted.size) to.toString() else null)
    }

    /**
     * Each metric's value comes from the metric's own function over the stored records, where the
     * library has the service compute it.
     */
    suspend fun aggregate(request: AggregateRequest): AggregationResult {
        for (metric in request.metrics) requirePermission(HealthPermission.getReadPermission(metric.recordType))
        val values = LinkedHashMap<AggregateMetric<*>, Any>()
        val origins = LinkedHashSet<DataOrigin>()
        for (metric in request.metrics) {
            val found = HealthConnectStore.find(metric.recordType, request.timeRangeFilter, request.dataOriginFilter)
            values[metric] = metric.valueOf(found, request.timeRangeFilter) ?: continue
            found.mapTo(origins) { it.metadata.dataOrigin }
        }
        return AggregationResult(values, origins)
    }

    /** One result for each slice of the local time range, the last one cut at its end. */
    suspend fun aggregateGroupByPeriod(request: AggregateGroupByPeriodRequest): List<AggregationResultGroupedByPeriod> {
        val end = request.timeRangeFilter.localEndTime
        var from: LocalDateTime? = request.timeRangeFilter.localStartTime
        require(from != null && end != null) { "Grouping by period needs a range of local date-times." }
        require(!request.timeRangeSlicer.isZero && !request.timeRangeSlicer.isNegative) { "The period must be positive." }
        val groups = ArrayList<AggregationResultGroupedByPeriod>()
        while (from!!.isBefore(end)) {
            val next = from.plus(request.timeRangeSlicer).let { if (it.isAfter(end)) end else it }
            val slice = AggregateRequest(request.metrics, TimeRangeFilter.between(from, next), request.dataOriginFilter)
            groups += AggregationResultGroupedByPeriod(aggregate(slice), from, next)
            from = next
        }
        return groups
    }

    suspend fun deleteRecords(recordType: KClass<out Record>, recordIdsList: List<String>, clientRecordIdsList: List<String>) {
        requirePermission(HealthPermission.getWritePermission(recordType))
        HealthConnectStore.delete(context.packageName, recordType, recordIdsList, clientRecordIdsList)
    }

    private suspend fun requirePermission(permission: String) {
        if (permission !in permissionController.getGrantedPermissions()) {
            throw SecurityException("Caller doesn't have $permission")
        }
    }

    companion object {
        const val SDK_UNAVAILABLE = 1
        const val SDK_UNAVAILABLE_PROVIDER_UPDATE_REQUIRED = 2
        const val SDK_AVAILABLE = 3
        const val ACTION_HEALTH_CONNECT_SETTINGS = "androidx.health.ACTION_HEALTH_CONNECT_SETTINGS"
        const val DEFAULT_PROVIDER_PACKAGE_NAME = "com.google.android.apps.healthdata"

        @JvmStatic
        fun getSdkStatus(context: Context): Int = when {
            Build.VERSION.SDK_INT < Build.VERSION_CODES.P -> SDK_UNAVAILABLE
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE -> SDK_AVAILABLE
            // Only checks that the provider package is installed, not its version, so below
            // Android 14 any installed provider counts as available here, unlike the library.
            providerInstalled(context) -> SDK_AVAILABLE
            else -> SDK_UNAVAILABLE_PROVIDER_UPDATE_REQUIRED
        }

        @JvmStatic
        fun getOrCreate(context: Context): HealthConnectClient {
            check(getSdkStatus(context) == SDK_AVAILABLE) { "Health Connect is not available" }
            return HealthConnectClient(context)
        }

        private fun providerInstalled(context: Context): Boolean = try {
            context.packageManager.getPackageInfo(DEFAULT_PROVIDER_PACKAGE_NAME, 0)
            true
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }
    }
}
