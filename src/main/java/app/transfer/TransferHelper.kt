/*
 * Holds several unrelated jobs in one class: each instance takes a role from the kind value its
 * constructor sets, and it keeps its state in four untyped slots, primary to quaternary, whose
 * meaning depends on that role. Watch-side methods build byte packets for notification messages
 * and watch-face layouts and hand them to PacketQueue, while the companion starts photo-face and
 * background image transfers. Other roles wrap a Flutter channel, record a database operation
 * result, finish a secure-storage migration, gather crypto parameters before a build call, guard a
 * one-time data store load with a mutex, or pick the next item from prioritized queues. A method
 * meant for one role casts the slots it needs, so it depends on an instance built by the matching
 * constructor.
 */
package app.transfer

import android.content.Context
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.content.SharedPreferences
import android.graphics.Bitmap
import android.graphics.Typeface
import android.text.SpannableString
import android.text.TextUtils
import android.text.style.LocaleSpan
import android.text.style.TtsSpan
import android.text.style.URLSpan
import android.util.Log
import androidx.datastore.core.Data
import androidx.datastore.core.DataStoreImpl
import androidx.datastore.core.InitLockBlock
import androidx.emoji2.text.MetadataRepo
import androidx.emoji2.text.TypefaceEmojiRasterizer
import androidx.emoji2.text.flatbuffer.MetadataList
import app.device.command.ResultReporter
import app.device.protocol.PacketQueue
import app.device.protocol.WatchCommandDispatcher
import background.BackgroundTransInitiator
import base.CommandParserBase
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.getkeepsafe.relinker.ApkLibraryInstaller
import com.getkeepsafe.relinker.ReLinker
import com.getkeepsafe.relinker.SystemLibraryLoader
import com.google.android.datatransport.runtime.scheduling.jobscheduling.WorkInitializer
import com.google.android.datatransport.runtime.scheduling.jobscheduling.WorkScheduler
import com.google.android.datatransport.runtime.scheduling.persistence.EventStore
import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard
import com.google.crypto.tink.ProtoKeySerialization
import com.google.crypto.tink.ProtoParametersSerialization
import com.google.crypto.tink.aead.AesCtrHmacAeadKey
import com.google.crypto.tink.aead.AesCtrHmacAeadParameters
import com.google.crypto.tink.aead.AesEaxParameters
import com.google.crypto.tink.aead.AesGcmParameters
import com.google.crypto.tink.internal.KeyParser
import com.google.crypto.tink.internal.KeySerializer
import com.google.crypto.tink.internal.OutputPrefixUtil
import com.google.crypto.tink.internal.ParametersParser
import com.google.crypto.tink.internal.ParametersSerializer
import com.google.crypto.tink.mac.HmacParameters
import com.google.crypto.tink.util.Bytes
import com.google.crypto.tink.util.SecretBytes
import com.it_nomads.fluttersecurestorage.FlutterSecureStorage
import com.it_nomads.fluttersecurestorage.SecurePreferencesCallback
import com.tekartik.sqflite.operation.OperationResult
import compress.CompressTransInitiator
import config.Globals
import enums.EnumUnboxing
import filter.EmojiFilterHolder
import image.ImageUtils
import io.flutter.embedding.engine.FlutterJNI
import io.flutter.embedding.engine.systemchannels.TextInputChannel
import io.flutter.plugin.common.BasicMessageChannel
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.EventChannel
import io.flutter.plugin.common.MessageCodec
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodCodec
import io.flutter.plugin.common.StandardMethodCodec
import io.flutter.view.AccessibilityBridge
import java.io.File
import java.io.Serializable
import java.lang.ref.WeakReference
import java.nio.ByteBuffer
import java.nio.charset.Charset
import java.nio.charset.StandardCharsets
import java.security.GeneralSecurityException
import java.security.InvalidAlgorithmParameterException
import java.util.ArrayDeque
import java.util.ArrayList
import java.util.HashMap
import java.util.HashSet
import java.util.LinkedList
import java.util.Locale
import java.util.concurrent.Executor
import java.util.concurrent.atomic.AtomicInteger
import javax.inject.Provider
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.sync.Mutex
import photo.PhotoFacePacket
import photoface.PhotoFaceUploaderHolder
import queue.QueueItem
import transfer.WatchFaceTransferSwitch
import lordanix.WatchFaceMonitor
import util.DebugLogger
import vendor.JieliTransInitiator
import vendor.SifliTransInitiator
import watch.data.HeartRateInfo
import watch.data.MessageInfo
import watch.data.WatchFaceBackgroundInfo
import watch.data.WatchFaceLayoutInfo

/**
 * Implements three callback interfaces at once: onSuccess and onError handle the secure storage
 * migration result, get() builds a WorkInitializer, and error and success record a database
 * operation outcome. Each of them uses the slots laid out by its own constructor.
 */
class TransferHelper : SecurePreferencesCallback, Provider<Any>, OperationResult {
    /**
     * Role selector, set once by every constructor. The int constructor, setKeySizeBytes and
     * useDefaultTagSize branch on it, while most other methods rely on the caller having used an
     * instance of the matching role.
     */
    @JvmField
    var kind = 0

    /**
     * First slot. Depending on the role it holds a channel name, a map of key serializers, the
     * lowest-priority queue list, a key size, a mutex, the text to span or the error tag written
     * by error().
     */
    @JvmField
    var primary: Any? = null

    /**
     * Second slot. For example it holds the BinaryMessenger, the SharedPreferences, the IV size,
     * the middle-priority queue list, the one-shot deferred or the cached WAKE_LOCK check.
     */
    @JvmField
    var secondary: Any? = null

    /**
     * Third slot. For example it holds the message or method codec, the tag size, the
     * highest-priority queue list, the emoji metadata trie or the cached ACCESS_NETWORK_STATE
     * check.
     */
    @JvmField
    var tertiary: Any? = null

    /**
     * Fourth slot. For example it holds the optional task queue, a crypto variant or ID
     * requirement, a pending item that pollPendingItem returns ahead of all lists, or the heart
     * rate parts keyed by index.
     */
    @JvmField
    var quaternary: Any? = null

    /**
     * Channel role: the name goes to primary, the messenger to secondary, the codec to tertiary
     * and the optional task queue to quaternary. This is the layout that send, invokeMethod,
     * setMethodCallHandler and setStreamHandler read back.
     */
    constructor(
        messenger: BinaryMessenger,
        name: String?,
        codec: Any?,
        taskQueue: BinaryMessenger.TaskQueue?,
        kind: Int
    ) {
        this.kind = kind
        secondary = messenger
        primary = name
        tertiary = codec
        quaternary = taskQueue
    }

    /**
     * Sets only the kind and leaves all four slots null, so the builder setters fill them later.
     * The boolean only selects this overload.
     */
    constructor(kind: Int, b: Boolean) {
        this.kind = kind
    }

    /**
     * Fills the slots for the role chosen by kind. Any kind not listed, including the 0 used by
     * getInstance, gets an empty ArrayDeque in quaternary and null in the other slots.
     */
    constructor(kind: Int) {
        this.kind = kind
        when (kind) {
            // The watch client role keeps the shared PacketQueue in secondary.
            1 -> secondary = PacketQueue.getInstance()
            4 -> {
                // Three maps and a 1440-byte buffer. Quaternary is a map of the shape
                // buildHeartRateInfo reads.
                primary = HashMap<Any, Any>()
                secondary = HashMap<Any, Any>()
                tertiary = ByteArray(60 * 24)
                quaternary = HashMap<Any, Any>()
            }
            7 -> {
                // Three empty lists that pollPendingItem drains, tertiary first and primary last.
                primary = LinkedList<Any>()
                secondary = LinkedList<Any>()
                tertiary = LinkedList<Any>()
            }
            13 -> {
                primary = HashSet<Any>()
                secondary = SystemLibraryLoader(17)
                tertiary = ApkLibraryInstaller(17)
            }
            14 -> {
                // Four registries for the Tink register methods: key serializers in primary, key
                // parsers in secondary, parameters serializers in tertiary and parameters parsers
                // in quaternary.
                primary = HashMap<Any, Any>()
                secondary = HashMap<Any, Any>()
                tertiary = HashMap<Any, Any>()
                quaternary = HashMap<Any, Any>()
            }
            else -> {
                quaternary = ArrayDeque<Any>()
                primary = null
                secondary = null
                tertiary = null
            }
        }
        // The watch client reads the watch's replies through its dispatcher.
        if (kind == 1) quaternary = WatchCommandDispatcher()
    }

    /**
     * Kind 20 holds four providers, and get() asks each one for a value on every call.
     */
    constructor(
        executorProvider: Provider<*>,
        storeProvider: Provider<*>,
        schedulerProvider: Provider<*>,
        guardProvider: Provider<*>
    ) {
        kind = 20
        primary = executorProvider
        secondary = storeProvider
        tertiary = schedulerProvider
        quaternary = guardProvider
    }

    /**
     * Kind 3 message actor: keeps the scope, the suspend consumer, a channel of Int.MAX_VALUE
     * capacity (the value of Channel.UNLIMITED) and a counter starting at 0.
     */
    constructor(scope: CoroutineScope, onComplete: (Throwable?) -> Unit, consumeMessage: suspend (Any?) -> Unit) {
        kind = 3
        primary = scope
        secondary = consumeMessage
        tertiary = Channel<Any?>(Int.MAX_VALUE)
        quaternary = AtomicInteger(0)
        // When the scope's context has no Job, no completion hook is installed, so this
        // constructor never closes the channel.
        val job = scope.coroutineContext[Job]
        if (job != null) {
            // When the scope ends, the owner is told and the message queue takes nothing more.
            job.invokeOnCompletion { cause -> onComplete(cause); (tertiary as Channel<Any?>).close(cause) }
        }
    }

    /**
     * Method channel with the standard codec and no task queue, tagged kind 18.
     */
    constructor(messenger: BinaryMessenger, name: String) : this(messenger, name, StandardMethodCodec.INSTANCE, null, 18)

    /**
     * Copies a kind 14 registry: each of the four maps goes into a new HashMap, so later
     * registrations on either object do not affect the other. The serializer and parser objects
     * themselves are shared.
     */
    constructor(registry: TransferHelper) {
        kind = 14
        primary = HashMap(registry.primary as Map<*, *>)
        secondary = HashMap(registry.secondary as Map<*, *>)
        tertiary = HashMap(registry.tertiary as Map<*, *>)
        quaternary = HashMap(registry.quaternary as Map<*, *>)
    }

    /**
     * Builds emoji lookup data from a flatbuffer metadata list. Quaternary keeps the typeface and
     * primary the list; secondary gets one two-char slot per entry for its codepoint, and tertiary
     * gets a trie root that each entry is inserted into.
     */
    constructor(typeface: Typeface, metadataList: MetadataList) {
        kind = 5
        quaternary = typeface
        primary = metadataList
        tertiary = MetadataRepo.Node(1024)
        // length of the flatbuffer vector stored in field 6 of the metadata list
        val listOffset = metadataList.__offset(6)
        val listLength: Int
        if (listOffset != 0) {
            // A flatbuffer vector field stores a relative offset. Adding the field position gives
            // the vector start, whose first int is the element count.
            val position = listOffset + metadataList.bb_pos
            val vectorStart = (metadataList.bb as ByteBuffer).getInt(position) + position
            listLength = (metadataList.bb as ByteBuffer).getInt(vectorStart)
        } else {
            listLength = 0
        }
        // Two chars per entry, because Character.toChars writes one char for a BMP codepoint and
        // two for a supplementary one.
        secondary = CharArray(listLength * 2)
        // Reads the same field 6 count again. It equals listLength, so the loop fills every slot
        // pair.
        val countOffset = metadataList.__offset(6)
        val count: Int
        if (countOffset != 0) {
            val position = countOffset + metadataList.bb_pos
            val vectorStart = (metadataList.bb as ByteBuffer).getInt(position) + position
            count = (metadataList.bb as ByteBuffer).getInt(vectorStart)
        } else {
            count = 0
        }
        // For each entry, the codepoint from field 4 of its item (0 when the field is absent) is
        // written at offset index * 2, and then the entry is inserted into the trie.
        for (index in 0 until count) {
            val metadata = TypefaceEmojiRasterizer(this, index)
            val idTable = metadata.getMetadataItem()
            val idOffset = idTable.__offset(4)
            val codepoint = if (idOffset != 0) (idTable.bb as ByteBuffer).getInt(idOffset + idTable.bb_pos) else 0
            Character.toChars(codepoint, secondary as CharArray, index * 2)
            val lengthTable = metadata.getMetadataItem()
            val lengthOffset = lengthTable.__offset(16)
            val codepointsLength: Int
            if (lengthOffset != 0) {
                val position = lengthOffset + lengthTable.bb_pos
                val vectorStart = (lengthTable.bb as ByteBuffer).getInt(position) + position
                codepointsLength = (lengthTable.bb as ByteBuffer).getInt(vectorStart)
            } else {
                codepointsLength = 0
            }
            // An entry whose field 16 vector is missing or empty stops the whole load with an
            // exception.
            if (codepointsLength <= 0) {
                throw IllegalArgumentException("invalid metadata codepoint length")
            }
            // Reads the same field 16 vector length again. put receives 0 and length - 1 as the
            // range, e.g. 0..1 for a two-element vector.
            val sizeTable = metadata.getMetadataItem()
            val sizeOffset = sizeTable.__offset(16)
            val codepointsSize: Int
            if (sizeOffset != 0) {
                val position = sizeOffset + sizeTable.bb_pos
                val vectorStart = (sizeTable.bb as ByteBuffer).getInt(position) + position
                codepointsSize = (sizeTable.bb as ByteBuffer).getInt(vectorStart)
            } else {
                codepointsSize = 0
            }
            (tertiary as MetadataRepo.Node).put(metadata, 0, codepointsSize - 1)
        }
    }

    /**
     * Kind 2 one-time initializer for a DataStoreImpl. A mutex in primary and an incomplete
     * deferred with no parent in secondary guard runIfNeeded, and a snapshot of the init task list
     * goes in tertiary.
     */
    constructor(dataStore: DataStoreImpl, initTasks: List<*>) {
        kind = 2
        quaternary = dataStore
        primary = Mutex()
        secondary = CompletableDeferred<Any?>(null)
        tertiary = initTasks.toList()
    }

    /**
     * Stores its four arguments as given. Note that label goes to quaternary and config to
     * tertiary.
     */
    constructor(key: String?, values: Array<String>?, label: String?, config: TextInputChannel.TextEditState?) {
        kind = 16
        primary = key
        secondary = values
        quaternary = label
        tertiary = config
    }

    /**
     * Kind 6 migration listener. onSuccess and onError read the storage, the preferences and the
     * forwarding callback, and the algorithm name goes into the failure message.
     */
    constructor(
        storage: FlutterSecureStorage,
        preferences: SharedPreferences,
        callback: SecurePreferencesCallback,
        algorithm: String
    ) {
        kind = 6
        quaternary = storage
        secondary = preferences
        tertiary = callback
        primary = algorithm
    }

    /**
     * Packs a 37-byte watch-face layout record and sends it as packet type 56. Bytes 0 to 2 hold
     * the time position and contents, bytes 3 and 4 the RGB565 text color, and bytes from 5 on one
     * value per character of the background picture MD5.
     */
    fun writeWatchFaceInfo(watchFaceLayoutInfo: WatchFaceLayoutInfo) {
        val data = ByteArray(37)
        data[0] = watchFaceLayoutInfo.timePosition.toByte()
        data[1] = watchFaceLayoutInfo.timeTopContent.toByte()
        data[2] = watchFaceLayoutInfo.timeBottomContent.toByte()
        val colorInt = ImageUtils.toRgb565(watchFaceLayoutInfo.textColor)
        DebugLogger.debug("colorInt: $colorInt")
        val colorBytes = DebugLogger.shortToBytes(colorInt)
        System.arraycopy(colorBytes, 0, data, 3, 2)
        val md5Bytes = ByteArray(32)
        val md5 = watchFaceLayoutInfo.backgroundPictureMd5
        for (i in md5.indices) {
            val md5Char = md5[i]
            // Each hex character becomes its own value from 0 to 15, e.g. 'a' becomes 10, so one
            // MD5 character fills one byte.
            md5Bytes[i] = "0123456789abcdef".indexOf(md5Char).toByte()
        }
        System.arraycopy(md5Bytes, 0, data, 5, md5.length)
        sendRaw(DebugLogger.buildPacket(56, data))
    }

    /**
     * Formats a notification text and sends it as packet type 65, whose body is one type byte
     * followed by the UTF-8 text. A negative message type leaves the packet null, and that null is
     * what goes to PacketQueue.
     */
    fun sendMessage(messageInfo: MessageInfo) {
        var packetType = 2
        var content = messageInfo.message
        DebugLogger.info("msg: $content")
        val type = messageInfo.type
        var packet: ByteArray? = null
        // An empty or missing message goes as an empty text.
        var text: String? = ""
        if (type >= 0) {
            if (!TextUtils.isEmpty(content)) {
                // The split only changes the message when there is at least one ':' with text
                // after it. For example, "abc:" splits to ["abc"] after the trailing empty part is
                // dropped, so the message is kept as is.
                val parts = content!!.split(":".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                if (1 < parts.size) {
                    // the title before the first ':' is cut until it is shorter than 64 UTF-8 bytes
                    var title = parts[0]
                    // Each pass drops one char and re-encodes the title. For example, a title of
                    // 70 ASCII chars ends at 63 chars.
                    while (64 <= title.toByteArray(StandardCharsets.UTF_8).size) {
                        title = title.substring(0, title.length - 1)
                    }
                    val builder = StringBuilder()
                    builder.append(title)
                    builder.append(":")
                    // The parts after the title are appended one after another, following the
                    // single ':'.
                    for (index in 1 until parts.size) {
                        builder.append(parts[index])
                    }
                    content = builder.toString()
                }
            }
            DebugLogger.info("msg format title: $content")
            val emojiFilter = EmojiFilterHolder.instance
            if (!TextUtils.isEmpty(content)) {
                // The fixed sequence is replaced by its text label before the emoji scan, so the
                // scan no longer sees it.
                val replaced = content!!.replace("\ud83d\udcf9", "[Video Camera]")
                val builder = StringBuilder()
                val chars = replaced.toCharArray()
                val length = chars.size
                var index = 0
                while (index < length) {
                    val current = chars[index]
                    var checked = current.code
                    var paired = false
                    // a high surrogate is combined with the next char before the lookup
                    if (current >= '\ud800' && current <= '\udbff') {
                        // When the high surrogate is the last char, index moves past the end,
                        // paired stays false and the lone surrogate is what gets looked up.
                        index++
                        if (index < length) {
                            // Surrogate pair decoding. For example, high 0xD83D and low 0xDE00
                            // give (0x3D * 1024 + 65536) + 0x200 = 0x1F600.
                            checked = chars[index].code - 56320 + ((current.code - 55296) * 1024 + 65536)
                            paired = true
                        }
                    }
                    // A matched codepoint, whether one char or two, becomes a single [emoji]
                    // marker; otherwise the original chars are copied unchanged.
                    if (emojiFilter.emojiSet.contains(checked)) {
                        builder.append("[emoji]")
                    } else {
                        builder.append(current)
                        if (paired) {
                            builder.append(chars[index])
                        }
                    }
                    index++
                }
                text = builder.toString()
            }
            DebugLogger.info("msg format emoji: $text")
            // Byte budget for the text: 38 UTF-8 bytes for type 0 and 230 for every other type.
            val maxLength = if (type == 0) 38 else 230
            DebugLogger.debug("messageLength: $maxLength")
            var truncated = false
            var charset: Charset
            // Drops one char per pass until the UTF-8 size fits. For example, 40 ASCII chars under
            // the 38-byte budget lose two chars.
            while (true) {
                charset = StandardCharsets.UTF_8
                if (maxLength >= text!!.toByteArray(charset).size) {
                    break
                }
                text = text.substring(0, text.length - 1)
                truncated = true
            }
            // A text that was cut gets the ellipsis char appended after the trimming loop.
            val bytes = (if (truncated) TextUtils.concat(text, '\u2026'.toString()) as String else text!!).toByteArray(charset)
            // One extra byte at index 0 holds the packet type.
            val body = ByteArray(bytes.size + 1)
            // Type byte mapping. Below version 161, 131 becomes 3, 130 stays at the default 2 and
            // other types pass through. From 161 on, 4 becomes 8, 5 stays at 2, 8 becomes 10, 130
            // becomes 4, 131 becomes 5 and others pass through. For example, type 131 sends 3 to a
            // watch below 161 and 5 to one at 161 or above.
            if (messageInfo.versionCode < 161) {
                if (type != 130) {
                    packetType = if (type == 131) 3 else type
                }
            } else if (type == 4) {
                packetType = 8
            } else if (type != 5) {
                packetType = when (type) {
                    8 -> 10
                    130 -> 4
                    131 -> 5
                    else -> type
                }
            }
            body[0] = (packetType and 0xff).toByte()
            System.arraycopy(bytes, 0, body, 1, bytes.size)
            packet = DebugLogger.buildPacket(65, body)
        }
        PacketQueue.send(0, false, packet)
    }

    /**
     * Queues a prebuilt packet with the same PacketQueue.send arguments that sendMessage uses.
     */
    fun sendRaw(data: ByteArray?) {
        PacketQueue.send(0, false, data)
    }

    /**
     * Joins stored heart rate parts into one list. Type 1 takes parts 0 to 3 and other types take
     * parts 4 to 7. Type 2 passes -1 to dayStart and every other type passes 0.
     */
    fun buildHeartRateInfo(type: Int): HeartRateInfo? {
        var index = 0
        val dayStart = CommandParserBase.dayStart(if (type == 2) -1 else 0)
        val firstHalf = type == 1
        val parts = quaternary as HashMap<Any?, Any?>
        val last: Int
        if (firstHalf) {
            last = 3
        } else {
            index = 4
            last = 7
        }
        var values: ArrayList<Any?>? = ArrayList()
        while (index <= last) {
            // Each part is removed as it is read, so a second call finds nothing. If one part is
            // missing the result is null, and the parts already removed in this call stay removed.
            val part = parts.remove(index) as List<Any?>?
            if (part == null) {
                values = null
                break
            }
            values!!.addAll(part)
            index++
        }
        if (values == null) {
            return null
        }
        // Only the type 1 result has its slots after the current time zeroed, through
        // clearAfterNow with interval 5.
        if (firstHalf) {
            clearAfterNow(5, values)
        }
        return HeartRateInfo(dayStart, values, 5, true, type)
    }

    /**
     * Returns the path of the Flutter native library, named as System.mapLibraryName gives it
     * (libflutter.so on Android), inside the app's private lib directory. getDir creates that
     * directory if needed; the file itself is not created here.
     */
    fun getWorkaroundLibFile(context: Context): File {
        return File(
            context.getDir("lib", Context.MODE_PRIVATE),
            System.mapLibraryName("flutter")
        )
    }

    /**
     * Returns the next queued item. A pending item in quaternary comes first, then the head of the
     * tertiary, secondary and primary lists in that order; the result is null when all are empty.
     */
    @Synchronized
    fun pollPendingItem(): QueueItem? {
        val pending = quaternary as QueueItem?
        if (pending != null) {
            // The pending item is handed out as a new QueueItem with the same tag and data, and
            // the slot is cleared, so it is returned only once.
            val copy = QueueItem(pending.tag, pending.data)
            quaternary = null
            return copy
        }
        val item: Any?
        if (!(tertiary as LinkedList<*>).isEmpty()) {
            item = (tertiary as LinkedList<*>).removeFirst()
        } else if (!(secondary as LinkedList<*>).isEmpty()) {
            item = (secondary as LinkedList<*>).removeFirst()
        } else {
            if ((primary as LinkedList<*>).isEmpty()) {
                return null
            }
            item = (primary as LinkedList<*>).removeFirst()
        }
        return item as QueueItem?
    }

    /**
     * Builds HMAC parameters from the key size in primary, tag size in secondary, hash type in
     * tertiary and variant in quaternary. Each must be set, the key must be at least 16 bytes, and
     * the tag must be at least 10 bytes and no longer than the hash output.
     */
    @Throws(GeneralSecurityException::class)
    fun buildHmacParams(): HmacParameters {
        val keySize = primary as Int?
            ?: throw GeneralSecurityException("key size is not set")
        val tagSize = secondary as Int?
            ?: throw GeneralSecurityException("tag size is not set")
        val hashType = tertiary as HmacParameters.HashType?
            ?: throw GeneralSecurityException("hash type is not set")
        val variant = quaternary as HmacParameters.Variant?
            ?: throw GeneralSecurityException("variant is not set")
        if (keySize < 16) {
            throw InvalidAlgorithmParameterException(
                String.format(
                    "Invalid key size in bytes %d; must be at least 16 bytes",
                    keySize
                )
            )
        }
        if (tagSize < 10) {
            throw GeneralSecurityException(
                String.format(
                    "Invalid tag size in bytes %d; must be at least 10 bytes",
                    tagSize
                )
            )
        }
        // The upper tag bound is the digest length of each hash. For example, a 24-byte tag passes
        // for SHA256 (at most 32) but fails for SHA1 (at most 20).
        when (hashType) {
            HmacParameters.HashType.SHA1 -> if (tagSize > 20) {
                throw GeneralSecurityException(
                    String.format(
                        "Invalid tag size in bytes %d; can be at most 20 bytes for SHA1",
                        tagSize
                    )
                )
            }
            HmacParameters.HashType.SHA224 -> if (tagSize > 28) {
                throw GeneralSecurityException(
                    String.format(
                        "Invalid tag size in bytes %d; can be at most 28 bytes for SHA224",
                        tagSize
                    )
                )
            }
            HmacParameters.HashType.SHA256 -> if (tagSize > 32) {
                throw GeneralSecurityException(
                    String.format(
                        "Invalid tag size in bytes %d; can be at most 32 bytes for SHA256",
                        tagSize
                    )
                )
            }
            HmacParameters.HashType.SHA384 -> if (tagSize > 48) {
                throw GeneralSecurityException(
                    String.format(
                        "Invalid tag size in bytes %d; can be at most 48 bytes for SHA384",
                        tagSize
                    )
                )
            }
            HmacParameters.HashType.SHA512 -> if (tagSize > 64) {
                throw GeneralSecurityException(
                    String.format(
                        "Invalid tag size in bytes %d; can be at most 64 bytes for SHA512",
                        tagSize
                    )
                )
            }
            else -> throw GeneralSecurityException("unknown hash type; must be SHA256, SHA384 or SHA512")
        }
        return HmacParameters.builder().setKeySizeBytes(keySize).setTagSizeBytes(tagSize)
            .setHashType(hashType).setVariant(variant).build()
    }

    /**
     * Registers the handler under the channel name in primary, on the stored task queue when one
     * is set. A null handler passes null, which removes any handler registered for that name.
     */
    fun setMethodCallHandler(handler: MethodChannel.MethodCallHandler?) {
        val name = primary as String
        val messenger = secondary as BinaryMessenger
        val taskQueue = quaternary as BinaryMessenger.TaskQueue?
        if (taskQueue != null) {
            messenger.setMessageHandler(
                name,
                if (handler != null) MethodChannel.IncomingMethodCallHandler(tertiary as MethodCodec, handler) else null,
                taskQueue
            )
            return
        }
        messenger.setMessageHandler(
            name,
            if (handler != null) MethodChannel.IncomingMethodCallHandler(tertiary as MethodCodec, handler) else null
        )
    }

    /**
     * Same registration as setMethodCallHandler, but the handler is wrapped for event stream
     * listen and cancel requests.
     */
    fun setStreamHandler(handler: EventChannel.StreamHandler?) {
        val name = primary as String
        val messenger = secondary as BinaryMessenger
        val taskQueue = quaternary as BinaryMessenger.TaskQueue?
        if (taskQueue != null) {
            messenger.setMessageHandler(
                name,
                if (handler != null) EventChannel.IncomingStreamRequestHandler(messenger, name, tertiary as MethodCodec, handler) else null,
                taskQueue
            )
            return
        }
        messenger.setMessageHandler(
            name,
            if (handler != null) EventChannel.IncomingStreamRequestHandler(messenger, name, tertiary as MethodCodec, handler) else null
        )
    }

    /**
     * Migration finished: the migrated flag is written with a synchronous commit before the
     * forwarding callback is told, so the flag is already stored when the callback runs.
     */
    override fun onSuccess(result: Any?) {
        Log.i("FlutterSecureStorage", "Data migration completed successfully!")
        val sharedPreferences = secondary as SharedPreferences
        val editor = sharedPreferences.edit()
        editor.putBoolean("ENCRYPTED_PREFERENCES_MIGRATED", true)
        editor.commit()
        (tertiary as SecurePreferencesCallback).onSuccess(null)
    }

    /**
     * With resetOnError set, all stored data is deleted through the storage and the migrated flag
     * is still set to true. Otherwise the failure goes to the callback, wrapped with the algorithm
     * name from primary.
     */
    override fun onError(e: Exception?) {
        Log.e("FlutterSecureStorage", "Data migration failed: " + e!!.message, e)
        val storage = quaternary as FlutterSecureStorage
        val resetOnError = storage.config.resetOnError
        val callback = tertiary as SecurePreferencesCallback?
        if (resetOnError) {
            Log.w(
                "FlutterSecureStorage",
                "resetOnError is enabled. Deleting all data as fallback..."
            )
            val prefs = secondary as SharedPreferences?
            storage.deleteAll(prefs, callback)
            val editor = prefs!!.edit()
            editor.putBoolean("ENCRYPTED_PREFERENCES_MIGRATED", true)
            editor.commit()
        } else {
            Log.e(
                "FlutterSecureStorage",
                "Set resetOnError=true to automatically delete data after migration failure."
            )
            callback!!.onError(
                Exception(
                    "Migration failed after algorithm change (" + (primary as String?) + "). " + "Enable resetOnError=true or call deleteAll().",
                    e
                )
            )
        }
    }

    fun hasAccessNetworkStatePermission(context: Context): Boolean {
        // The check is done once and cached in tertiary.
        // The debug note is logged on every call while the permission is missing.
        if (tertiary as Boolean? == null) {
            // Any result other than PERMISSION_GRANTED is cached as false.
            tertiary = context.checkCallingOrSelfPermission("android.permission.ACCESS_NETWORK_STATE") == PackageManager.PERMISSION_GRANTED
        }
        if (!(tertiary as Boolean) && Log.isLoggable(
                "FirebaseMessaging",
                Log.DEBUG
            )
        ) {
            Log.d(
                "FirebaseMessaging",
                "Missing Permission: android.permission.ACCESS_NETWORK_STATE this should normally be included by the manifest merger, but may needed to be manually added to your manifest"
            )
        }
        return (tertiary as Boolean)
    }

    /**
     * Same cached check as hasAccessNetworkStatePermission, but for WAKE_LOCK, with the result
     * cached in secondary.
     */
    fun hasWakeLockPermission(context: Context): Boolean {
        if (secondary as Boolean? == null) {
            secondary = context.checkCallingOrSelfPermission("android.permission.WAKE_LOCK") == PackageManager.PERMISSION_GRANTED
        }
        if (!(secondary as Boolean) && Log.isLoggable(
                "FirebaseMessaging",
                Log.DEBUG
            )
        ) {
            Log.d(
                "FirebaseMessaging",
                "Missing Permission: android.permission.WAKE_LOCK this should normally be included by the manifest merger, but may needed to be manually added to your manifest"
            )
        }
        return (secondary as Boolean)
    }

    /**
     * Registers a key parser in secondary under the pair of ProtoKeySerialization and its type
     * URL. Registering an equal parser again changes nothing; a non-equal one throws.
     */
    @Throws(GeneralSecurityException::class)
    fun registerKeyParser(parser: KeyParser) {
        val serializationClass = ProtoKeySerialization::class.java
        val typeUrl = parser.typeUrl
        val index = Pair(serializationClass, typeUrl)
        if ((secondary as HashMap<Any?, Any?>).containsKey(index)) {
            val existingParser = (secondary as HashMap<Any?, Any?>)[index] as KeyParser?
            if (existingParser != parser || parser != existingParser) {
                throw GeneralSecurityException("Attempt to register non-equal parser for already existing object of type: $index")
            }
        } else {
            (secondary as HashMap<Any?, Any?>)[index] = parser
        }
    }

    /**
     * Same rule as registerKeyParser, for parameters parsers keyed by ProtoParametersSerialization
     * and type URL in quaternary.
     */
    @Throws(GeneralSecurityException::class)
    fun registerParametersParser(parser: ParametersParser) {
        val serializationClass = ProtoParametersSerialization::class.java
        val typeUrl = parser.typeUrl
        val index = Pair(serializationClass, typeUrl)
        if ((quaternary as HashMap<Any?, Any?>).containsKey(index)) {
            val existingParser = (quaternary as HashMap<Any?, Any?>)[index] as ParametersParser?
            if (existingParser != parser || parser != existingParser) {
                throw GeneralSecurityException("Attempt to register non-equal parser for already existing object of type: $index")
            }
        } else {
            (quaternary as HashMap<Any?, Any?>)[index] = parser
        }
    }

    /**
     * Key serializers are stored in primary, keyed by their key class paired with
     * ProtoKeySerialization. A second registration under the same key must be equal to the first
     * one or it throws.
     */
    @Throws(GeneralSecurityException::class)
    fun registerKeySerializer(serializer: KeySerializer<*>) {
        val index = Pair(
            serializer.keyClass,
            ProtoKeySerialization::class.java
        )
        if ((primary as HashMap<Any?, Any?>).containsKey(index)) {
            val existingSerializer = (primary as HashMap<Any?, Any?>)[index] as KeySerializer<*>?
            if (existingSerializer != serializer || serializer != existingSerializer) {
                throw GeneralSecurityException("Attempt to register non-equal serializer for already existing object of type: $index")
            }
        } else {
            (primary as HashMap<Any?, Any?>)[index] = serializer
        }
    }

    /**
     * Parameters serializers are stored in tertiary, keyed by their parameters class paired with
     * ProtoParametersSerialization, under the same equality rule.
     */
    @Throws(GeneralSecurityException::class)
    fun registerParametersSerializer(serializer: ParametersSerializer<*>) {
        val index = Pair(
            serializer.parametersClass,
            ProtoParametersSerialization::class.java
        )
        if ((tertiary as HashMap<Any?, Any?>).containsKey(index)) {
            val existingSerializer = (tertiary as HashMap<Any?, Any?>)[index] as ParametersSerializer<*>?
            if (existingSerializer != serializer || serializer != existingSerializer) {
                throw GeneralSecurityException("Attempt to register non-equal serializer for already existing object of type: $index")
            }
        } else {
            (tertiary as HashMap<Any?, Any?>)[index] = serializer
        }
    }

    /**
     * Accepts only the AES key sizes 16, 24 and 32 bytes and stores the size in primary. Both kind
     * branches apply the same rule.
     */
    @Throws(InvalidAlgorithmParameterException::class)
    fun setKeySizeBytes(keySize: Int) {
        when (kind) {
            10 -> {
                if (keySize != 16 && keySize != 24 && keySize != 32) {
                    throw InvalidAlgorithmParameterException(
                        String.format(
                            "Invalid key size %d; only 16-byte, 24-byte and 32-byte AES keys are supported",
                            keySize
                        )
                    )
                }
                primary = keySize
            }
            else -> {
                if (keySize != 16 && keySize != 24 && keySize != 32) {
                    throw InvalidAlgorithmParameterException(
                        String.format(
                            "Invalid key size %d; only 16-byte, 24-byte and 32-byte AES keys are supported",
                            keySize
                        )
                    )
                }
                primary = keySize
            }
        }
    }

    /**
     * Default IV of 12 bytes, stored in secondary.
     */
    fun useDefaultIvSize() {
        secondary = 12
    }

    /**
     * Only 12 or 16 bytes are accepted.
     */
    @Throws(GeneralSecurityException::class)
    fun setIvSizeBytes(ivSize: Int) {
        if (ivSize != 12 && ivSize != 16) {
            throw GeneralSecurityException(
                String.format(
                    "Invalid IV size in bytes %d; acceptable values have 12 or 16 bytes",
                    ivSize
                )
            )
        }
        secondary = ivSize
    }

    /**
     * Tag size 16, stored in tertiary, for every kind.
     */
    fun useDefaultTagSize() {
        when (kind) {
            10 -> tertiary = 16
            else -> tertiary = 16
        }
    }

    /**
     * Builds an AES-CTR-HMAC key from the parameters in primary, the AES key bytes in secondary,
     * the HMAC key bytes in tertiary and an optional ID requirement in quaternary. The key sizes
     * must match the parameters, and an ID must be present exactly when the parameters require
     * one.
     */
    @Throws(GeneralSecurityException::class)
    fun buildAesCtrHmacKey(): AesCtrHmacAeadKey {
        val parameters = primary as AesCtrHmacAeadParameters?
            ?: throw GeneralSecurityException("Cannot build without parameters")
        val aesKey = secondary as SecretBytes?
        if (aesKey != null) {
            val hmacKey = tertiary as SecretBytes?
            if (hmacKey != null) {
                val aesKeySize = aesKey.size()
                // For example, parameters for a 16-byte AES key reject 32 bytes of key material.
                if (parameters.aesKeySizeBytes != aesKeySize) {
                    throw GeneralSecurityException("AES key size mismatch")
                }
                val hmacKeySize = hmacKey.size()
                if (parameters.hmacKeySizeBytes != hmacKeySize) {
                    throw GeneralSecurityException("HMAC key size mismatch")
                }
                if (parameters.hasIdRequirement() && quaternary as Int? == null) {
                    throw GeneralSecurityException("Cannot create key without ID requirement with parameters with ID requirement")
                }
                if (!parameters.hasIdRequirement() && quaternary as Int? != null) {
                    throw GeneralSecurityException("Cannot create key with ID requirement with parameters without ID requirement")
                }
                val variant = parameters.variant
                val prefix: Bytes = if (variant === AesCtrHmacAeadParameters.Variant.NO_PREFIX) {
                    OutputPrefixUtil.EMPTY_PREFIX
                } else if (variant === AesCtrHmacAeadParameters.Variant.CRUNCHY) {
                    OutputPrefixUtil.getLegacyOutputPrefix(quaternary as Int)
                } else {
                    if (variant !== AesCtrHmacAeadParameters.Variant.TINK) {
                        throw IllegalStateException(
                            "Unknown AesCtrHmacAeadParameters.Variant: " + parameters.variant
                        )
                    }
                    OutputPrefixUtil.getTinkOutputPrefix(quaternary as Int)
                }
                return AesCtrHmacAeadKey.builder()
                    .setParameters(parameters)
                    .setAesKeyBytes(aesKey)
                    .setHmacKeyBytes(hmacKey)
                    .setIdRequirement(quaternary as Int?)
                    .build()
            }
        }
        // Reached when either key is null.
        throw GeneralSecurityException("Cannot build without key material")
    }

    /**
     * AES-EAX parameters from the slots filled by setKeySizeBytes, setIvSizeBytes or
     * useDefaultIvSize, and useDefaultTagSize, plus a variant in quaternary. Any unset slot
     * throws.
     */
    @Throws(GeneralSecurityException::class)
    fun buildParameters(): AesEaxParameters {
        val keySize = (primary as Int?
            ?: throw GeneralSecurityException("Key size is not set"))
        val ivSize = secondary as Int?
        if (ivSize == null) {
            throw GeneralSecurityException("IV size is not set")
        }
        val variant = quaternary as AesEaxParameters.Variant?
        if (variant == null) {
            throw GeneralSecurityException("Variant is not set")
        }
        val tagSize = tertiary as Int?
        if (tagSize == null) {
            throw GeneralSecurityException("Tag size is not set")
        }
        return AesEaxParameters.builder().setKeySizeBytes(keySize).setIvSizeBytes(ivSize)
            .setTagSizeBytes(tagSize).setVariant(variant).build()
    }

    /**
     * AES-GCM counterpart of buildParameters with the same slot layout. It checks the variant
     * before the IV and tag sizes.
     */
    @Throws(GeneralSecurityException::class)
    fun build(): AesGcmParameters {
        val keySize = (primary as Int?
            ?: throw GeneralSecurityException("Key size is not set"))
        val variant = quaternary as AesGcmParameters.Variant?
        if (variant == null) {
            throw GeneralSecurityException("Variant is not set")
        }
        val ivSize = secondary as Int?
        if (ivSize == null) {
            throw GeneralSecurityException("IV size is not set")
        }
        val tagSize = tertiary as Int?
        if (tagSize == null) {
            throw GeneralSecurityException("Tag size is not set")
        }
        return AesGcmParameters.builder().setKeySizeBytes(keySize).setIvSizeBytes(ivSize)
            .setTagSizeBytes(tagSize).setVariant(variant).build()
    }

    /**
     * Turns the text in primary into a SpannableString for accessibility. Attribute ordinal 0
     * marks its range to be read verbatim, ordinal 1 sets a locale on its range, and other
     * ordinals are skipped. A non-empty URL in quaternary and a non-empty language in tertiary
     * each span the whole text. Returns null when there is no text.
     */
    fun buildSpannable(): SpannableString? {
        if (primary as String? == null) {
            return null
        }
        val spannable = SpannableString(primary as String)
        val attributes = secondary as ArrayList<AccessibilityBridge.StringAttribute>?
        if (attributes != null) {
            for (attribute in attributes) {
                val ordinal = EnumUnboxing.ordinal(attribute.type)
                if (ordinal != 0) {
                    if (ordinal != 1) {
                        continue
                    }
                    val locale = Locale.forLanguageTag((attribute as AccessibilityBridge.LocaleStringAttribute).locale)
                    spannable.setSpan(LocaleSpan(locale), attribute.start, attribute.end, 0)
                    continue
                }
                spannable.setSpan(
                    TtsSpan.Builder<TtsSpan.Builder<*>>("android.type.verbatim").build(),
                    attribute.start,
                    attribute.end,
                    0
                )
            }
        }
        val url = quaternary as String?
        if (url != null && !url.isEmpty()) {
            spannable.setSpan(URLSpan(url), 0, (primary as String).length, 0)
        }
        val language = tertiary as String?
        if (language != null && !language.isEmpty()) {
            val locale = Locale.forLanguageTag(language)
            spannable.setSpan(LocaleSpan(locale), 0, (primary as String).length, 0)
        }
        return spannable
    }

    /**
     * Encodes the message with the codec in tertiary and sends it on the channel name in primary.
     * A null reply sends without a reply handler.
     */
    fun send(message: Serializable?, reply: BasicMessageChannel.Reply<Any?>?) {
        val buffer = (tertiary as MessageCodec<Any?>).encodeMessage(message)
        val callback =
            if (reply == null) null else BasicMessageChannel.IncomingReplyHandler(tertiary as MessageCodec<Any?>, reply)
        (secondary as BinaryMessenger).send(
            primary as String, buffer, callback
        )
    }

    /**
     * Encodes the name and arguments as a method call with the codec in tertiary. When a result is
     * given, the reply is decoded through the same codec.
     */
    fun invokeMethod(name: String, args: Any?, result: MethodChannel.Result?) {
        val call = MethodCall(name, args)
        val buffer = (tertiary as MethodCodec).encodeMethodCall(call)
        val callback = if (result == null) null else MethodChannel.IncomingResultHandler(tertiary as MethodCodec, result)
        (secondary as BinaryMessenger).send(
            primary as String, buffer, callback
        )
    }

    /**
     * Records a failure: primary gets the fixed error tag, tertiary the code and quaternary the
     * details, while secondary stays the success slot.
     */
    override fun error(code: String?, details: HashMap<*, *>?) {
        primary = "sqlite_error"
        tertiary = code
        quaternary = details
    }

    /**
     * Stores the result in secondary without touching the error slots.
     */
    override fun success(result: Serializable?) {
        secondary = result
    }

    /**
     * Asks each provider for its value on every call and builds a new WorkInitializer, so no
     * instance is cached here.
     */
    override fun get(): Any {
        val executor = (primary as Provider<*>).get() as Executor
        val store = (secondary as Provider<*>).get() as EventStore
        val scheduler = (tertiary as Provider<*>).get() as WorkScheduler
        val guard = (quaternary as Provider<*>).get() as SynchronizationGuard
        return WorkInitializer(executor, store, scheduler, guard)
    }

    /**
     * Loads the initial data and puts it into the in-memory cache. With init tasks, the read runs
     * inside coordinator().lock with an InitLockBlock that is given this object.
     */
    suspend fun doRun(): Any {
        val initTasks = tertiary as List<*>?
        val dataStore = quaternary as DataStoreImpl
        // With init tasks, the data is read through dataStore.coordinator(); without them it is read
        // directly.
        val initData = if (initTasks != null && !initTasks.isEmpty()) {
            dataStore.coordinator().lock(InitLockBlock(dataStore, this, null)) as Data
        } else {
            DataStoreImpl.readDataOrHandleCorruption(dataStore, false)
        }
        (quaternary as DataStoreImpl).inMemoryCache.tryUpdate(initData)
        return Unit
    }

    /**
     * Runs doRun until it succeeds once. The first check skips the mutex after completion. The
     * second check, under the mutex, stops a caller that waited while another one finished. If
     * doRun throws, the deferred stays incomplete and the next call tries again.
     */
    suspend fun runIfNeeded(): Any {
        // nothing to do once the deferred is no longer incomplete
        if ((secondary as CompletableDeferred<Any?>).isCompleted) {
            return Unit
        }
        val mutex = primary as Mutex
        mutex.lock()
        try {
            if (!(secondary as CompletableDeferred<Any?>).isCompleted) {
                doRun()
                (secondary as CompletableDeferred<Any?>).complete(Unit)
            }
        } finally {
            mutex.unlock()
        }
        return Unit
    }

    /**
     * Formats with Locale.US, so digits and separators do not follow the device locale. The
     * message reaches FlutterJNI.log only when a logger is set in quaternary.
     */
    fun logFormatted(format: String, vararg args: Any?) {
        val message = String.format(Locale.US, format, *args)
        if (quaternary as ReLinker.Logger? != null) {
            FlutterJNI.log(message)
        }
    }

    companion object {
        @JvmField
        var instance: TransferHelper? = null

        @JvmStatic
        @Synchronized
        fun getInstance(): TransferHelper {
            var current = instance
            if (current == null) {
                current = TransferHelper(0)
                instance = current
            }
            return current
        }

        /**
         * Starts a photo watch-face upload, or returns without starting when the photo list is
         * null or empty or there is no thumbnail. Otherwise it clears the uploader's previous
         * queue, results and file list, saves the thumbnail to thumb.png in the cache directory as
         * the first file, appends the photos and starts the upload.
         */
        @JvmStatic
        fun startPhotoFaceTransfer(
            photoFacePacket: PhotoFacePacket,
            imageTransCallback: ResultReporter?
        ) {
            val uploader = PhotoFaceUploaderHolder.instance
            uploader.callback = imageTransCallback
            DebugLogger.info("start: info = $photoFacePacket")
            val photos = photoFacePacket.photos
            if (photos == null || photos.isEmpty() || photoFacePacket.thumbnail == null) {
                DebugLogger.error("photoList is null or empty")
                return
            }
            uploader.packet = photoFacePacket
            uploader.queue.clear()
            uploader.finished.clear()
            val backgroundList = uploader.files
            backgroundList.clear()
            uploader.results.clear()
            val thumbBitmap = photoFacePacket.thumbnail
            val file = File(BackgroundTransInitiator.cacheDir(), "thumb.png")
            ImageUtils.saveBitmap(thumbBitmap, file)
            backgroundList.add(file)
            backgroundList.addAll(photoFacePacket.photos)
            uploader.startUpload()
        }

        /**
         * Cancels any timer left from an earlier transfer, maps the background's compression to a
         * transfer type, picks the initiator for that type and starts it with the main bitmap and
         * the thumbnail.
         */
        @JvmStatic
        fun startBackgroundTransfer(
            background: WatchFaceBackgroundInfo,
            reporter: ResultReporter?
        ) {
            val tasks = BackgroundTasks.instance
            DebugLogger.info("FileTransInitiator release")
            val timer = tasks.timer
            if (timer != null) {
                timer.cancel()
                tasks.timer = null
            }
            val backgroundType = background.type
            var type = 1
            // Type 0 keeps type 1. Otherwise the compression table value 1 to 6 maps to type 2, 3,
            // 5, 6, 7 or 8, e.g. 3 gives 5, and any other value falls back to 1.
            if (backgroundType != 0) {
                val ordinal = WatchFaceTransferSwitch.compression[EnumUnboxing.ordinal(backgroundType)]
                type = when {
                    ordinal == 1 -> 2
                    ordinal == 2 -> 3
                    ordinal == 3 -> 5
                    ordinal == 4 -> 6
                    ordinal == 5 -> 7
                    ordinal == 6 -> 8
                    else -> 1
                }
            }
            // The initiator is chosen from the transferType table entry at type's ordinal. An
            // unlisted value throws with the type's name.
            val backgroundInitiator: BackgroundTransInitiator = when (WatchFaceTransferSwitch.transferType[EnumUnboxing.ordinal(type)]) {
                1 -> CompressTransInitiator(2)
                2 -> CompressTransInitiator(4)
                3 -> CompressTransInitiator(0)
                4 -> CompressTransInitiator(3)
                5 -> run {
                    val sifliInitiator = SifliTransInitiator()
                    val watchFaceMonitor = WatchFaceMonitor()
                    // The receiver holds the monitor only through a WeakReference, while the
                    // monitor holds the receiver strongly.
                    val broadcastReceiver =
                        WatchFaceBroadcastReceiver(1)
                    broadcastReceiver.monitorRef = WeakReference(watchFaceMonitor)
                    watchFaceMonitor.receiver = broadcastReceiver
                    DebugLogger.info("registerReceiver WatchFaceBroadcast")
                    // The receiver is registered for the state and progress actions on the local
                    // broadcast manager before the initiator gets the monitor.
                    LocalBroadcastManager.getInstance(
                        Globals.appContext
                    ).registerReceiver(
                        broadcastReceiver,
                        IntentFilter().run {
                            addAction(WatchFaceBroadcastReceiver.ACTION_STATE)
                            addAction(WatchFaceBroadcastReceiver.ACTION_PROGRESS)
                            this
                        }
                    )
                    sifliInitiator.watchFaceMonitor = watchFaceMonitor
                    // The packet size of 8192 is set only for this initiator.
                    sifliInitiator.packetSize = 8192
                    sifliInitiator
                }
                6 -> CompressTransInitiator(1)
                7 -> CompressTransInitiator(5)
                8 -> JieliTransInitiator()
                else -> throw IllegalStateException(
                    "BaseWatchFaceBackgroudTransInitiator Unexpected value: " + when (type) {
                        1 -> "ORIGINAL"
                        2 -> "LZO"
                        3 -> "RGB_LINE"
                        4 -> "AVATAR"
                        5 -> "LORDANIX"
                        6 -> "BLUETRUM"
                        7 -> "RTK_8773"
                        8 -> "JIELI"
                        else -> "null"
                    }
                )
            }
            // Main bitmap first, thumbnail second.
            backgroundInitiator.bitmaps = arrayOf<Bitmap?>(
                background.bitmap as Bitmap?,
                background.thumBitmap as Bitmap?
            )
            backgroundInitiator.timeout = background.timeout
            backgroundInitiator.callback = reporter
            backgroundInitiator.startTransfer()
        }

        // Sets every entry after the current time slot to 0.
        @JvmStatic
        fun clearAfterNow(interval: Int, list: ArrayList<Any?>) {
            // For example, with interval 5 and minutesOfDay() returning 600, index is 121, so
            // entries from 121 onward become 0. A list of 121 or fewer entries is left unchanged.
            var index = CommandParserBase.minutesOfDay() / interval + 1
            if (list.size > index) {
                while (index < list.size) {
                    list[index] = 0
                    index++
                }
            }
        }

        // Unsigned values outside 40..200 are stored as 0.
        @JvmStatic
        fun parseValues(data: ByteArray?): ArrayList<Int> {
            val list = ArrayList<Int>()
            if (data != null && data.size >= 1) {
                for (item in data) {
                    // Masking makes bytes unsigned: -56 becomes 200 and is kept, while -55 becomes
                    // 201 and is stored as 0. Null or empty input gives an empty list.
                    var value = item.toInt() and 0xff
                    if (value < 40 || value > 200) {
                        value = 0
                    }
                    list.add(value)
                }
            }
            return list
        }
    }
}
