/*
 * RxJava helpers for channel services. They give ready answers for unsupported or empty requests,
 * and builders driven by an emitter that all time out after ten seconds. For UDP they match
 * replies on the handler's line stream, send report requests and poll with a timer. The report
 * reply is cached, so the internal subscription and the caller share one match.
 */
package util

import errors.BleError
import io.reactivex.Completable
import io.reactivex.CompletableEmitter
import io.reactivex.Flowable
import io.reactivex.Maybe
import io.reactivex.MaybeEmitter
import io.reactivex.Single
import io.reactivex.SingleEmitter
import io.reactivex.disposables.Disposable
import udp.UdpConnectionHandler
import udp.UdpTimeoutException
import java.util.Timer
import java.util.concurrent.TimeUnit
import kotlin.concurrent.timerTask

/** The answer of a request the channel doesn't offer: fails as UNIMPLEMENTED. */
fun <T> notImplemented(): Maybe<T> = Maybe.error(BleError(BleError.ErrorCode.UNIMPLEMENTED))

/** As notImplemented, for a request that gives no data. */
fun completableNotSupported(): Completable = Completable.error(BleError(BleError.ErrorCode.UNIMPLEMENTED))

/** The answer of a request that has nothing to do on the channel: done, with no value. */
fun <T> emptySingle(): Maybe<T> = Maybe.empty()

/** As emptySingle, for a request that gives no data. */
fun emptyCompletable(): Completable = Completable.complete()

/** How long a wallbox request waits to be settled; then it fails with TimeoutException (DEVICE_NOT_REACHABLE). */
private const val ANSWER_TIMEOUT_SECONDS = 10L

/** A request that block settles through the emitter. */
fun completableFrom(block: (CompletableEmitter) -> Unit): Completable =
	Completable.create { block(it) }.timeout(ANSWER_TIMEOUT_SECONDS, TimeUnit.SECONDS)

/** A request that block settles through the emitter, with a value or none. */
fun <T> singleFrom(block: (MaybeEmitter<T>) -> Unit): Maybe<T> =
	Maybe.create<T> { block(it) }.timeout(ANSWER_TIMEOUT_SECONDS, TimeUnit.SECONDS)

/** As singleFrom, with the SingleEmitter that UdpConnectionHandler.runSafely takes. */
fun <T> single(block: (SingleEmitter<T>) -> Unit): Maybe<T> =
	Single.create<T> { block(it) }.toMaybe().timeout(ANSWER_TIMEOUT_SECONDS, TimeUnit.SECONDS)

/** Calls onMatch with the first line received from now on in which regex finds a match. */
fun Flowable<String>.matchLines(regex: String, onMatch: (String) -> Unit): Disposable =
	Regex(regex).let { pattern -> filter { pattern.containsMatchIn(it) }.firstElement().subscribe { onMatch(it) } }

/**
 * Sends "report n" and gives the reply ("ID": "n") read by parser; a reply parser can't read also
 * fails the request of emitter.
 */
fun <R> UdpConnectionHandler.parseReport(n: Int, parser: (String) -> R, emitter: MaybeEmitter<*>): Maybe<R> =
	report(n, parser) { emitter.onError(it) }

/**
 * With no emitter, a parse failure reaches only the returned Maybe; with one, that emitter's
 * request fails as well.
 */
fun <R> UdpConnectionHandler.parseReport(n: Int, parser: (String) -> R, emitter: SingleEmitter<*>? = null): Maybe<R> =
	report(n, parser) { emitter?.onError(it) }

// Listens before sending, and keeps the reply for whoever subscribes later.
private fun <R> UdpConnectionHandler.report(n: Int, parser: (String) -> R, onError: (Throwable) -> Unit): Maybe<R> =
	observable.filter { it.contains("\"ID\": \"$n\"") }.firstElement().map { parser(it) }.cache().also {
		// This subscription starts listening, and cache keeps the parsed reply or its error for
		// any later subscriber; errors also go to onError.
		it.subscribe({}, { e -> onError(e) })
		// Sent only after the filter is subscribed, so a reply that arrives at once is still seen.
		send("report $n")
	}

private const val READ_PERIOD_MS = 1000L
/**
 * The first run is at 0 ms and tries counts from 0, so read runs at 0, 1 and 2 seconds, and the
 * fourth tick at 3 seconds fails the request.
 */
private const val READ_TRIES = 3

/**
 * Runs read now and then each second until the timer is cancelled or the request of emitter has
 * ended; after READ_TRIES reads the request fails with UdpTimeoutException(name), which runSafely
 * hands on as DEVICE_NOT_REACHABLE.
 */
fun UdpConnectionHandler.scheduleRead(name: String, emitter: SingleEmitter<*>, read: () -> Unit): Timer =
	Timer(name, true).apply {
		// The timer task captures it, and only the timer's single thread changes it.
		var tries = 0
		schedule(timerTask {
			runSafely(emitter) {
				// A disposed emitter stops the timer at once with no error; tries++ is reached
				// only while the emitter is live.
				if (emitter.isDisposed || tries++ == READ_TRIES) {
					// this@apply is the Timer; a bare cancel inside timerTask would cancel only
					// the TimerTask.
					this@apply.cancel()
					if (!emitter.isDisposed) throw UdpTimeoutException(name)
				} else {
					read()
				}
			}
		}, 0, READ_PERIOD_MS)
	}
