// Stand-in for the Health Connect client's aggregation types (androidx.health.connect.client
// .aggregate): a metric knows its record type and how the in-memory Health Connect of
// HealthConnectClient computes it from the records found in a range.
package androidx.health.connect.client.aggregate

import androidx.health.connect.client.records.IntervalRecord
import androidx.health.connect.client.records.Record
import androidx.health.connect.client.records.metadata.DataOrigin
import androidx.health.connect.client.time.TimeRangeFilter
import java.time.LocalDateTime
import kotlin.reflect.KClass

class AggregateMetric<T : Any> private constructor(
    internal val recordType: KClass<out Record>,
    private val compute: (List<Record>, TimeRangeFilter) -> T?,
) {
    /** Null when the records give no value. */
    internal fun valueOf(records: List<Record>, range: TimeRangeFilter): T? = compute(records, range)

    internal companion object {
        @Suppress("UNCHECKED_CAST")
        fun <R : Record, T : Any> of(type: KClass<R>, compute: (List<R>, TimeRangeFilter) -> T?): AggregateMetric<T> =
            AggregateMetric(type) { records, range -> compute(records as List<R>, range) }

        /** Sum of an interval value, each record counted for the share of it inside the range. */
        fun <R : IntervalRecord, T : Any> sum(type: KClass<R>, value: (R) -> Double, wrap: (Double) -> T): AggregateMetric<T> =
            of(type) { records, range ->
                if (records.isEmpty()) return@of null
                wrap(records.sumOf { r ->
                    val seconds = (r.endTime.toEpochMilli() - r.startTime.toEpochMilli()) / 1000.0
                    value(r) * (if (seconds > 0) range.overlapSeconds(r.startTime, r.endTime, r.startZoneOffset) / seconds else 1.0)
                })
            }
    }
}

class AggregationResult internal constructor(
    private val values: Map<AggregateMetric<*>, Any>,
    val dataOrigins: Set<DataOrigin>,
) {
    @Suppress("UNCHECKED_CAST")
    operator fun <T : Any> get(metric: AggregateMetric<T>): T? = values[metric] as T?
}

class AggregationResultGroupedByPeriod internal constructor(
    val result: AggregationResult,
    val startTime: LocalDateTime,
    val endTime: LocalDateTime,
)
