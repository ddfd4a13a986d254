// Stands in for AndroidX DataStore's DataStoreImpl and its State (datastore-core keeps both
// internal): the stored value's reader, the lock the init tasks and the first read run under, and
// the in-memory cache of the last state read.
package I

import app.transfer.TransferHelper
import kotlin.coroutines.Continuation
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

class N_2(private val readStored: suspend () -> Any?) {
    private val coordinator = Coordinator()

    @JvmField
    val l = Cache()

    fun h(): Coordinator = coordinator

    class Coordinator {
        private val mutex = Mutex()

        suspend fun b(block: l_2): Any? = mutex.withLock { block.invoke() }
    }

    class Cache {
        @Volatile
        var current: c_2? = null

        // Keeps the newer of the cached state and the given one.
        fun s(state: c_2): c_2 {
            val cached = current
            if (cached == null || state.version >= cached.version) {
                current = state
                return state
            }
            return cached
        }
    }

    companion object {
        // Reads the stored value (under the lock or not); each read is one version newer than the cached state.
        @JvmStatic
        suspend fun g(store: N_2, @Suppress("UNUSED_PARAMETER") hasWriteLock: Boolean): c_2 =
            c_2(store.readStored(), (store.l.current?.version ?: 0) + 1)
    }
}

class c_2(@JvmField val value: Any?, @JvmField val version: Int)

// The lock block of the first read: the init tasks (TransferHelper kind 2's tertiary), each given
// the store, run before the value is read.
class l_2(private val store: N_2, private val owner: TransferHelper, completion: Continuation<*>?) {
    suspend fun invoke(): c_2 {
        @Suppress("UNCHECKED_CAST")
        for (task in owner.tertiary as List<*>) (task as suspend (N_2) -> Unit)(store)
        return N_2.g(store, true)
    }
}
