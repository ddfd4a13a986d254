// Stand-in for the Health Connect client's responses (androidx.health.connect.client.response): one
// page of read records with the token of the next page, and the ids given to inserted records.
package androidx.health.connect.client.response

import androidx.health.connect.client.records.Record

class ReadRecordsResponse<T : Record> internal constructor(val records: List<T>, val pageToken: String?)

class InsertRecordsResponse internal constructor(val recordIdsList: List<String>)
