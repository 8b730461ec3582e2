/*
 * Being Comparable lets an executor order tasks; execute does each task's work.
 */
package tasks

/**
 * A piece of BLE work that BleTaskExecutor runs; the executor takes the tasks in their order.
 */
interface BleTask : Comparable<BleTask> {
    fun execute()
}
