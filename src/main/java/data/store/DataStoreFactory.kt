/*
 * Builds a single-process DataStore whose only init task is the migration flow from
 * DataMigrations. The caller supplies the file, serializer and coroutine scope.
 */
package data.store

import androidx.datastore.core.DataMigration
import androidx.datastore.core.DataStore
import androidx.datastore.core.Serializer
import androidx.datastore.core.SingleProcessDataStore
import androidx.datastore.core.handlers.NoOpCorruptionHandler
import androidx.datastore.core.handlers.ReplaceFileCorruptionHandler
import java.io.File
import kotlinx.coroutines.CoroutineScope

object DataStoreFactory {
    fun <T> create(
        serializer: Serializer<T>,
        corruptionHandler: ReplaceFileCorruptionHandler<T>? = null,
        migrations: List<DataMigration<T>> = emptyList(),
        scope: CoroutineScope,
        produceFile: () -> File
    ): DataStore<T> {
        // With no handler given, NoOpCorruptionHandler is used. Corruption exceptions then reach
        // the caller instead of the file being replaced.
        val handler = corruptionHandler ?: NoOpCorruptionHandler<T>()

        return SingleProcessDataStore(
            produceFile = produceFile,
            serializer = serializer,
            initTasksList = listOf(DataMigrations.createMigrationFlow(migrations)),
            corruptionHandler = handler,
            scope = scope
        )
    }
}
