// Stands in for AndroidX DataStore's DataStoreImpl and its Data state (datastore-core keeps both
// internal): the stored value's reader, the lock the init tasks and the first read run under, and
// the in-memory cache of the last state read.
package androidx.datastore.core

import app.transfer.TransferHelper
import kotlin.coroutines.Continuation
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

class DataStoreImpl(private val readStored: suspend () -> Any?) {
    private val processCoordinator = InterProcessCoordinator()

    @JvmField
    val inMemoryCache = DataStoreInMemoryCache()

    fun coordinator(): InterProcessCoordinator = processCoordinator

    class InterProcessCoordinator {
        private val mutex = Mutex()

        suspend fun lock(block: InitLockBlock): Any? = mutex.withLock { block.invoke() }
    }

    class DataStoreInMemoryCache {
        @Volatile
        var current: Data? = null

        // Keeps the newer of the cached state and the given one.
        fun tryUpdate(state: Data): Data {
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
        suspend fun readDataOrHandleCorruption(store: DataStoreImpl, @Suppress("UNUSED_PARAMETER") hasWriteFileLock: Boolean): Data =
            Data(store.readStored(), (store.inMemoryCache.current?.version ?: 0) + 1)
    }
}

class Data(@JvmField val value: Any?, @JvmField val version: Int)

// The lock block of the first read: the init tasks (TransferHelper kind 2's tertiary), each given
// the store, run before the value is read.
class InitLockBlock(private val store: DataStoreImpl, private val owner: TransferHelper, completion: Continuation<*>?) {
    suspend fun invoke(): Data {
        @Suppress("UNCHECKED_CAST")
        for (task in owner.tertiary as List<*>) (task as suspend (DataStoreImpl) -> Unit)(store)
        return DataStoreImpl.readDataOrHandleCorruption(store, true)
    }
}
