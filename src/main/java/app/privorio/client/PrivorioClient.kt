package app.privorio.client

import com.garravan.privorio.plugin.model.apibodies.ConfigurationsBody
import com.garravan.privorio.plugin.model.apibodies.ExternalMeterConnectionTestBody
import com.garravan.privorio.plugin.model.apibodies.NetworkModuleBody
import com.garravan.privorio.plugin.model.options.ConfigurationType
import com.garravan.privorio.plugin.model.responses.NetworkInterfaceListResponse
import com.garravan.privorio.plugin.model.responses.NetworkInterfaceResponse
import com.garravan.privorio.plugin.model.privorio.InterfaceType
import errors.BleError
import parsing.OptionsParser
import io.reactivex.CompletableEmitter
import io.reactivex.Maybe
import io.reactivex.MaybeEmitter
import udp.UdpConnectionHandler
import util.completableFrom
import util.completableNotSupported
import util.matchLines
import util.notImplemented
import util.parseReport
import util.singleFrom

/** Client for communicating with the privorio via UDP */
class PrivorioClient(private val ip: String, private val port: Int) : PrivorioApi {

    override fun getConfigurations(id: String, configType: String, key: String?) = singleFrom<ConfigurationsBody> {
        when (configType) {
            ConfigurationType.LMGMT.configPath -> fetchLmgmt(it)
            ConfigurationType.SYSTEM.configPath -> fetchSystem(it)
            else -> it.onComplete()
        }
    }

    override fun getNetworkModule(id: String, modemType: String) = singleFrom<NetworkModuleBody> { emitter ->
        UdpConnectionHandler.getOrCreate(ip, port)?.runSafely {
            // The matcher is attached before parseReport runs, so the report 1 line arriving in
            // answer can be caught.
            val lines = observable
            // check if module is there
            lines.matchLines("\"ID\": \"1\"") {
                val report1 = OptionsParser.parseUdpReport1(it)
                // hasModule is true only when comModuleStatus equals exactly 1.
                emitter.onSuccess(NetworkModuleBody().apply { hasModule = report1.comModuleStatus == 1 })
            }
            parseReport(1, OptionsParser::parseUdpReport1, emitter)
        }
    }

    override fun getPvStatus(id: String) = notImplemented<Any>()

    override fun getExternalMeterProviders(id: String) = notImplemented<Any>()

    // The power configuration comes with no type: over UDP that is the load management's current.
    // Any other type can't be written over UDP.
    override fun writeConfigurations(id: String, configType: String?, payload: ConfigurationsBody) = completableFrom {
        if ((configType ?: ConfigurationType.LMGMT.configPath) == ConfigurationType.LMGMT.configPath) {
            sendConfigs(it, payload)
        } else {
            it.onError(BleError(BleError.ErrorCode.UNIMPLEMENTED))
        }
    }

    /**
     * The constructor's ip is reported as the single LAN interface, with the third field left
     * null.
     */
    override fun getNetworkInterfaces(id: String) = singleFrom<NetworkInterfaceListResponse> {
        // only one single interface, a lan one
        it.onSuccess(NetworkInterfaceListResponse(listOf(NetworkInterfaceResponse(InterfaceType.LAN, ip, null))))
    }

    override fun testExternalMeter(id: String, payload: ExternalMeterConnectionTestBody) = completableNotSupported()

    override fun stopChargingSessionBoost(id: String) = completableNotSupported()

    private fun fetchLmgmt(emitter: MaybeEmitter<ConfigurationsBody>) {
        UdpConnectionHandler.getOrCreate(ip, port)?.runSafely {
            val report2 = parseReport(2, OptionsParser::parseUdpReport2, emitter)
            val report3 = parseReport(3, OptionsParser::parseUdpReport3, emitter)
            // Maybe.zip emits only when both report 2 and report 3 yield a value; if either
            // completes empty or fails, onSuccess is never called from here.
            Maybe.zip(report2, report3) { report2Response, report3Response ->
                emitter.onSuccess(ConfigurationsBody(report2Response, report3Response))
            }.subscribe()
        }
    }

    private fun fetchSystem(emitter: MaybeEmitter<ConfigurationsBody>) {
        UdpConnectionHandler.getOrCreate(ip, port)?.runSafely {
            val lines = observable
            // The firmware string is taken from the reply to the "i" command sent below: the text
            // between "Firmware":" and the next quote.
            lines.matchLines("^\"Firmware\":") { firmwareLine ->
                val firmware = firmwareLine.substringAfter("Firmware\":\"").substringBefore("\"")
                emitter.onSuccess(ConfigurationsBody("package", firmware))
            }
            send("i")
        }
    }

    override fun startChargingSessionBoost(id: String, value: Int?) = completableNotSupported()

    private fun sendConfigs(emitter: CompletableEmitter, payload: ConfigurationsBody?) {
        UdpConnectionHandler.getOrCreate(ip, port)?.runSafely {
            // A reply line matching "TCH-…:" completes the write.
            observable.matchLines("^TCH-.+:") {
                emitter.onComplete()
            }
            // Only the first "max_available_current" entry is sent, as "curr <value>". A null
            // payload or a missing key sends nothing and fails the write as UNIMPLEMENTED.
            payload?.configs?.firstOrNull { it.key == "max_available_current" }?.let { current ->
                send("curr ${current.value}")
            } ?: emitter.onError(BleError(BleError.ErrorCode.UNIMPLEMENTED))
        }
    }

    override fun getOcppStatus(id: String) = notImplemented<Any>()
}
