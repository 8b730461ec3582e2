/*
 * Implements SystemService for one privorio device addressed by the ip and port given at
 * construction. For time sync, each time the completable block runs it opens a new UDP handler,
 * registers a listener for the reply, and then sends the command. The returned Completable
 * finishes when a matching reply line arrives.
 */
package com.garravan.privorio.plugin.services.wallboxservices.system

import com.garravan.privorio.plugin.model.options.InstallerSettingType
import io.reactivex.Completable
import io.reactivex.Maybe
import util.completableFrom
import util.emptyCompletable
import util.emptySingle
import util.matchLines
import udp.UdpConnectionHandler

/**
 * Only synchronizeTime talks to the privorio over UDP; every other member returns emptySingle or
 * emptyCompletable.
 */
class PrivorioSystemClient(private val ip: String, private val port: Int) : SystemService {
    override fun getLockedSettings(serialNumber: String): Maybe<String> {
        return emptySingle()
    }

    override fun getInstallerModeState(serialNumber: String): Maybe<String> {
        return emptySingle()
    }

    override fun reboot(serialNumber: String?): Completable {
        return emptyCompletable()
    }

    override fun setCommissioningEnabled(enabled: Boolean?): Completable {
        return emptyCompletable()
    }

    override fun factoryReset(serialNumber: String?): Completable {
        return emptyCompletable()
    }

    override fun deactivateInstallerMode(): Completable {
        return emptyCompletable()
    }

    override fun lockSettings(settingKeys: Array<out String>): Completable {
        return emptyCompletable()
    }

    /**
     * Both settingType and serialNumber are ignored, so every setting type gets the same empty
     * result.
     */
    override fun getInstallerSetting(
        settingType: InstallerSettingType,
        serialNumber: String
    ): Maybe<String> {
        return emptySingle()
    }

    override fun synchronizeTime(serialNumber: String?, timeStamp: Long): Completable {
        // The emitter is finished only from the reply listener below; sending the command does not
        // finish it.
        return completableFrom { emitter ->
            UdpConnectionHandler.create(ip, port)
                ?.runSafely {
                    // Completes as soon as the privorio answers with a TCH reply line
                    observable.matchLines("^TCH-.+:") {
                        emitter.onComplete()
                    }

                    // timeStamp is written in decimal exactly as given, with no unit conversion.
                    // For example, 12345 produces "setdatetime 12345".
                    send("setdatetime $timeStamp")
                }
        }
    }
}
