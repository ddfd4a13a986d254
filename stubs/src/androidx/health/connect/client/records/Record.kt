// Stand-in for the Health Connect client's record interfaces (androidx.health.connect.client.records):
// a record at one instant or over an interval, each with its metadata.
package androidx.health.connect.client.records

import androidx.health.connect.client.records.metadata.Metadata
import java.time.Instant
import java.time.ZoneOffset

interface Record {
    val metadata: Metadata
}

interface InstantaneousRecord : Record {
    val time: Instant
    val zoneOffset: ZoneOffset?
}

interface IntervalRecord : Record {
    val startTime: Instant
    val startZoneOffset: ZoneOffset?
    val endTime: Instant
    val endZoneOffset: ZoneOffset?
}

/** Records check their values on creation; a bad value throws IllegalArgumentException. */
internal fun IntervalRecord.checkInterval() = require(startTime.isBefore(endTime)) { "startTime must be before endTime." }

internal fun checkRange(name: String, value: Double, min: Double, max: Double) =
    require(value in min..max) { "$name must be in $min..$max, was $value." }
