// Stand-in for the Health Connect client's TimeRangeFilter (androidx.health.connect.client.time):
// a time range given as instants or as local date-times, matched against records by the in-memory
// Health Connect of HealthConnectClient.
package androidx.health.connect.client.time

import java.time.Instant
import java.time.LocalDateTime
import java.time.ZoneId
import java.time.ZoneOffset

class TimeRangeFilter private constructor(
    internal val startTime: Instant?,
    internal val endTime: Instant?,
    internal val localStartTime: LocalDateTime?,
    internal val localEndTime: LocalDateTime?,
) {
    /** The start as an instant; a local bound is read in the record's offset, or the device zone. */
    internal fun start(offset: ZoneOffset?): Instant? = startTime ?: localStartTime?.let { toInstant(it, offset) }

    internal fun end(offset: ZoneOffset?): Instant? = endTime ?: localEndTime?.let { toInstant(it, offset) }

    /** Start inclusive, end exclusive. */
    internal fun contains(time: Instant, offset: ZoneOffset?): Boolean {
        val start = start(offset)
        val end = end(offset)
        return (start == null || !time.isBefore(start)) && (end == null || time.isBefore(end))
    }

    internal fun overlaps(from: Instant, to: Instant, offset: ZoneOffset?): Boolean {
        if (from == to) return contains(from, offset)
        val start = start(offset)
        val end = end(offset)
        return (end == null || from.isBefore(end)) && (start == null || to.isAfter(start))
    }

    /** Seconds of [from, to) that fall inside this range. */
    internal fun overlapSeconds(from: Instant, to: Instant, offset: ZoneOffset?): Double {
        val start = start(offset)?.let { if (it.isAfter(from)) it else from } ?: from
        val end = end(offset)?.let { if (it.isBefore(to)) it else to } ?: to
        return if (end.isAfter(start)) (end.toEpochMilli() - start.toEpochMilli()) / 1000.0 else 0.0
    }

    private fun toInstant(time: LocalDateTime, offset: ZoneOffset?): Instant =
        if (offset != null) time.toInstant(offset) else time.atZone(ZoneId.systemDefault()).toInstant()

    companion object {
        @JvmStatic
        fun between(startTime: Instant, endTime: Instant): TimeRangeFilter {
            require(startTime.isBefore(endTime)) { "end time needs be after start time" }
            return TimeRangeFilter(startTime, endTime, null, null)
        }

        @JvmStatic
        fun between(startTime: LocalDateTime, endTime: LocalDateTime): TimeRangeFilter {
            require(startTime.isBefore(endTime)) { "end time needs be after start time" }
            return TimeRangeFilter(null, null, startTime, endTime)
        }

        @JvmStatic
        fun after(startTime: Instant): TimeRangeFilter = TimeRangeFilter(startTime, null, null, null)
    }
}
