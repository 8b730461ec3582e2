/*
 * Builds a DataStore init task that applies a list of DataMigrations in one data update and then
 * runs the clean-ups of the migrations that actually ran. Clean-ups start only after the update
 * has returned. Every clean-up is attempted even if an earlier one fails.
 */
package data.store

import androidx.datastore.core.DataMigration
import androidx.datastore.core.InitializerApi

abstract class DataMigrations {
    companion object {
        fun <T> createMigrationFlow(migrations: List<DataMigration<T>>): suspend InitializerApi<T>.() -> Unit = {
            runMigrations(migrations, this)
        }

        private suspend fun <T> runMigrations(migrations: List<DataMigration<T>>, scope: InitializerApi<T>) {
            val cleanUps = mutableListOf<suspend () -> Unit>()
            // Migrations run in list order inside this one updateData call. Each receives the
            // previous migration's output, so only the combined result is written.
            scope.updateData { startingData ->
                // Apply every migration that asks for it, remembering its clean-up
                migrations.fold(startingData) { data, migration ->
                    if (migration.shouldMigrate(data)) {
                        cleanUps.add { migration.cleanUp() }
                        migration.migrate(data)
                    } else {
                        data
                    }
                }
            }

            // Run all clean-ups; the first failure is thrown with later ones suppressed
            var cleanUpFailure: Throwable? = null
            cleanUps.forEach { cleanUp ->
                try {
                    cleanUp()
                } catch (exc: Throwable) {
                    if (cleanUpFailure == null) {
                        cleanUpFailure = exc
                    } else {
                        cleanUpFailure!!.addSuppressed(exc)
                    }
                }
            }
            cleanUpFailure?.let { throw it }
        }
    }
}
