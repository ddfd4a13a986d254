// Part of the Health Connect client stand-in: the in-memory Health Connect itself, shared by every
// client in the process. It keeps the inserted records (with their ids and the package that wrote
// them) and the permissions granted through Health Connect's permission screen. The start (stubs/host) inserts
// the records of other apps here, and clears it before each boot.
package androidx.health.connect.client

import androidx.health.connect.client.records.InstantaneousRecord
import androidx.health.connect.client.records.IntervalRecord
import androidx.health.connect.client.records.Record
import androidx.health.connect.client.records.metadata.DataOrigin
import androidx.health.connect.client.time.TimeRangeFilter
import java.time.Instant
import java.util.UUID
import kotlin.reflect.KClass

object HealthConnectStore {
    private val records = ArrayList<Record>()
    private val grantedPermissions = LinkedHashSet<String>()

    @Synchronized
    fun clear() {
        records.clear()
        grantedPermissions.clear()
    }

    @Synchronized
    fun grant(permissions: Set<String>) {
        grantedPermissions += permissions
    }

    @Synchronized
    fun granted(): Set<String> = grantedPermissions.toSet()

    /**
     * A record with the client id of one the same app wrote earlier replaces it, keeping its id,
     * unless the stored one has a higher client version.
     */
    @Synchronized
    fun insert(origin: String, list: List<Record>): List<String> = list.map { record ->
        val metadata = record.metadata
        val previous = metadata.clientRecordId?.let { clientId ->
            records.firstOrNull {
                it::class == record::class && it.metadata.dataOrigin.packageName == origin && it.metadata.clientRecordId == clientId
            }
        }
        if (previous != null) {
            if (previous.metadata.clientRecordVersion > metadata.clientRecordVersion) return@map previous.metadata.id
            records.remove(previous)
        }
        metadata.id = previous?.metadata?.id ?: UUID.randomUUID().toString()
        metadata.dataOrigin = DataOrigin(origin)
        records += record
        metadata.id
    }

    /** Records of the type that touch the range, from the given apps (all when empty). */
    @Synchronized
    fun find(type: KClass<out Record>, range: TimeRangeFilter, origins: Set<DataOrigin>): List<Record> =
        records.filter { record ->
            type.isInstance(record) && (origins.isEmpty() || record.metadata.dataOrigin in origins) &&
                when (record) {
                    is InstantaneousRecord -> range.contains(record.time, record.zoneOffset)
                    is IntervalRecord -> range.overlaps(record.startTime, record.endTime, record.startZoneOffset)
                    else -> false
                }
        }

    /** An app deletes only its own records, by record id or by its client id. */
    @Synchronized
    fun delete(origin: String, type: KClass<out Record>, ids: List<String>, clientIds: List<String>) {
        records.removeAll {
            type.isInstance(it) && it.metadata.dataOrigin.packageName == origin &&
                (it.metadata.id in ids || it.metadata.clientRecordId in clientIds)
        }
    }

    fun timeOf(record: Record): Instant = when (record) {
        is InstantaneousRecord -> record.time
        is IntervalRecord -> record.startTime
        else -> Instant.EPOCH
    }
}
