// Stand-in for the Health Connect client's record types (androidx.health.connect.client.records)
// that the app reads and writes, with the aggregate metrics it asks for. Values are checked on
// creation as Health Connect does; the metrics are computed by the in-memory Health Connect of
// HealthConnectClient (interval values are counted in proportion to their overlap with the range).
package androidx.health.connect.client.records

import androidx.health.connect.client.aggregate.AggregateMetric
import androidx.health.connect.client.records.metadata.Metadata
import androidx.health.connect.client.units.Energy
import androidx.health.connect.client.units.Length
import androidx.health.connect.client.units.Mass
import androidx.health.connect.client.units.Percentage
import androidx.health.connect.client.units.Pressure
import androidx.health.connect.client.units.Temperature
import java.time.Duration
import java.time.Instant
import java.time.ZoneOffset
import kotlin.math.roundToLong

/**
 * These record classes define no equals or hashCode, so two records with the same values are not
 * equal, unlike the library's records, and their aggregate metrics are computed in-process from
 * the stored records.
 */
class StepsRecord(
    override val startTime: Instant, override val startZoneOffset: ZoneOffset?,
    override val endTime: Instant, override val endZoneOffset: ZoneOffset?,
    val count: Long, override val metadata: Metadata,
) : IntervalRecord {
    init {
        checkInterval()
        checkRange("count", count.toDouble(), 1.0, 1_000_000.0)
    }

    companion object {
        @JvmField
        val COUNT_TOTAL = AggregateMetric.sum(StepsRecord::class, { it.count.toDouble() }) { it.roundToLong() }
    }
}

class DistanceRecord(
    override val startTime: Instant, override val startZoneOffset: ZoneOffset?,
    override val endTime: Instant, override val endZoneOffset: ZoneOffset?,
    val distance: Length, override val metadata: Metadata,
) : IntervalRecord {
    init {
        checkInterval()
        checkRange("distance", distance.inMeters, 0.0, 1_000_000.0)
    }

    companion object {
        @JvmField
        val DISTANCE_TOTAL = AggregateMetric.sum(DistanceRecord::class, { it.distance.inMeters }) { Length.meters(it) }
    }
}

class ActiveCaloriesRecord(
    override val startTime: Instant, override val startZoneOffset: ZoneOffset?,
    override val endTime: Instant, override val endZoneOffset: ZoneOffset?,
    val energy: Energy, override val metadata: Metadata,
) : IntervalRecord {
    init {
        checkInterval()
        checkRange("energy", energy.inKilocalories, 0.0, 1_000_000.0)
    }

    companion object {
        @JvmField
        val ACTIVE_CALORIES_TOTAL =
            AggregateMetric.sum(ActiveCaloriesRecord::class, { it.energy.inKilocalories }) { Energy.kilocalories(it) }
    }
}

class HeartRateRecord(
    override val startTime: Instant, override val startZoneOffset: ZoneOffset?,
    override val endTime: Instant, override val endZoneOffset: ZoneOffset?,
    val samples: List<Sample>, override val metadata: Metadata,
) : IntervalRecord {
    init {
        require(!startTime.isAfter(endTime)) { "startTime must not be after endTime." }
        for (s in samples) {
            require(!s.time.isBefore(startTime) && !s.time.isAfter(endTime)) { "sample time is outside the record." }
        }
    }

    class Sample(val time: Instant, val beatsPerMinute: Long) {
        init {
            checkRange("beatsPerMinute", beatsPerMinute.toDouble(), 1.0, 300.0)
        }
    }

    companion object {
        @JvmField
        val BPM_AVG = bpm { it.average().roundToLong() }

        @JvmField
        val BPM_MIN = bpm { it.min() }

        @JvmField
        val BPM_MAX = bpm { it.max() }

        /** Over the samples inside the range; null when there is none. */
        private fun bpm(of: (List<Long>) -> Long) = AggregateMetric.of(HeartRateRecord::class) { records, range ->
            records.flatMap { r ->
                r.samples.filter { range.contains(it.time, r.startZoneOffset) }.map { it.beatsPerMinute }
            }.takeIf { it.isNotEmpty() }?.let(of)
        }
    }
}

class SleepSessionRecord(
    override val startTime: Instant, override val startZoneOffset: ZoneOffset?,
    override val endTime: Instant, override val endZoneOffset: ZoneOffset?,
    override val metadata: Metadata,
    val stages: List<Stage> = emptyList(),
) : IntervalRecord {
    init {
        checkInterval()
        for (s in stages) {
            // Only checks that each stage fits inside the session, so stages may overlap one
            // another here, where the library also rejects overlapping stages.
            require(!s.startTime.isBefore(startTime) && !s.endTime.isAfter(endTime)) { "stage is outside the session." }
        }
    }

    class Stage(val startTime: Instant, val endTime: Instant, val stage: Int) {
        init {
            require(startTime.isBefore(endTime)) { "stage startTime must be before endTime." }
        }
    }

    /**
     * The library's STAGE_TYPE_UNKNOWN (0) is not defined here.
     */
    companion object {
        const val STAGE_TYPE_AWAKE = 1
        const val STAGE_TYPE_SLEEPING = 2
        const val STAGE_TYPE_OUT_OF_BED = 3
        const val STAGE_TYPE_SLEEPING_LIGHT = 4
        const val STAGE_TYPE_SLEEPING_DEEP = 5
        const val STAGE_TYPE_SLEEPING_REM = 6
        const val STAGE_TYPE_AWAKE_IN_BED = 7

        /** The part of each session inside the range. */
        @JvmField
        val SLEEP_DURATION_TOTAL = AggregateMetric.of(SleepSessionRecord::class) { records, range ->
            records.takeIf { it.isNotEmpty() }?.let { list ->
                Duration.ofMillis(list.sumOf { (range.overlapSeconds(it.startTime, it.endTime, it.startZoneOffset) * 1000).roundToLong() })
            }
        }
    }
}

class OxygenSaturationRecord(
    override val time: Instant, override val zoneOffset: ZoneOffset?,
    val percentage: Percentage, override val metadata: Metadata,
) : InstantaneousRecord {
    init {
        checkRange("percentage", percentage.value, 0.0, 100.0)
    }
}

/**
 * Has no body position or measurement location parameters, which the library's record takes with
 * defaults.
 */
class BloodPressureRecord(
    override val time: Instant, override val zoneOffset: ZoneOffset?, override val metadata: Metadata,
    val systolic: Pressure, val diastolic: Pressure,
) : InstantaneousRecord {
    init {
        checkRange("systolic", systolic.inMillimetersOfMercury, 20.0, 200.0)
        checkRange("diastolic", diastolic.inMillimetersOfMercury, 10.0, 180.0)
    }
}

/**
 * Only two of the library's measurement locations are defined here, with the library's values, out
 * of the larger set it has.
 */
object BodyTemperatureMeasurementLocation {
    const val MEASUREMENT_LOCATION_UNKNOWN = 0
    const val MEASUREMENT_LOCATION_WRIST = 9
}

class BodyTemperatureRecord(
    override val time: Instant, override val zoneOffset: ZoneOffset?, override val metadata: Metadata,
    val temperature: Temperature,
    val measurementLocation: Int = BodyTemperatureMeasurementLocation.MEASUREMENT_LOCATION_UNKNOWN,
) : InstantaneousRecord {
    init {
        checkRange("temperature", temperature.inCelsius, 0.0, 100.0)
    }
}

class HeartRateVariabilityRmssdRecord(
    override val time: Instant, override val zoneOffset: ZoneOffset?,
    val heartRateVariabilityMillis: Double, override val metadata: Metadata,
) : InstantaneousRecord {
    init {
        checkRange("heartRateVariabilityMillis", heartRateVariabilityMillis, 1.0, 200.0)
    }
}

class RespiratoryRateRecord(
    override val time: Instant, override val zoneOffset: ZoneOffset?,
    val rate: Double, override val metadata: Metadata,
) : InstantaneousRecord {
    init {
        checkRange("rate", rate, 0.0, 1000.0)
    }
}

class WeightRecord(
    override val time: Instant, override val zoneOffset: ZoneOffset?,
    val weight: Mass, override val metadata: Metadata,
) : InstantaneousRecord {
    init {
        checkRange("weight", weight.inKilograms, 0.0, 1000.0)
    }
}
