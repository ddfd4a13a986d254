/*
 * Connects a Flutter method channel to Health Connect so the app can check availability, request
 * permissions, read and summarise health records, write records and delete them. onMethodCall
 * handles mintaIzin and bukaPengaturan directly; every other Health Connect call goes through
 * launchInScope, which runs a suspend function in scope and answers the channel with its value or
 * an error. Record kinds travel as the string keys of TIPE_KE_RECORDTYPE, and the same keys
 * produce the read and write permission strings used for requests, status lists and metric
 * filtering. A permission request is answered later: mintaIzin parks its channel result in
 * pendingResult, and answerPermissionRequest answers it once a handler class is launched with the
 * outcome. Permission requests need activityRef to hold a live Activity.
 */
package app.device.command

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.util.Log
import androidx.health.connect.client.HealthConnectClient
import androidx.health.connect.client.PermissionController
import androidx.health.connect.client.aggregate.AggregateMetric
import androidx.health.connect.client.permission.HealthPermission
import androidx.health.connect.client.records.ActiveCaloriesRecord
import androidx.health.connect.client.records.BloodPressureRecord
import androidx.health.connect.client.records.BodyTemperatureMeasurementLocation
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
import androidx.health.connect.client.records.metadata.Device
import androidx.health.connect.client.records.metadata.Metadata
import androidx.health.connect.client.request.AggregateGroupByPeriodRequest
import androidx.health.connect.client.request.AggregateRequest
import androidx.health.connect.client.request.ReadRecordsRequest
import androidx.health.connect.client.time.TimeRangeFilter
import androidx.health.connect.client.units.Energy
import androidx.health.connect.client.units.Length
import androidx.health.connect.client.units.Percentage
import androidx.health.connect.client.units.Pressure
import androidx.health.connect.client.units.Temperature
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import java.lang.ref.WeakReference
import java.time.Instant
import java.time.LocalDate
import java.time.Period
import java.time.ZoneId
import java.time.ZoneOffset
import kotlin.coroutines.Continuation
import kotlin.reflect.KClass
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * Keeps no client of its own; each Health Connect call asks getClient, and context.packageName is
 * what the readers use to leave out this app's own records.
 */
class HealthConnectPlugin(private val context: Context) : MethodChannel.MethodCallHandler {

    /**
     * Held weakly so the plugin does not keep a closed Activity in memory. When it is empty,
     * mintaIzin fails with "tanpa_layar", bukaPengaturan opens the screen from the application
     * context instead, and status reports layarAktif false.
     */
    @JvmField
    var activityRef: WeakReference<Activity>? = null

    /**
     * Only one permission request can wait at a time; a new mintaIzin fails the previous one with
     * "dibatalkan" before taking its place. This class clears it only when the permission screen
     * cannot be started.
     */
    @JvmField
    var pendingResult: MethodChannel.Result? = null

    /**
     * SupervisorJob keeps one failed call from cancelling the calls that follow. Dispatchers.Main
     * makes launchInScope answer on the main thread, which Flutter channel replies need.
     */
    @JvmField
    val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    /**
     * In this class only createIntent is used, to build the permission screen intent below Android
     * 14.
     */
    @JvmField
    val permissionContract = PermissionController.createRequestPermissionResultContract()

    /**
     * Both branches that run here only start activities, so they answer or park the result at
     * once. Every other branch hands its work to launchInScope, and this method returns before
     * that work finishes.
     */
    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        when (call.method) {
            "status" -> launchInScope(result) {
                readStatus()
            }

            "mintaIzin" -> {
                // Both request paths below need an Activity, so a call made while no screen is
                // attached fails at once.
                val activity = activityRef?.get()
                if (activity == null) {
                    result.error("tanpa_layar", "Buka aplikasi lalu coba lagi", null)
                    return
                }

                // Checked before anything is parked in pendingResult, so a missing provider fails
                // this call without cancelling a request that is already waiting.
                if (healthConnectStatus() != HealthConnectClient.SDK_AVAILABLE) {
                    result.error("tidak_tersedia", "Health Connect belum terpasang", null)
                    return
                }

                // Kind names unknown to TIPE_KE_RECORDTYPE are dropped because izinTulis returns
                // null for them. For example, ["steps", "foo"] gives only the steps write
                // permission. A request whose lists filter down to nothing is still sent.
                val tulis = (call.argument<List<String>>("tulis") ?: emptyList())
                    .mapNotNull { izinTulis(it) }
                val baca = (call.argument<List<String>>("baca") ?: emptyList())
                    .mapNotNull { izinBaca(it) }
                // Only an explicit true adds the background-read permission; a missing or false
                // argument adds nothing.
                val latar = if (call.argument<Boolean>("latar") == true) {
                    listOf(HealthPermission.PERMISSION_READ_HEALTH_DATA_IN_BACKGROUND)
                } else {
                    emptyList()
                }

                // Balasan lama tidak boleh menggantung bila batal diminta tanpa hasil.
                pendingResult?.error("dibatalkan", "Permintaan izin baru dimulai", null)
                // Stored before the screen opens so that the code handling the result can find it.
                pendingResult = result
                try {
                    // On Android 14 and later, Health Connect permissions are platform runtime
                    // permissions, so the standard permission dialog asks for them. Earlier
                    // versions open Health Connect's own screen through the contract intent. toSet
                    // drops repeats when a kind appears twice in a list.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                        activity.requestPermissions(
                            (tulis + baca + latar).toSet().toTypedArray(),
                            REQUEST_CODE,
                        )
                    } else {
                        activity.startActivityForResult(
                            permissionContract.createIntent(activity, (tulis + baca + latar).toSet()),
                            REQUEST_CODE,
                        )
                    }
                } catch (e: ActivityNotFoundException) {
                    // Cleared so that the later result path cannot answer this call a second time;
                    // it is answered with an error here instead.
                    pendingResult = null
                    result.error("tidak_tersedia", e.message, null)
                }
            }

            "baca" -> launchInScope(result) {
                bacaCatatan(call)
            }

            "ringkasan" -> launchInScope(result) {
                bacaRingkasan(call)
            }

            "agregatHarian" -> launchInScope(result) {
                bacaAgregatHarian(call)
            }

            "tulis" -> launchInScope(result) {
                tulisCatatan(call)
            }

            "hapus" -> launchInScope(result) {
                hapusCatatan(call)
            }

            "bukaPengaturan" -> {
                // When the SDK is available this opens Health Connect settings; otherwise it opens
                // the app's store listing so the user can install or update it.
                val intent = if (healthConnectStatus() == HealthConnectClient.SDK_AVAILABLE) {
                    Intent(HealthConnectClient.ACTION_HEALTH_CONNECT_SETTINGS)
                } else {
                    // Health Connect belum tersedia: buka halamannya di Play Store.
                    Intent(Intent.ACTION_VIEW)
                        .setData(
                            Uri.parse(
                                "market://details?id=com.google.android.apps.healthdata" +
                                    "&url=healthconnect%3A%2F%2Fonboarding",
                            ),
                        )
                        .setPackage("com.android.vending")
                }
                // Tanpa Activity, buka lewat konteks aplikasi sebagai task baru.
                val activity = activityRef?.get()
                try {
                    // activity?.startActivity yields Unit when it runs, so the fallback through
                    // context runs only when no Activity is attached. That fallback needs
                    // FLAG_ACTIVITY_NEW_TASK because it starts from a non-Activity context.
                    activity?.startActivity(intent)
                        ?: context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
                } catch (e: ActivityNotFoundException) {
                    // A failure to open the screen is only logged; it is not reported back to the
                    // caller.
                    Log.w(NAMA_LOG, "pengaturan Health Connect tidak bisa dibuka: ${e.message}")
                }
                // The call always succeeds with null, whether or not a screen opened.
                result.success(null)
            }

            else -> result.notImplemented()
        }
    }

    /**
     * mulai and selesai are required: a missing one makes !! throw, and launchInScope reports it
     * as an error named NullPointerException. They are parsed before jenis is checked, so a
     * missing jenis returns an empty list only when both times are present. Only eight kinds are
     * handled here; steps, distance, active_calories and unknown kinds give an empty list, because
     * activity totals come from the aggregate methods.
     */
    private suspend fun bacaCatatan(call: MethodCall): List<Map<String, Any?>> {
        val mulai = Instant.ofEpochMilli((call.argument<Number>("mulai")!!).toLong())
        val selesai = Instant.ofEpochMilli((call.argument<Number>("selesai")!!).toLong())

        val rentang = TimeRangeFilter.between(mulai, selesai)
        val tipe = call.argument<String>("jenis") ?: return emptyList()

        return when (tipe) {
            "heart_rate" ->
                bacaSemua(HeartRateRecord::class, rentang).map {
                    // Each heart-rate record becomes one map whose samples are [epochMillis, bpm]
                    // pairs, with the offset taken from the record's start.
                    mapOf(
                        "offsetMenit" to getOffsetMinutes(it.startZoneOffset, it.startTime),
                        "sampel" to it.samples.map { s -> listOf(s.time.toEpochMilli(), s.beatsPerMinute) },
                        "sumber" to it.metadata.dataOrigin.packageName,
                    )
                }

            "blood_pressure" ->
                bacaSemua(BloodPressureRecord::class, rentang).map {
                    // Blood pressure is the only point kind that fills nilai2, with the diastolic
                    // value; every other point kind sends null there.
                    toPointMap(
                        it.time, it.zoneOffset, it.systolic.inMillimetersOfMercury, it.diastolic.inMillimetersOfMercury, it.metadata.dataOrigin.packageName
                    )
                }
            "oxygen_saturation" ->
                bacaSemua(OxygenSaturationRecord::class, rentang).map {
                    // Percentage.value is on a 0–100 scale, so 97% arrives as 97.0, not 0.97.
                    toPointMap(it.time, it.zoneOffset, it.percentage.value, null, it.metadata.dataOrigin.packageName)
                }
            "body_temperature" ->
                bacaSemua(BodyTemperatureRecord::class, rentang).map {
                    toPointMap(it.time, it.zoneOffset, it.temperature.inCelsius, null, it.metadata.dataOrigin.packageName)
                }
            "respiratory_rate" ->
                bacaSemua(RespiratoryRateRecord::class, rentang).map {
                    // Sent as breaths per minute without unit conversion; the hrv branch below
                    // sends milliseconds as stored.
                    toPointMap(it.time, it.zoneOffset, it.rate, null, it.metadata.dataOrigin.packageName)
                }
            "hrv" ->
                bacaSemua(HeartRateVariabilityRmssdRecord::class, rentang).map {
                    toPointMap(it.time, it.zoneOffset, it.heartRateVariabilityMillis, null, it.metadata.dataOrigin.packageName)
                }
            "weight" ->
                bacaSemua(WeightRecord::class, rentang).map {
                    toPointMap(it.time, it.zoneOffset, it.weight.inKilograms, null, it.metadata.dataOrigin.packageName)
                }
            "sleep" ->
                bacaSemua(SleepSessionRecord::class, rentang).map { sesi ->
                    mapOf(
                        "mulai" to sesi.startTime.toEpochMilli(),
                        "selesai" to sesi.endTime.toEpochMilli(),
                        "offsetMenit" to getOffsetMinutes(sesi.endZoneOffset, sesi.endTime),
                        "tahap" to sesi.stages.mapNotNull { tahap ->
                            val kode = when (tahap.stage) {
                                // Three awake-like stages collapse into "bangun". When written
                                // back, "bangun" maps only to STAGE_TYPE_AWAKE.
                                SleepSessionRecord.STAGE_TYPE_AWAKE,
                                SleepSessionRecord.STAGE_TYPE_OUT_OF_BED,
                                SleepSessionRecord.STAGE_TYPE_AWAKE_IN_BED -> "bangun"

                                // Generic SLEEPING and LIGHT both become "ringan", and writing
                                // "ringan" stores LIGHT, so a generic stage comes back as light
                                // after a round trip.
                                SleepSessionRecord.STAGE_TYPE_SLEEPING,
                                SleepSessionRecord.STAGE_TYPE_SLEEPING_LIGHT -> "ringan"

                                SleepSessionRecord.STAGE_TYPE_SLEEPING_DEEP -> "nyenyak"
                                SleepSessionRecord.STAGE_TYPE_SLEEPING_REM -> "rem"
                                // Tahap lain tidak dikirim.
                                else -> return@mapNotNull null
                            }
                            // Each stage is sent as [startMillis, endMillis, code], the same shape
                            // buatCatatan reads for "tahap".
                            listOf(tahap.startTime.toEpochMilli(), tahap.endTime.toEpochMilli(), kode)
                        },
                        "sumber" to sesi.metadata.dataOrigin.packageName,
                    )
                }
            else -> emptyList()
        }
    }

    /**
     * Returns how many records were sent to Health Connect and how many input maps were skipped.
     * If insertRecords throws, the exception reaches launchInScope and no counts are returned.
     */
    private suspend fun tulisCatatan(call: MethodCall): Map<String, Any> {
        val tulis = call.argument<List<Map<String, Any>>>("catatan") ?: emptyList()
        val pabrikan = call.argument<String>("pabrikan")
        // A blank model becomes null. pabrikan is passed as given, so it can still be blank or
        // null.
        val model = call.argument<String>("model")?.ifBlank { null }

        // Every record written by one call shares this device, marked as a watch.
        val perangkat = Device(type = Device.TYPE_WATCH, manufacturer = pabrikan, model = model)

        val daftar = ArrayList<Record>()
        var dilewati = 0
        for (peta in tulis) {
            // Only IllegalArgumentException is caught, such as values a record constructor
            // rejects. A missing key or a wrong type in the map throws something else, which ends
            // the whole call before any insert.
            val catatan = try {
                buatCatatan(peta, perangkat)
            } catch (e: IllegalArgumentException) {
                Log.w(NAMA_LOG, "catatan ${peta["id"]} dilewati: ${e.message}")
                null
            }
            // An unknown jenis returns null and is counted as skipped, just like a record that
            // threw.
            if (catatan == null) {
                dilewati++
                continue
            }

            daftar.add(catatan)
        }
        // With nothing to write, Health Connect is not called at all.
        if (daftar.isNotEmpty()) getClient().insertRecords(daftar)

        // tertulis is the number of records submitted in the single batch.
        return mapOf("tertulis" to daftar.size, "dilewati" to dilewati)
    }

    // Jenis yang tidak dikenal menghasilkan null.
    private fun buatCatatan(peta: Map<String, Any>, perangkat: Device): Record? {
        // id is required and becomes clientRecordId, which is the value hapusCatatan later deletes
        // by. A missing versi defaults to 0.
        val id = peta["id"] as String
        val versi = (peta["versi"] as? Number)?.toLong() ?: 0L
        // Declared as a local function so each branch builds Metadata only after its own fields
        // have been read.
        fun metadata() = Metadata.autoRecorded(
            device = perangkat,
            clientRecordId = id,
            clientRecordVersion = versi,
        )
        // The offset is given in minutes. For example, 420 gives +07:00, and a missing offset
        // gives UTC. Start and end share this one offset. A value beyond ±1080 minutes makes
        // ofTotalSeconds throw DateTimeException, which tulisCatatan does not catch.
        val offset = ZoneOffset.ofTotalSeconds(((peta["offsetMenit"] as? Number)?.toInt() ?: 0) * 60)

        // Both helpers cast without a null check, so a missing or non-numeric key throws.
        fun instant(kunci: String) = Instant.ofEpochMilli((peta[kunci] as Number).toLong())
        fun angka(kunci: String) = (peta[kunci] as Number).toDouble()

        // Interval kinds read mulai and selesai; point kinds read waktu. Each kind also reads its
        // own value key.
        return when (peta["jenis"]) {
            "steps" -> StepsRecord(
                instant("mulai"), offset, instant("selesai"), offset, (peta["jumlah"] as Number).toLong(), metadata()
            )
            "distance" -> DistanceRecord(
                instant("mulai"), offset, instant("selesai"), offset, Length.meters(angka("meter")), metadata()
            )
            "active_calories" -> ActiveCaloriesRecord(
                instant("mulai"), offset, instant("selesai"), offset, Energy.kilocalories(angka("kkal")), metadata()
            )
            "heart_rate" -> HeartRateRecord(
                instant("mulai"), offset, instant("selesai"), offset,
                (peta["sampel"] as List<*>).map { baris ->
                    val pasangan = baris as List<*>
                    // Each sample is a [epochMillis, bpm] pair, the same shape bacaCatatan sends.
                    HeartRateRecord.Sample(Instant.ofEpochMilli((pasangan[0] as Number).toLong()), (pasangan[1] as Number).toLong())
                },
                metadata(),
            )
            "sleep" -> SleepSessionRecord(
                instant("mulai"), offset, instant("selesai"), offset, metadata(),
                stages = (peta["tahap"] as List<*>).mapNotNull { baris ->
                    val potongan = baris as List<*>
                    // Tahap dengan nama yang tak dikenal dilewati.
                    val kode = kodeTahapTidur[potongan[2] as String] ?: return@mapNotNull null
                    // A stage is a [startMillis, endMillis, name] triple, with the name looked up
                    // in kodeTahapTidur.
                    SleepSessionRecord.Stage(
                        Instant.ofEpochMilli((potongan[0] as Number).toLong()),
                        Instant.ofEpochMilli((potongan[1] as Number).toLong()),
                        kode,
                    )
                },
            )
            "oxygen_saturation" -> OxygenSaturationRecord(
                instant("waktu"), offset, Percentage(angka("persen")), metadata()
            )
            "blood_pressure" -> BloodPressureRecord(
                instant("waktu"), offset, metadata(),
                Pressure.millimetersOfMercury(angka("sistolik")),
                Pressure.millimetersOfMercury(angka("diastolik")),
            )
            "body_temperature" -> BodyTemperatureRecord(
                instant("waktu"), offset, metadata(), Temperature.celsius(angka("celsius")),
                BodyTemperatureMeasurementLocation.MEASUREMENT_LOCATION_WRIST,
            )
            "hrv" -> HeartRateVariabilityRmssdRecord(
                instant("waktu"), offset, angka("ms"), metadata()
            )
            "respiratory_rate" -> RespiratoryRateRecord(
                instant("waktu"), offset, angka("napas"), metadata()
            )
            else -> null
        }
    }

    /**
     * Ids are deduplicated. The returned count is the number of distinct ids asked for, not the
     * number of records found or removed. An empty list returns 0 without contacting Health
     * Connect.
     */
    private suspend fun hapusCatatan(call: MethodCall): Int {
        val ids = (call.argument<List<String>>("idsJatuhTempo") ?: emptyList()).toSet()
        if (ids.isEmpty()) return 0

        // The ids carry no record type, so a delete by client id is sent once for every known
        // type that this app may write (a type without write permission could not have been
        // written, and deleting it would throw).
        val izin = getClient().permissionController.getGrantedPermissions()
        // With 11 kinds, up to 11 delete calls are sent, one for each kind whose write permission
        // is granted.
        for ((jenis, tipe) in TIPE_KE_RECORDTYPE) {
            // izinTulis is non-null for every key of TIPE_KE_RECORDTYPE, so the check depends only
            // on the granted set.
            if (izinTulis(jenis) in izin) getClient().deleteRecords(tipe, emptyList(), ids.toList())
        }
        return ids.size
    }

    /**
     * Uses three windows: mulai..selesai for activity and heart rate, mulaiTidur..selesai for
     * sleep, and the last 30 days before now for weight, whatever the arguments say.
     */
    private suspend fun bacaRingkasan(call: MethodCall): Map<String, Any?> {
        val klien = getClient()
        val izin = klien.permissionController.getGrantedPermissions()
        // All three times are required; a missing one makes !! throw before any query runs.
        val sampaiKe = Instant.ofEpochMilli((call.argument<Number>("selesai")!!).toLong())
        val dari = Instant.ofEpochMilli((call.argument<Number>("mulai")!!).toLong())
        val rentang = TimeRangeFilter.between(dari, sampaiKe)
        val mulaiTidur = Instant.ofEpochMilli((call.argument<Number>("mulaiTidur")!!).toLong())
        val rentangTidur = TimeRangeFilter.between(mulaiTidur, sampaiKe)

        // Hanya metrik yang izin bacanya sudah diberikan.
        val metrik = mutableSetOf<AggregateMetric<*>>()
        if (bolehBaca("steps", izin)) metrik.add(StepsRecord.COUNT_TOTAL)
        if (bolehBaca("distance", izin)) metrik.add(DistanceRecord.DISTANCE_TOTAL)
        if (bolehBaca("active_calories", izin)) metrik.add(ActiveCaloriesRecord.ACTIVE_CALORIES_TOTAL)
        if (bolehBaca("heart_rate", izin)) {
            metrik.add(HeartRateRecord.BPM_AVG)
            metrik.add(HeartRateRecord.BPM_MIN)
            metrik.add(HeartRateRecord.BPM_MAX)
        }

        val ringkasan = linkedMapOf<String, Any?>()
        val sumber = linkedSetOf<String>()
        // With no granted metric, the six activity and heart-rate keys are absent from the map.
        // Otherwise all six are present, and a key is null when Health Connect has no value for
        // it.
        if (metrik.isNotEmpty()) {
            // An empty origin set aggregates data from every app.
            val hasil = klien.aggregate(AggregateRequest(metrik, rentang, emptySet()))
            ringkasan["langkah"] = hasil[StepsRecord.COUNT_TOTAL]
            ringkasan["jarakMeter"] = hasil[DistanceRecord.DISTANCE_TOTAL]?.inMeters
            ringkasan["kaloriAktif"] = hasil[ActiveCaloriesRecord.ACTIVE_CALORIES_TOTAL]?.inKilocalories
            ringkasan["detakRata"] = hasil[HeartRateRecord.BPM_AVG]
            ringkasan["detakMin"] = hasil[HeartRateRecord.BPM_MIN]
            ringkasan["detakMaks"] = hasil[HeartRateRecord.BPM_MAX]
            for (e in hasil.dataOrigins) sumber.add(e.packageName)
        }

        if (bolehBaca("sleep", izin)) {
            val hasil = klien.aggregate(
                AggregateRequest(setOf(SleepSessionRecord.SLEEP_DURATION_TOTAL), rentangTidur, emptySet())
            )
            // toMinutes truncates, so 7 h 29 min 50 s gives 449.
            ringkasan["tidurMenit"] = hasil[SleepSessionRecord.SLEEP_DURATION_TOTAL]?.toMinutes()
            for (e in hasil.dataOrigins) sumber.add(e.packageName)
        }

        if (bolehBaca("weight", izin)) {
            // Berat terbaru saja.
            val berat = klien.readRecords(
                ReadRecordsRequest(
                    recordType = WeightRecord::class,
                    timeRangeFilter = TimeRangeFilter.after(Instant.now().minusSeconds(30L * 24 * 60 * 60)),
                    ascendingOrder = false,
                    pageSize = 1,
                )
            ).records.firstOrNull()
            if (berat != null) {
                ringkasan["beratKg"] = berat.weight.inKilograms
                ringkasan["beratPada"] = berat.time.toEpochMilli()
                // Added even when the weight comes from this app; the filter below removes it.
                sumber.add(berat.metadata.dataOrigin.packageName)
            }
        }

        // Sumber selain aplikasi ini, ditampilkan dengan nama aplikasinya.
        ringkasan["sumber"] = sumber.filter { it != context.packageName }.map { labelAplikasi(it) }
        // sumber keeps first-seen order from the linked set, leaves out this app, and holds
        // display labels rather than package names.
        return ringkasan
    }

    /**
     * Only steps, distance and active calories are grouped by day. When none of them is readable,
     * an empty list is returned before the day arguments are parsed.
     */
    private suspend fun bacaAgregatHarian(call: MethodCall): List<Map<String, Any?>> {
        val izinAktif = getClient().permissionController.getGrantedPermissions()
        // Hanya metrik yang izin bacanya sudah diberikan.
        val metrik = mutableSetOf<AggregateMetric<*>>()
        if (bolehBaca("steps", izinAktif)) metrik.add(StepsRecord.COUNT_TOTAL)
        if (bolehBaca("distance", izinAktif)) metrik.add(DistanceRecord.DISTANCE_TOTAL)
        if (bolehBaca("active_calories", izinAktif)) metrik.add(ActiveCaloriesRecord.ACTIVE_CALORIES_TOTAL)
        if (metrik.isEmpty()) return emptyList()

        // Both days are ISO-8601 date strings; a missing or malformed one throws from
        // LocalDate.parse.
        val dariHari = LocalDate.parse(call.argument<String>("dariHari"))
        val sampaiHari = LocalDate.parse(call.argument<String>("sampaiHari"))
        // The filter uses local date-times with no zone, so each record is bucketed by its own
        // stored offset rather than the device zone.
        val dari = dariHari.atStartOfDay()
        // The end is exclusive, so a day is added to include sampaiHari. Equal days give one
        // 24-hour window.
        val sampai = sampaiHari.plusDays(1).atStartOfDay()

        val hasil = getClient().aggregateGroupByPeriod(
            AggregateGroupByPeriodRequest(metrik, TimeRangeFilter.between(dari, sampai), Period.ofDays(1), emptySet())
        )
        // hari comes from each bucket's local start; a metric with no data in a bucket is null.
        return hasil.map { baris ->
            mapOf(
                "hari" to baris.startTime.toLocalDate().toString(),
                "langkah" to baris.result[StepsRecord.COUNT_TOTAL],
                "meter" to baris.result[DistanceRecord.DISTANCE_TOTAL]?.inMeters,
                "kkal" to baris.result[ActiveCaloriesRecord.ACTIVE_CALORIES_TOTAL]?.inKilocalories,
            )
        }
    }

    /**
     * Whatever block returns goes straight to result.success, so it must be a value the channel
     * codec can encode: maps, lists, strings, numbers, booleans or null. Any Exception becomes an
     * error whose code is the exception's simple class name, such as "SecurityException".
     */
    private fun launchInScope(result: MethodChannel.Result, block: suspend () -> Any?) {
        scope.launch {
            try {
                result.success(block())
            } catch (e: Exception) {
                Log.e(NAMA_LOG, "${e.javaClass.simpleName}: ${e.message}")
                result.error(e.javaClass.simpleName, e.message, null)
            }
        }
    }

    /**
     * Below Android P the answer is always "tidak_didukung". Granted permissions are queried only
     * when the SDK is available, because getOrCreate needs an installed provider.
     */
    private suspend fun readStatus(): Map<String, Any> {
        val status = healthConnectStatus()
        val statusString = when {
            Build.VERSION.SDK_INT < Build.VERSION_CODES.P -> "tidak_didukung"
            status == HealthConnectClient.SDK_AVAILABLE -> "tersedia"
            status == HealthConnectClient.SDK_UNAVAILABLE_PROVIDER_UPDATE_REQUIRED -> "perlu_pembaruan"
            else -> "tidak_tersedia"
        }

        val perizinan =
            if (status == HealthConnectClient.SDK_AVAILABLE) {
                val aktif = getClient().permissionController.getGrantedPermissions()
                buildPermissionList(aktif)
            } else {
                emptyList()
            }

        // layarAktif tells the caller whether mintaIzin can run right now.
        return mapOf(
            "status" to statusString,
            "izin" to perizinan,
            "layarAktif" to (activityRef?.get() != null),
        )
    }

    /**
     * Answers a mintaIzin left pending in [pendingResult] once the permission screen has closed
     * (MainActivity launches ActivityResultHandler or PermissionResultHandler in [scope]). The
     * list is that of status: the permissions just granted plus those Health Connect holds now.
     */
    internal suspend fun answerPermissionRequest(pending: MethodChannel.Result, granted: Set<String>) {
        // The union covers grants that Health Connect does not yet report. Any failure is sent to
        // the pending result as an error instead of being thrown.
        try {
            pending.success(buildPermissionList(granted + getClient().permissionController.getGrantedPermissions()))
        } catch (e: Exception) {
            Log.e(NAMA_LOG, "${e.javaClass.simpleName}: ${e.message}")
            pending.error(e.javaClass.simpleName, e.message, null)
        }
    }

    /**
     * Entries follow TIPE_KE_RECORDTYPE order, with write before read for each kind and
     * "baca:latar" last. For example, steps read only plus background read gives ["baca:steps",
     * "baca:latar"].
     */
    private fun buildPermissionList(aktif: Set<String>): List<String> {
        val daftar = mutableListOf<String>()
        for (jenis in TIPE_KE_RECORDTYPE.keys) {
            val izinTulis = izinTulis(jenis)
            if (izinTulis in aktif) daftar += "tulis:$jenis"
            val izinBaca = izinBaca(jenis)
            if (izinBaca in aktif) daftar += "baca:$jenis"
        }
        if (HealthPermission.PERMISSION_READ_HEALTH_DATA_IN_BACKGROUND in aktif) {
            daftar += "baca:latar"
        }
        return daftar
    }

    /**
     * Pages through Health Connect 2000 records at a time and keeps only records from other apps.
     * Paging stops when there is no next page token or when the kept count reaches
     * JATAH_CATATAN_SEKALI_BACA. That check runs after each page, so the result can pass the limit
     * by less than one page.
     */
    private suspend fun <T : Record> bacaSemua(tipe: KClass<T>, rentang: TimeRangeFilter): List<T> {
        val hasil = mutableListOf<T>()
        var halaman: String? = null
        do {
            val respons = getClient().readRecords(
                ReadRecordsRequest(
                    recordType = tipe,
                    timeRangeFilter = rentang,
                    pageSize = 2000,
                    pageToken = halaman,
                )
            )
            hasil += respons.records.filter { it.metadata.dataOrigin.packageName != context.packageName }
            halaman = respons.pageToken
            if (hasil.size >= JATAH_CATATAN_SEKALI_BACA) break
        } while (halaman != null)
        return hasil
    }

    /**
     * The shape shared by all point kinds; nilai2 is null except for blood pressure.
     */
    private fun toPointMap(waktu: Instant, zonaWaktu: ZoneOffset?, nilai: Double, nilai2: Double?, sumber: String): Map<String, Any?> {
        return mapOf(
            "waktu" to waktu.toEpochMilli(),
            "offsetMenit" to getOffsetMinutes(zonaWaktu, waktu),
            "nilai" to nilai,
            "nilai2" to nilai2,
            "sumber" to sumber
        )
    }

    // Offset tersimpan, atau offset zona perangkat pada saat itu, dalam menit.
    private fun getOffsetMinutes(zonaAsal: ZoneOffset?, waktu: Instant): Int {
        // For example, a stored +05:45 is 20,700 seconds, which gives 345. Without a stored
        // offset, the device zone's rule at that instant is used, so daylight-saving changes are
        // respected.
        val offset = zonaAsal ?: ZoneId.systemDefault().rules.getOffset(waktu)
        return offset.totalSeconds / 60
    }

    /**
     * Called on each use rather than cached, so readStatus can avoid it when the SDK is
     * unavailable.
     */
    private fun getClient(): HealthConnectClient = HealthConnectClient.getOrCreate(context)

    private fun healthConnectStatus(): Int {
        // Health Connect needs Android P or later, so on older versions getSdkStatus is not called
        // and the status is reported as unavailable.
        return if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            HealthConnectClient.SDK_UNAVAILABLE
        } else HealthConnectClient.getSdkStatus(context)
    }

    /**
     * Turns a package name into the label shown to the user; only a missing package is handled, by
     * falling back to the package name.
     */
    private fun labelAplikasi(paket: String): String {
        return try {
            val pm = context.packageManager
            pm.getApplicationLabel(pm.getApplicationInfo(paket, 0)).toString()
        } catch (e: PackageManager.NameNotFoundException) {
            // Paket tidak terpasang: pakai nama paketnya.
            paket
        }
    }

    companion object {
        @JvmField
        var instance: HealthConnectPlugin? = null

        // Batas jumlah catatan dalam satu pembacaan.
        const val JATAH_CATATAN_SEKALI_BACA = 20000

        /**
         * The keys are the kind names used across the channel and in permission entries. Map order
         * sets the order of buildPermissionList and of the delete loop in hapusCatatan.
         */
        private val TIPE_KE_RECORDTYPE = mapOf(
            "steps" to StepsRecord::class,
            "distance" to DistanceRecord::class,
            "active_calories" to ActiveCaloriesRecord::class,
            "heart_rate" to HeartRateRecord::class,
            "sleep" to SleepSessionRecord::class,
            "oxygen_saturation" to OxygenSaturationRecord::class,
            "blood_pressure" to BloodPressureRecord::class,
            "body_temperature" to BodyTemperatureRecord::class,
            "hrv" to HeartRateVariabilityRmssdRecord::class,
            "respiratory_rate" to RespiratoryRateRecord::class,
            "weight" to WeightRecord::class,
        )

        /**
         * Covers only the four names that bacaCatatan sends; any other name is skipped when
         * writing.
         */
        private val kodeTahapTidur = mapOf(
            "bangun" to SleepSessionRecord.STAGE_TYPE_AWAKE,
            "ringan" to SleepSessionRecord.STAGE_TYPE_SLEEPING_LIGHT,
            "nyenyak" to SleepSessionRecord.STAGE_TYPE_SLEEPING_DEEP,
            "rem" to SleepSessionRecord.STAGE_TYPE_SLEEPING_REM,
        )

        /**
         * The return inside the argument makes an unknown kind give null instead of throwing.
         */
        private fun izinTulis(jenis: String): String? =
            HealthPermission.getWritePermission(TIPE_KE_RECORDTYPE[jenis] ?: return null)

        private fun izinBaca(jenis: String): String? =
            HealthPermission.getReadPermission(TIPE_KE_RECORDTYPE[jenis] ?: return null)

        /**
         * An unknown kind gives null, which is never in the granted set, so it reads as not
         * allowed.
         */
        private fun bolehBaca(jenis: String, izin: Set<String>): Boolean = izinBaca(jenis) in izin

        /**
         * The same code is used for both the Android 14 and later dialog and the older permission
         * screen.
         */
        private const val REQUEST_CODE = 7311
        private const val NAMA_LOG = "HealthConnect"
    }
}

/**
 * Launched by MainActivity when Health Connect's permission screen returns (below Android 14,
 * request code 7311) with the permissions it granted. [completion] is the continuation slot of a
 * compiled suspend block; it is not used, as launch starts the block itself.
 */
class ActivityResultHandler(
    private val plugin: HealthConnectPlugin,
    private val granted: Set<String>,
    private val pending: MethodChannel.Result,
    @Suppress("UNUSED_PARAMETER") completion: Continuation<*>?,
) : suspend (CoroutineScope) -> Unit {
    /**
     * Ignores the scope it is given and answers the parked result with the granted set passed in,
     * merged with Health Connect's current grants.
     */
    override suspend fun invoke(scope: CoroutineScope) = plugin.answerPermissionRequest(pending, granted)
}

/**
 * Launched by MainActivity when the platform permission dialog answers (Android 14 and later,
 * request code 7311); the grants are read back from Health Connect.
 */
class PermissionResultHandler(
    private val plugin: HealthConnectPlugin,
    private val pending: MethodChannel.Result,
    @Suppress("UNUSED_PARAMETER") completion: Continuation<*>?,
) : suspend (CoroutineScope) -> Unit {
    /**
     * Passes an empty set, so the answer rests entirely on what Health Connect reports as granted
     * at that moment.
     */
    override suspend fun invoke(scope: CoroutineScope) = plugin.answerPermissionRequest(pending, emptySet())
}
