/*
 * Implements the privorio service for one device at a fixed ip and port over UDP, opening a new
 * UdpConnectionHandler for each call. Each command call subscribes to the handler's incoming lines
 * before sending a text command, and it completes its emitter when a line starting with "TCH-" and
 * containing a colon arrives. getPrivorio combines three numbered reports. getSessions requests
 * session reports on a schedule until every slot is filled, then filters them, and getRfidTokens
 * is built on getSessions. Calls that need a privorio registry return emptySingle or
 * emptyCompletable, and getPrivorioList fails with an error.
 */
package com.garravan.privorio.plugin.services.wallboxservices.privorio

import android.annotation.SuppressLint
import com.garravan.privorio.plugin.model.apibodies.RfidTokenBody
import com.garravan.privorio.plugin.model.options.FilterOptions
import com.garravan.privorio.plugin.model.options.SessionsOptions
import com.garravan.privorio.plugin.model.options.PrivorioListOptions
import com.garravan.privorio.plugin.model.options.PrivorioOptions
import com.garravan.privorio.plugin.model.responses.RfidTokenListResponse
import com.garravan.privorio.plugin.model.responses.RfidTokenResponse
import com.garravan.privorio.plugin.model.responses.SessionListResponse
import com.garravan.privorio.plugin.model.responses.PrivorioResponse
import com.garravan.privorio.plugin.model.responses.udp.UDPSessionResponse
import com.garravan.privorio.plugin.model.privorio.PrivorioInfoP40
import io.reactivex.Completable
import io.reactivex.Maybe
import io.reactivex.Single
import util.completableFrom
import util.emptyCompletable
import util.emptySingle
import util.matchLines
import util.parseReport
import util.scheduleRead
import util.single
import java.io.IOException
import java.util.Timer
import kotlin.math.min
import parsing.OptionsParser.parseUdpReport1
import parsing.OptionsParser.parseUdpReport2
import parsing.OptionsParser.parseUdpReport3
import parsing.OptionsParser.parseUdpSessionResponse
import timber.log.Timber
import udp.UdpConnectionHandler

/**
 * Talks to a single privorio at ip:port over UDP. Calls that need a privorio registry either fail or
 * return empty results.
 */
class UdpPrivorioClient(
  private val ip: String,
  private val port: Int,
) : PrivorioService {
  /**
   * Log tag, used only when getSessions fails inside getRfidTokens.
   */
  private val tag = UdpPrivorioClient::class.java.name

  /**
   * Upper bound on session slots requested: a limit of 50 gives 30, a limit of 5 gives 5, and no
   * limit gives 30.
   */
  private val maxSessions = 30

  override fun getPowerConfiguration(privorioId: String?): Maybe<Any> = emptySingle()

  override fun updatePrivorio(privorioId: String?, options: PrivorioOptions?): Maybe<Any> = emptySingle()

  override fun updatePrivorioInfoP40(configurationsBody: PrivorioInfoP40): Completable = emptyCompletable()

  override fun getPrivorioInfoP40(): Maybe<Any> = emptySingle()

  override fun setAvailability(privorioId: String?, available: Boolean): Completable = emptyCompletable()

  override fun updateWallboxes(organizationId: String?, options: PrivorioListOptions?): Completable = emptyCompletable()

  /**
   * Unlike the other registry calls, this one fails at once with a RuntimeException rather than
   * returning an empty source.
   */
  override fun getPrivorioList(organizationId: String?, options: FilterOptions?): Single<Any> = Single.error(RuntimeException("Not accessible with UDP"))

  override fun getPrivorio(privorioId: String?): Maybe<PrivorioResponse> = single { emitter ->
    UdpConnectionHandler.create(ip, port)?.also { handler ->
      handler.runSafely(emitter) {
        // zip runs its combiner only once all three report parsers have emitted, so the emitter
        // receives a response only when reports 1, 2 and 3 have all been parsed.
        Maybe.zip(
          handler.parseReport(1, ::parseUdpReport1, emitter),
          handler.parseReport(2, ::parseUdpReport2, emitter),
          handler.parseReport(3, ::parseUdpReport3, emitter)
        ) { r1, r2, r3 -> emitter.onSuccess(PrivorioResponse(r1, r2, r3)) }.subscribe()
      }
    }
  }

  override fun startCharging(privorioId: String?): Completable = completableFrom { emitter ->
    UdpConnectionHandler.create(ip, port)?.also { handler ->
      handler.runSafely {
        // Report 2 is read first so that the start command can reuse its currentSetByUser value.
        // The reply listener is registered before sending, so a reply that arrives right after the
        // send is still seen.
        handler.parseReport(2, ::parseUdpReport2).subscribe { report2 ->
          handler.observable.matchLines("^TCH-.+:") {
            Timber.tag("UDP-Response").d("Start response: $it")
            emitter.onComplete()
          }

          try {
            // Sends the user-set current followed by 1. A send failure surfaces as an error on the
            // Completable.
            handler.send("currtime ${report2.currentSetByUser} 1")
          } catch (e: IOException) {
            emitter.onError(e)
          }
        }
      }
    }
  }

  override fun stopCharging(privorioId: String?): Completable = completableFrom { emitter ->
    UdpConnectionHandler.create(ip, port)?.also { handler ->
      handler.runSafely {
        handler.observable.matchLines("^TCH-.+:") {
          Timber.tag("UDP-Response").d("Stop response: $it")
          emitter.onComplete()
        }
        try {
          // Same command as startCharging, but with 0 in place of the user-set current.
          handler.send("currtime 0 1")
        } catch (e: IOException) {
          emitter.onError(e)
        }
      }
    }
  }

  override fun unlockPrivorio(privorioId: String?): Completable = completableFrom { emitter ->
    UdpConnectionHandler.create(ip, port)?.also { handler ->
      handler.runSafely {
        handler.observable.matchLines("^TCH-.+:") {
          Timber.tag("UDP-Response").d("Unlock response: $it")
          emitter.onComplete()
        }
        try {
          // The unlock command carries no arguments, and completion again waits for a "TCH-" reply
          // line.
          handler.send("unlock")
        } catch (e: IOException) {
          emitter.onError(e)
        }
      }
    }
  }

  /**
   * Emulate API Sessions request with UDP reports
   */
  @Suppress("GrazieInspection")
  @SuppressLint("CheckResult")
  override fun getSessions(privorioId: String?, options: SessionsOptions?): Maybe<SessionListResponse> = single { emitter ->
    UdpConnectionHandler.create(ip, port)?.also { handler ->
      handler.runSafely(emitter) {

        // Request all device reports in parallel and wait for them

        val sessionCount = min(maxSessions, options?.limit ?: maxSessions)

        // One slot per session. A report with ID 100 or 101 that has a nonzero sessionID goes to
        // slot 0, and any other ID N goes to slot N-101.
        val reports = Array<UDPSessionResponse?>(sessionCount) { null }
        var timer: Timer? = null
        // The stream keeps being read until every slot holds a report that is not invalid. The
        // predicate is checked before each new message is handled.
        handler.observable.takeWhile { !reports.all { it != null && !it.isInvalid } }
          .subscribe { message ->
            // Only session reports (IDs 100-139) are handled
            if (Regex("\"ID\": \"1[0-3][0-9]\"").containsMatchIn(message!!)) {
              val report = parseUdpSessionResponse(message)
              when (report.responseID) {
                100, 101 -> {
                  // A sessionID of 0 in report 100 or 101 leaves slot 0 empty. With only one slot,
                  // the timer is replaced by one that asks for report 101 alone.
                  if (report.sessionID != 0L) {
                    reports[0] = report
                  } else if (sessionCount == 1) {
                    timer = handler.scheduleRead("readSessions", emitter) {
                      try {
                        handler.send("report 1%02d".format(1))
                      } catch (e: IOException) {
                        emitter.onError(e)
                      }
                    }
                  }
                }

                else -> {
                  // For example, ID 105 gives index 5, which is stored in slot 4. IDs beyond the
                  // requested count fall outside the indices and are dropped.
                  val index = report.responseID - 100
                  if (index - 1 in reports.indices) {
                    reports[index - 1] = report
                  }
                }
              }
            }

            // Only nulls are checked here, so a response is built as soon as every slot holds a
            // report, even an invalid one.
            if (reports.any { it == null }) {
              return@subscribe
            }

            // Now we have all reports!

            timer?.cancel()
            val response = SessionListResponse(reports)

            // Filter sessions

            val iterator = response.sessions.iterator()
            // Sessions are removed in place through the iterator at the first filter whose
            // comparator rejects them. An empty or null filter list skips this step.
            options?.filters?.takeIf { it.isNotEmpty() }?.also { filters ->

              while (iterator.hasNext()) {
                val entry = iterator.next()
                for (filter in filters) {
                  if (!filter.comparator.apply(entry, filter.value, filter.field.toString())) {
                    iterator.remove()
                    break
                  }
                }
              }

              return@subscribe emitter.onSuccess(response)
            }

            // No filters: return all sessions

            return@subscribe emitter.onSuccess(SessionListResponse(reports))
          }
        // When the read runs with nothing received yet, it first asks for report 100. It then asks
        // for each empty slot's report, for example "report 101" for slot 0 and "report 105" for
        // slot 4.
        timer = handler.scheduleRead("readSessions", emitter) {
          if (reports.all { it == null }) {
            try {
              handler.send("report 1%02d".format(0))
            } catch (e: IOException) {
              emitter.onError(e)
            }
          }
          reports.forEachIndexed { index, report ->
            if (report == null) {
              try {
                handler.send("report 1%02d".format(index + 1))
              } catch (e: IOException) {
                emitter.onError(e)
              }
            }
          }
        }
      }
    }
  }

  /**
   * getSessions is called without options, so it gathers up to 30 sessions, with no limit or
   * filters applied.
   */
  @SuppressLint("CheckResult")
  override fun getRfidTokens(privorioId: String?, filters: FilterOptions?): Maybe<RfidTokenListResponse> = single { emitter ->
    getSessions(privorioId = privorioId, options = null).subscribe(
      { response ->
        val sessionTokens = mutableListOf<RfidTokenResponse>()
        for (session in response.sessions) {
          // Only sessions that carry a token ID produce a token entry, so sessions without one are
          // skipped.
          if (session.tokenId != null) {
            val body = RfidTokenBody(session.tokenId)
            sessionTokens.add(RfidTokenResponse(body))
          }
        }

        val listResponse = RfidTokenListResponse()
        listResponse.tokens = sessionTokens.toList()

        emitter.onSuccess(listResponse)
      },
      { error ->
        Timber.tag(tag).d("Error readRfidTokens: ${error.message}")
        // Errors from getSessions, including failed sends, are logged and then passed through
        // unchanged.
        emitter.onError(error)
      }
    )
  }
}
