package migration

import kotlin.coroutines.Continuation

/** One migration of a store's data. */
interface DataMigration<T> {
    suspend fun shouldMigrate(currentData: T): Boolean

    suspend fun migrate(currentData: T): T

    suspend fun cleanUp()
}

/** A store whose data a MigrationBlock updates. */
interface DataUpdater {
    suspend fun updateData(transform: MigrationBlock)
}

/**
 * Applies each migration that should run to the data, in order, and registers its clean-up.
 */
class MigrationBlock(
    private val migrations: List<*>,
    private val cleanUps: MutableList<suspend () -> Unit>,
    @Suppress("UNUSED_PARAMETER") continuation: Continuation<Any?>?
) : suspend (Any?) -> Any? {
    override suspend fun invoke(data: Any?): Any? {
        var current = data
        for (item in migrations) {
            @Suppress("UNCHECKED_CAST")
            val migration = item as DataMigration<Any?>
            if (migration.shouldMigrate(current)) {
                cleanUps.add { migration.cleanUp() }
                current = migration.migrate(current)
            }
        }
        return current
    }
}
