// Stand-in for the Health Connect client's HealthPermission (androidx.health.connect.client
// .permission): the read and write permission of each record type, named as the platform's
// Health Connect permissions.
package androidx.health.connect.client.permission

import androidx.health.connect.client.records.ActiveCaloriesRecord
import androidx.health.connect.client.records.BloodPressureRecord
import androidx.health.connect.client.records.BodyTemperatureRecord
import androidx.health.connect.client.records.DistanceRecord
import androidx.health.connect.client.records.HeartRateRecord
import androidx.health.connect.client.records.HeartRateVariabilityRmssdRecord
import androidx.health.connect.client.records.OxygenSaturationRecord
import androidx.health.connect.client.records.Record
import androidx.health.connect.client.records.RespiratoryRateRecord
import androidx.health.connect.client.records.SleepSessionRecord
import androidx.health.connect.client.records.StepsRecord
import androidx.health.connect.client.records.WeightRecord
import kotlin.reflect.KClass

/**
 * Knows only eleven record types, and any other type makes getReadPermission and
 * getWritePermission throw IllegalArgumentException here, while the library maps many more record
 * types to permissions.
 */
class HealthPermission private constructor() {
    companion object {
        private const val PREFIX = "android.permission.health."

        const val PERMISSION_READ_HEALTH_DATA_IN_BACKGROUND = PREFIX + "READ_HEALTH_DATA_IN_BACKGROUND"

        private val DATA_TYPES = mapOf(
            StepsRecord::class to "STEPS",
            DistanceRecord::class to "DISTANCE",
            ActiveCaloriesRecord::class to "ACTIVE_CALORIES_BURNED",
            HeartRateRecord::class to "HEART_RATE",
            SleepSessionRecord::class to "SLEEP",
            OxygenSaturationRecord::class to "OXYGEN_SATURATION",
            BloodPressureRecord::class to "BLOOD_PRESSURE",
            BodyTemperatureRecord::class to "BODY_TEMPERATURE",
            HeartRateVariabilityRmssdRecord::class to "HEART_RATE_VARIABILITY",
            RespiratoryRateRecord::class to "RESPIRATORY_RATE",
            WeightRecord::class to "WEIGHT",
        )

        /** Every permission this Health Connect knows. */
        internal val ALL: Set<String> =
            DATA_TYPES.keys.flatMap { listOf(getReadPermission(it), getWritePermission(it)) }.toSet() +
                PERMISSION_READ_HEALTH_DATA_IN_BACKGROUND

        @JvmStatic
        fun getReadPermission(recordType: KClass<out Record>): String = PREFIX + "READ_" + dataType(recordType)

        @JvmStatic
        fun getWritePermission(recordType: KClass<out Record>): String = PREFIX + "WRITE_" + dataType(recordType)

        private fun dataType(recordType: KClass<out Record>): String =
            DATA_TYPES[recordType] ?: throw IllegalArgumentException("Unsupported record type $recordType")
    }
}
