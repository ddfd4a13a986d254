// Stand-in for the Health Connect client's record metadata (androidx.health.connect.client.records
// .metadata): Metadata, Device and DataOrigin. The id and the data origin are filled by the
// in-memory Health Connect of HealthConnectClient when a record is inserted.
package androidx.health.connect.client.records.metadata

class Metadata private constructor(
    val device: Device?,
    val clientRecordId: String?,
    val clientRecordVersion: Long,
) {
    var id: String = ""
        internal set

    var dataOrigin: DataOrigin = DataOrigin("")
        internal set

    companion object {
        @JvmStatic
        fun autoRecorded(device: Device, clientRecordId: String? = null, clientRecordVersion: Long = 0): Metadata =
            Metadata(device, clientRecordId, clientRecordVersion)
    }
}

class Device(val type: Int = TYPE_UNKNOWN, val manufacturer: String? = null, val model: String? = null) {
    companion object {
        const val TYPE_UNKNOWN = 0
        const val TYPE_WATCH = 1
    }
}

data class DataOrigin(val packageName: String)
