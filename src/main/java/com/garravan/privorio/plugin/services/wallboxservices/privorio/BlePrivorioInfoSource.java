/*
 * Serves wallbox parameters over a BLE connection. It builds opCode(1) read commands and opCode(2)
 * write commands with CommandBuilder, then hands each one to sendCommand together with a decoder
 * lambda and a consumer lambda. The read methods link their requests with Completable.andThen, so
 * each request is subscribed only after the previous one completes. Their consumers fill one
 * result object, which is emitted after execute(chain). The write method builds commands only for
 * the fields that are set. Private read/apply/add helper pairs decode values and store them, while
 * the echo/ignore pairs pass write responses through and drop them.
 */
package com.garravan.privorio.plugin.services.wallboxservices.privorio;

import com.garravan.privorio.plugin.infrastructure.ble.PrivorioParameter;
import com.garravan.privorio.plugin.model.apibodies.ConfigurationsBody;
import com.garravan.privorio.plugin.model.apibodies.KeyValueBody;
import com.garravan.privorio.plugin.model.options.FilterOptions;
import com.garravan.privorio.plugin.model.options.SessionsOptions;
import com.garravan.privorio.plugin.model.options.PrivorioListOptions;
import com.garravan.privorio.plugin.model.options.PrivorioOptions;
import com.garravan.privorio.plugin.model.privorio.PrivorioInfoP40;

import udp.CommandClient;

import io.reactivex.Completable;
import io.reactivex.Maybe;
import io.reactivex.Single;

import kotlin.Unit;

import devices.BleDevice;

import conversion.CurrentConverter;

import util.RxExtensionsKt;

/**
 * Reads and writes privorio parameters over the given BLE connection. Only getPrivorioInfoP40,
 * getPowerConfiguration and updatePrivorioInfoP40 send requests; getPrivorio and updatePrivorio
 * fail as UNIMPLEMENTED (their plugin calls catch no other exception), the other service operations throw
 * RuntimeException, and updateWallboxes returns null.
 */
public class BlePrivorioInfoSource extends CommandClient implements PrivorioService {

    /**
     * The connection passed to every sendCommand call in this class. It is assigned once in the
     * constructor and shared by all requests.
     */
    BleDevice bleConnection;

    public BlePrivorioInfoSource(BleDevice bleConnection) {
        this.bleConnection = bleConnection;
    }

    @Override
    public Completable startCharging(String privorioId) {
        // The exception is thrown when the method is called, before any Completable exists. The
        // caller therefore gets it directly rather than through an onError signal.
        throw new RuntimeException("Unimplemented");
    }

    /**
     * Reads max current, phase used, serial number, model and device name, in that order, through
     * one andThen chain. If any link errors, andThen never subscribes the links after it, so those
     * later requests are not sent.
     */
    @Override
    public Maybe getPrivorioInfoP40() {
        // All five read callbacks write into this one instance, and it is the same object handed
        // to Maybe.just below.
        PrivorioInfoP40 privorioInfoP40 = new PrivorioInfoP40();

        // All five reads here and both reads in getPowerConfiguration use opCode(1). Only the
        // writes in updatePrivorioInfoP40 use opCode(2). The first byte of each built array is
        // also passed as sendCommand's last argument.
        byte[] currentMaxCommand =
                new CommandBuilder().opCode(1).parameter(PrivorioParameter.MAX_CURRENT.getParameterId()).build();
        byte[] phaseUsedCommand =
                new CommandBuilder().opCode(1).parameter(PrivorioParameter.PHASE_USED.getParameterId()).build();
        byte[] serialNumberCommand =
                new CommandBuilder().opCode(1).parameter(PrivorioParameter.BLE_SERIAL_NUMBER.getParameterId()).build();
        byte[] modelCommand =
                new CommandBuilder().opCode(1).parameter(PrivorioParameter.PRIVORIO_MODEL.getParameterId()).build();
        // The device-name parameter ends up in the info object's alias through applyAlias.
        byte[] deviceNameCommand =
                new CommandBuilder().opCode(1).parameter(PrivorioParameter.BLE_DEVICE_NAME.getParameterId()).build();

        // Each read request fills one field of the info object before it is emitted.
        Completable chain = sendCommand(bleConnection,
                    currentMaxCommand,
                    bytes -> readMaxCurrentInteger(bytes),
                    maxCurrent -> applyMaxCurrent(privorioInfoP40, maxCurrent),
                    currentMaxCommand[0])
                .andThen(sendCommand(bleConnection,
                    phaseUsedCommand,
                    bytes -> readPhaseUsedRaw(bytes),
                    phaseUsed -> applyPhaseUsed(privorioInfoP40, phaseUsed),
                    phaseUsedCommand[0]))
                .andThen(sendCommand(bleConnection,
                    serialNumberCommand,
                    bytes -> readSerialNumber(bytes),
                    serialNumber -> applySerialNumber(privorioInfoP40, serialNumber),
                    serialNumberCommand[0]))
                .andThen(sendCommand(bleConnection,
                    modelCommand,
                    bytes -> readModel(bytes),
                    model -> applyModel(privorioInfoP40, model),
                    modelCommand[0]))
                .andThen(sendCommand(bleConnection,
                    deviceNameCommand,
                    bytes -> readAlias(bytes),
                    alias -> applyAlias(privorioInfoP40, alias),
                    deviceNameCommand[0]));

        // Maybe.just is given the instance created above, so its fields hold whatever the read
        // callbacks have set on it.
        return execute(chain)
                .andThen(Maybe.just(privorioInfoP40));
    }

    @Override
    public Completable setAvailability(String privorioId, boolean status) {
        throw new RuntimeException("Unimplemented");
    }

    /**
     * Reads only max current and phase used. Max current is passed through
     * CurrentConverter.fromPrivorioValue before it is stored as text, while phase used is stored
     * exactly as decoded.
     */
    @Override
    public Maybe getPowerConfiguration(String privorioId) {
        // Here the values are gathered as key/value configs keyed by each parameter's lower name.
        // The privorioId argument is not used.
        ConfigurationsBody configurationsBody = new ConfigurationsBody();

        byte[] currentMaxCommand =
                new CommandBuilder().opCode(1).parameter(PrivorioParameter.MAX_CURRENT.getParameterId()).build();
        byte[] phaseUsedCommand =
                new CommandBuilder().opCode(1).parameter(PrivorioParameter.PHASE_USED.getParameterId()).build();

        // If the max-current request errors, the phase-used request is never subscribed, so
        // addPhaseUsedConfig does not run.
        Completable chain = sendCommand(bleConnection,
                currentMaxCommand,
                bytes -> readMaxCurrent(bytes),
                value -> addMaxCurrentConfig(configurationsBody, value),
                currentMaxCommand[0])
                .andThen(sendCommand(bleConnection,
                    phaseUsedCommand,
                    bytes -> readPhaseUsed(bytes),
                    value -> addPhaseUsedConfig(configurationsBody, value),
                    phaseUsedCommand[0]));

        // addConfig is called for max current before phase used, following the order of the chain.
        return execute(chain)
                .andThen(Maybe.just(configurationsBody));
    }

    /**
     * Writes only max current and phase used. The serial number, model and alias on the info
     * object are not sent.
     */
    @Override
    public Completable updatePrivorioInfoP40(PrivorioInfoP40 privorioInfoP40) {
        int currentMax = CurrentConverter.toPrivorioValue(privorioInfoP40.getMaxCurrent());
        byte[] maxCurrentCommand = null;
        if (privorioInfoP40.getMaxCurrent() != null) {
            // The value sent is the decimal string of CurrentConverter.toPrivorioValue, not the
            // value as it is stored on the info object.
            maxCurrentCommand = new CommandBuilder().opCode(2)
                .parameter(PrivorioParameter.MAX_CURRENT.getParameterId())
                .payload(encodeValue(String.valueOf(currentMax), PrivorioParameter.MAX_CURRENT.getType()))
                .build();
        }
        byte[] phaseUsedCommand = null;
        // Phase used is encoded as given, with no conversion, unlike max current above.
        if (privorioInfoP40.getPhaseUsed() != null) {
            phaseUsedCommand = new CommandBuilder().opCode(2)
                    .parameter(PrivorioParameter.PHASE_USED.getParameterId())
                    .payload(encodeValue(privorioInfoP40.getPhaseUsed(), PrivorioParameter.PHASE_USED.getType()))
                    .build();
        }
        // Only the values that are set are written; the requests are chained in order.
        Completable chain = null;
        // The echo/ignore pair passes the raw write response through and discards it, so the write
        // only signals completion.
        if (maxCurrentCommand != null) {
            chain = sendCommand(bleConnection,
                    maxCurrentCommand,
                    bytes -> echoBytes(bytes),
                    value -> ignoreResponse(value),
                    maxCurrentCommand[0]);
        }
        // Worked cases: with both fields set, the max-current write starts the chain and the
        // else-if branch appends phase used, so max current is written first. With only phase used
        // set, chain is still null here and the phase write becomes the whole chain.
        if (phaseUsedCommand != null && chain == null) {
            chain = sendCommand(bleConnection,
                    phaseUsedCommand,
                    bytes -> echoRawBytes(bytes),
                    value -> ignoreWriteResponse(value),
                    phaseUsedCommand[0]);
        } else if (phaseUsedCommand != null) {
            chain = chain.andThen(sendCommand(bleConnection,
                    phaseUsedCommand,
                    bytes -> echoBytesAsIs(bytes),
                    value -> ignoreWriteResult(value),
                    phaseUsedCommand[0]));
        }
        return execute(chain);
    }

    @Override
    public Completable unlockPrivorio(String privorioId) {
        throw new RuntimeException("Unimplemented");
    }

    @Override
    public Completable updateWallboxes(String serialNumber, PrivorioListOptions privorioListOptions) {
        return null;
    }

    @Override
    public Maybe getPrivorio(String privorioId) {
        return RxExtensionsKt.notImplemented();
    }

    @Override
    public Maybe getSessions(String privorioId, SessionsOptions sessionsOptions) {
        throw new RuntimeException("Unimplemented");
    }

    @Override
    public Maybe updatePrivorio(String privorioId, PrivorioOptions privorioOptions) {
        return RxExtensionsKt.notImplemented();
    }

    @Override
    public Single getPrivorioList(String privorioId, FilterOptions filterOptions) {
        throw new RuntimeException("Unimplemented");
    }

    @Override
    public Maybe getRfidTokens(String privorioId, FilterOptions filterOptions) {
        throw new RuntimeException("Unimplemented");
    }

    @Override
    public Completable stopCharging(String privorioId) {
        throw new RuntimeException("Unimplemented");
    }

    /**
     * Returns the decoded value unconverted. addMaxCurrentConfig then casts it to String and
     * parses it.
     */
    private Object readMaxCurrent(byte[] bytes) {
        return decodeValue(bytes, PrivorioParameter.MAX_CURRENT.getType());
    }

    /**
     * Parses the decoded decimal text and converts it with CurrentConverter.fromPrivorioValue. It
     * stores the result as a decimal string under MAX_CURRENT's lower name and returns
     * Unit.INSTANCE to satisfy the consumer's Unit result. Non-numeric text makes Integer.parseInt
     * throw NumberFormatException inside the consumer.
     */
    private static Unit addMaxCurrentConfig(ConfigurationsBody configurationsBody, Object value) {
        int milliAmps = CurrentConverter.fromPrivorioValue(Integer.parseInt((String) value));
        configurationsBody.addConfig(new KeyValueBody(PrivorioParameter.MAX_CURRENT.getLowerName(), String.valueOf(milliAmps)));
        return Unit.INSTANCE;
    }

    private Object readPhaseUsed(byte[] bytes) {
        return decodeValue(bytes, PrivorioParameter.PHASE_USED.getType());
    }

    /**
     * Stores the decoded phase value unchanged. A value that is not a String fails the cast with
     * ClassCastException.
     */
    private static Unit addPhaseUsedConfig(ConfigurationsBody configurationsBody, Object value) {
        configurationsBody.addConfig(new KeyValueBody(PrivorioParameter.PHASE_USED.getLowerName(), (String) value));
        return Unit.INSTANCE;
    }

    /**
     * Unlike readMaxCurrent, this turns the decoded text into an Integer in the decoder step, so
     * applyMaxCurrent can cast to Integer. Non-numeric text throws NumberFormatException here.
     */
    private Object readMaxCurrentInteger(byte[] bytes) {
        return Integer.valueOf(decodeValue(bytes, PrivorioParameter.MAX_CURRENT.getType()));
    }

    private static Unit applyMaxCurrent(PrivorioInfoP40 privorioInfoP40, Object value) {
        privorioInfoP40.setMaxCurrent(CurrentConverter.fromPrivorioValue((Integer) value));
        return Unit.INSTANCE;
    }

    private Object readPhaseUsedRaw(byte[] bytes) {
        return decodeValue(bytes, PrivorioParameter.PHASE_USED.getType());
    }

    /**
     * This and the other string apply helpers cast the decoded value to String, so a decoded value
     * of any other type fails with ClassCastException in the consumer.
     */
    private static Unit applyPhaseUsed(PrivorioInfoP40 privorioInfoP40, Object value) {
        privorioInfoP40.setPhaseUsed((String) value);
        return Unit.INSTANCE;
    }

    private Object readSerialNumber(byte[] bytes) {
        return decodeValue(bytes, PrivorioParameter.BLE_SERIAL_NUMBER.getType());
    }

    private static Unit applySerialNumber(PrivorioInfoP40 privorioInfoP40, Object value) {
        privorioInfoP40.setSerialNumber((String) value);
        return Unit.INSTANCE;
    }

    private Object readModel(byte[] bytes) {
        return decodeValue(bytes, PrivorioParameter.PRIVORIO_MODEL.getType());
    }

    private static Unit applyModel(PrivorioInfoP40 privorioInfoP40, Object value) {
        privorioInfoP40.setModel((String) value);
        return Unit.INSTANCE;
    }

    private Object readAlias(byte[] bytes) {
        return decodeValue(bytes, PrivorioParameter.BLE_DEVICE_NAME.getType());
    }

    private static Unit applyAlias(PrivorioInfoP40 privorioInfoP40, Object value) {
        privorioInfoP40.setAlias((String) value);
        return Unit.INSTANCE;
    }

    /**
     * Returns the write response as it is. ignoreResponse then drops it by returning
     * Unit.INSTANCE.
     */
    private static Object echoBytes(byte[] bytes) {
        return bytes;
    }

    private static Unit ignoreResponse(Object value) {
        return Unit.INSTANCE;
    }

    /**
     * Same pass-through as echoBytes, used when the phase-used write is the only link in the
     * chain.
     */
    private static Object echoRawBytes(byte[] bytes) {
        return bytes;
    }

    private static Unit ignoreWriteResponse(Object value) {
        return Unit.INSTANCE;
    }

    /**
     * Pass-through used when the phase-used write is appended after the max-current write.
     */
    private static Object echoBytesAsIs(byte[] bytes) {
        return bytes;
    }

    private static Unit ignoreWriteResult(Object value) {
        return Unit.INSTANCE;
    }

}
