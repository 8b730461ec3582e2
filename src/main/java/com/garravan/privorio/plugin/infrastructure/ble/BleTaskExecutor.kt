/*
 * Runs BLE tasks one at a time on a single worker thread, taking them from a priority queue so
 * BleTask's ordering decides which waiting task runs next. Calls to start and stop must alternate,
 * since calling either one twice throws. stop blocks until the worker has ended.
 */
package com.garravan.privorio.plugin.infrastructure.ble

import logging.PluginLogger
import tasks.BleTask
import java.util.concurrent.PriorityBlockingQueue
import java.util.concurrent.atomic.AtomicLong

object BleTaskExecutor {

    private val taskQueue: PriorityBlockingQueue<BleTask> = PriorityBlockingQueue()
    /**
     * Numbers worker thread names, so each restart gets a new suffix, e.g. BleTaskExecutor-1 and
     * then BleTaskExecutor-2.
     */
    private val threadCounter: AtomicLong = AtomicLong(1)

    private var running: Boolean = false
    private lateinit var worker: Thread

    @JvmStatic
    @Synchronized
    fun start() {
        if (running) {
            throw IllegalStateException("Execution already started")
        }
        running = true

        worker = Thread {
            try {
                // The loop ends when stop interrupts the worker, either while it waits in take or
                // at this check.
                while (!worker.isInterrupted) {
                    val task = taskQueue.take() // interruptable call
                    try {
                        task.execute()
                    } catch (e: RuntimeException) {
                        // A failing task ends only itself; the worker goes on with the next one.
                        PluginLogger.logException(e)
                    }
                }
            } catch (e: InterruptedException) {
                // graceful exit
            }
        }
        worker.name = "${this::class.simpleName}-${threadCounter.getAndIncrement()}"
        worker.start()
    }

    @JvmStatic
    @Synchronized
    fun stop() {
        if (!running) {
            throw IllegalStateException("Execution already stopped")
        }

        running = false
        worker.interrupt()
        worker.join()
    }

    /**
     * Works whether or not the worker is running; tasks added while stopped wait in the queue
     * until the next start.
     */
    fun enqueue(task: BleTask): Boolean {
        return taskQueue.add(task)
    }
}
