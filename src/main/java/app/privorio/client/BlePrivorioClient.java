/*
 * Implements the Privorio API by sending read and write commands to one BLE device, each built
 * with CommandBuilder and sent through the inherited sendCommand. Commands for several parameters
 * are linked with andThen, so they go out one at a time in list order. The parser and consumer of
 * each reply fill a result object shared by the whole chain, and that object is emitted only after
 * the chain completes. Writes of more than two values are wrapped between batch start and end
 * markers.
 */
package app.privorio.client;

import devices.BleDevice;
import errors.BleError;
import conversion.CurrentConverter;

import com.garravan.privorio.plugin.infrastructure.ble.PrivorioParameter;
import com.garravan.privorio.plugin.model.apibodies.ConfigurationsBody;
import com.garravan.privorio.plugin.model.apibodies.ExternalMeterConnectionTestBody;
import com.garravan.privorio.plugin.model.apibodies.KeyValueBody;
import com.garravan.privorio.plugin.model.options.ConfigurationType;
import com.garravan.privorio.plugin.model.responses.NetworkInterfaceListResponse;
import com.garravan.privorio.plugin.model.responses.NetworkInterfaceResponse;
import com.garravan.privorio.plugin.model.privorio.InterfaceType;

import udp.CommandClient;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import io.reactivex.Completable;
import io.reactivex.Maybe;

import kotlin.Unit;

/**
 * Privorio API over a BLE connection. The OCPP status, PV, meter, network module and charging
 * session boost calls always throw.
 */
public class BlePrivorioClient extends CommandClient implements PrivorioApi {

    /**
     * The one BLE device that every command of this client is sent to; it is fixed at
     * construction.
     */
    private final BleDevice connection;

    public BlePrivorioClient(BleDevice connection) {
        this.connection = connection;
    }

    @Override
    public Completable writeConfigurations(String deviceId, String configuration, ConfigurationsBody body) {
        List<KeyValueBody> configs = body.getConfigs();
        // More than two values take the batch path. For example, three values send start, three
        // writes and end, five commands in all, while one or two values send only their writes.
        Completable completable = configs.size() > 2
                ? buildBatchWrite(configs)
                : buildWriteChain(configs);
        return execute(completable);
    }

    @Override
    public Maybe getPvStatus(String deviceId) {
        throw new RuntimeException("Unimplemented");
    }

    @Override
    public Maybe getExternalMeterProviders(String deviceId) {
        throw new RuntimeException("Unimplemented");
    }

    @Override
    public Completable testExternalMeter(String deviceId, ExternalMeterConnectionTestBody requestBody) {
        throw new RuntimeException("Unimplemented");
    }

    @Override
    public Maybe getNetworkInterfaces(String deviceId) {
        // Filled by the consumers of each interface read as the chain runs; the access point step
        // also searches it for the wifi entry.
        ArrayList<NetworkInterfaceResponse> interfaceResponses = new ArrayList<>();
        Completable completable = null;
        // values() gives declaration order, which sets the command order; the wifi entry must
        // already be in the list when ACCESS_POINT is read.
        for (InterfaceType type : InterfaceType.values()) {
            // The mobile interface is not read.
            if (type == InterfaceType.MOBILE) {
                continue;
            }

            if (completable == null) {
                completable = buildInterfaceRead(type, interfaceResponses);
            } else {
                completable = completable.andThen(buildInterfaceRead(type, interfaceResponses));
            }
        }

        // Maybe.just evaluates its argument now, before any read runs, handing the still-empty
        // interfaceResponses list to the response; the response is emitted only after the whole
        // read chain completes.
        return execute(completable)
                .andThen(Maybe.just(new NetworkInterfaceListResponse(interfaceResponses)));
    }

    @Override
    public Completable startChargingSessionBoost(String deviceId, Integer ampereLimit) {
        throw new RuntimeException("Unimplemented");
    }

    @Override
    public Maybe getConfigurations(String deviceId, String configurationType, String name) {
        ConfigurationsBody body = new ConfigurationsBody();

        // A named key overrides the category: configurationType is then not looked at, and only
        // that one parameter is read.
        if (name != null) {
            Completable completable = buildSingleRead(PrivorioParameter.fromName(name), body);
            return execute(completable).andThen(Maybe.just(body));
        }

        // Upper-casing with Locale.ROOT lets lower-case input match the constant names whatever
        // the device locale is. A name with no matching constant makes valueOf throw
        // IllegalArgumentException, and a null category throws NullPointerException.
        ConfigurationType type = ConfigurationType.valueOf(configurationType.toUpperCase(Locale.ROOT));
        List<PrivorioParameter> configurationTypeParams = PrivorioParameter.getByConfigType(type);
        // A known category with no parameters fails through the Maybe with BLE_UNSUPPORTED instead
        // of sending nothing.
        if (configurationTypeParams.isEmpty()) {
            return Maybe.error(new BleError(BleError.ErrorCode.BLE_UNSUPPORTED));
        }

        Completable completable = null;
        // Each read appends to the same body, so the configs appear in the order of
        // configurationTypeParams.
        for (PrivorioParameter parameter : configurationTypeParams) {
            if (completable == null) {
                completable = buildSingleRead(parameter, body);
            } else {
                completable = completable.andThen(buildSingleRead(parameter, body));
            }
        }

        return execute(completable)
                .andThen(Maybe.just(body));
    }

    @Override
    public Completable stopChargingSessionBoost(String deviceId) {
        throw new RuntimeException("Unimplemented");
    }

    @Override
    public Maybe getNetworkModule(String deviceId, String modemType) {
        // Currently unsupported.
        throw new RuntimeException("Unimplemented");
    }

    @Override
    public Maybe getOcppStatus(String deviceId) {
        // Currently unsupported.
        throw new RuntimeException("Unimplemented");
    }

    /**
     * Sends one read command for the parameter. The reply is decoded into a key-value pair and
     * added to the caller's body, so several reads that share a body accumulate into it.
     */
    private Completable buildSingleRead(PrivorioParameter parameter, ConfigurationsBody body) {
        byte[] data = new CommandClient.CommandBuilder()
                .opCode(1) // read
                .parameter(parameter.getParameterId())
                .build();

        return sendCommand(
                connection,
                data,
                reply -> toKeyValueBody(parameter, reply),
                keyValue -> {
                    body.addConfig((KeyValueBody) keyValue);
                    return Unit.INSTANCE;
                },
                data[0]
        );
    }

    /**
     * Reads the interface's IP and then its MAC into one response object. After the MAC reply, a
     * response of any other type is appended to the list. An access point response is never added;
     * its IP only fills the wifi entry's IP when that one is still null.
     */
    private Completable buildInterfaceRead(InterfaceType type, List<NetworkInterfaceResponse> interfaceResponses) {
        NetworkInterfaceResponse response = new NetworkInterfaceResponse(type, null, null);

        byte[] ipData = new CommandClient.CommandBuilder()
                .opCode(1) // read
                .parameter(type.getIpParameter().getParameterId())
                .build();

        byte[] macData = new CommandClient.CommandBuilder()
                .opCode(1) // read
                .parameter(type.getMacParameter().getParameterId())
                .build();

        // The MAC read is chained after the IP read, so when the MAC consumer runs, the response
        // already holds any IP that readIpAddress stored.
        return sendCommand(
                connection,
                ipData,
                reply -> readIpAddress(type, response, reply),
                ip -> Unit.INSTANCE,
                ipData[0]
        ).andThen(
                sendCommand(
                        connection,
                        macData,
                        reply -> readMacAddress(type, response, reply),
                        mac -> {
                            if (type.equals(InterfaceType.ACCESS_POINT)) {
                                // findFirst().get() throws NoSuchElementException when no wifi
                                // entry has been added yet, so WIFI must be processed before
                                // ACCESS_POINT.
                                NetworkInterfaceResponse wifiResponse = interfaceResponses.stream().filter(BlePrivorioClient::isWifi).findFirst().get();
                                if (wifiResponse.getIp() == null && response.getIp() != null) {
                                    // The wifi entry takes the access point IP when it has none of its own.
                                    wifiResponse.setIp(response.getIp());
                                }
                            } else {
                                interfaceResponses.add(response);
                            }
                            return Unit.INSTANCE;
                        },
                        macData[0]
                )
        );
    }

    private static boolean isWifi(NetworkInterfaceResponse response) {
        // Compares the stored type with the wifi type's name string, not with the enum constant.
        return response.getType().equals(InterfaceType.WIFI.getName());
    }

    private Object readIpAddress(InterfaceType type, NetworkInterfaceResponse response, byte[] result) {
        String value = decodeValue(result, type.getIpParameter().getType());
        // An empty decoded IP leaves the field null, which is what lets the access point step fill
        // in the wifi IP; the empty string is still returned as the parsed result.
        if (!value.isEmpty()) {
            response.setIp(value);
        }
        return value;
    }

    private Object readMacAddress(InterfaceType type, NetworkInterfaceResponse response, byte[] result) {
        String value = decodeValue(result, type.getMacParameter().getType());
        // Unlike the IP, the MAC is stored even when it is empty.
        response.setMac(value);
        return value;
    }

    /**
     * Builds one write command per entry and links them with andThen, so each write waits for the
     * previous one to complete, in list order. Values are converted while the chain is built. A
     * non-integer value for a parameter that needs conversion therefore throws
     * NumberFormatException out of writeConfigurations before any command is sent.
     */
    private Completable buildWriteChain(List<KeyValueBody> configs) {
        Completable completable = null;
        for (KeyValueBody keyValueBody : configs) {
            PrivorioParameter parameter = PrivorioParameter.fromName(keyValueBody.getKey());

            String value = keyValueBody.getValue();
            // Convertible parameters arrive as plain integer strings, which CurrentConverter turns
            // into the device value before encoding.
            if (parameter.getNeedsConversion()) {
                value = String.valueOf(CurrentConverter.toPrivorioValue(Integer.parseInt(keyValueBody.getValue())));
            }
            byte[] data = new CommandClient.CommandBuilder()
                    .opCode(2) // write
                    .parameter(parameter.getParameterId())
                    .payload(encodeValue(value, parameter.getType()))
                    .build();

            if (completable == null) {
                // The pass-through helpers hand the raw reply on and then drop it, so write
                // replies are not examined here.
                completable = sendCommand(
                        connection,
                        data,
                        r -> passThroughFirst(r),
                        r -> discardFirstResult(r),
                        data[0]
                );
            } else {
                completable = completable.andThen(
                        sendCommand(
                                connection,
                                data,
                                r -> passThroughNext(r),
                                r -> discardNextResult(r),
                                data[0]
                        )
                );
            }
        }
        return completable;
    }

    /**
     * Wraps the write chain between two BATCH writes, the first with payload "start" and the last
     * with "end", all run in sequence.
     */
    private Completable buildBatchWrite(List<KeyValueBody> configs) {
        byte[] startData = new CommandClient.CommandBuilder()
                .opCode(2) // write
                .parameter(PrivorioParameter.BATCH.getParameterId())
                .payload(encodeValue("start", PrivorioParameter.BATCH.getType()))
                .build();

        byte[] endData = new CommandClient.CommandBuilder()
                .opCode(2) // write
                .parameter(PrivorioParameter.BATCH.getParameterId())
                .payload(encodeValue("end", PrivorioParameter.BATCH.getType()))
                .build();

        Completable batch = sendCommand(
                connection,
                startData,
                r -> passThroughStart(r),
                r -> discardStartResult(r),
                startData[0]
        );

        batch = batch.andThen(
                buildWriteChain(configs)
        );

        // Only the end marker goes through sendCommandWithTimeout, with 60 as its timeout
        // argument; the start marker and each write use plain sendCommand.
        batch = batch.andThen(
                sendCommandWithTimeout(
                        connection,
                        endData,
                        r -> passThroughEnd(r),
                        r -> discardEndResult(r),
                        endData[0],
                        60
                )
        );

        return batch;
    }

    private KeyValueBody toKeyValueBody(PrivorioParameter parameter, byte[] response) {
        String value;
        // Mirror of the write path: device values are converted back with fromPrivorioValue, and
        // keys use the parameter's lower-case name.
        if (parameter.getNeedsConversion()) {
            // For a convertible parameter, the decoded string must be an integer; otherwise
            // Integer.parseInt throws NumberFormatException while the reply is parsed.
            value = String.valueOf(CurrentConverter.fromPrivorioValue(Integer.parseInt(decodeValue(response, parameter.getType()))));
        } else {
            value = decodeValue(response, parameter.getType());
        }

        return new KeyValueBody(parameter.getLowerName(), value);
    }

    /**
     * All four pairs below behave the same way. The passThrough method returns the raw reply
     * unchanged as the parsed result, and the discard method ignores it, giving write commands a
     * parser and consumer that do nothing with the reply.
     */
    private static Object passThroughFirst(byte[] r) {
        return r;
    }

    private static Unit discardFirstResult(Object r) {
        return Unit.INSTANCE;
    }

    private static Object passThroughNext(byte[] r) {
        return r;
    }

    private static Unit discardNextResult(Object r) {
        return Unit.INSTANCE;
    }

    private static Object passThroughStart(byte[] r) {
        return r;
    }

    private static Unit discardStartResult(Object r) {
        return Unit.INSTANCE;
    }

    private static Object passThroughEnd(byte[] r) {
        return r;
    }

    private static Unit discardEndResult(Object r) {
        return Unit.INSTANCE;
    }
}
