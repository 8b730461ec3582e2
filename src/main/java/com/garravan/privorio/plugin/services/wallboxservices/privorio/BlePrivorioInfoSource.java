package com.garravan.privorio.plugin.services.wallboxservices.privorio;

import com.garravan.privorio.plugin.infrastructure.ble.PrivorioParameter;
import com.garravan.privorio.plugin.model.apibodies.ConfigurationsBody;
import com.garravan.privorio.plugin.model.apibodies.KeyValueBody;
import com.garravan.privorio.plugin.model.options.FilterOptions;
import com.garravan.privorio.plugin.model.options.SessionsOptions;
import com.garravan.privorio.plugin.model.options.PrivorioListOptions;
import com.garravan.privorio.plugin.model.options.PrivorioOptions;
import com.garravan.privorio.plugin.model.privorio.PrivorioInfoP40;

import udp.UdpBleRequestBase;

import jb.n_2;
import jb.z_2;

import mc.w_2;

import connection.BleConnection;

import conversion.CurrentConverter;

/**
 * Reads and writes privorio parameters over the given BLE connection. Only getStatusHistory,
 * getPrivorioInfo and registerPrivorio send requests; the other service operations throw
 * RuntimeException, and updateWallboxes returns null.
 */
public class BlePrivorioInfoSource extends UdpBleRequestBase implements PrivorioService {

    BleConnection bleConnection;

    public BlePrivorioInfoSource(BleConnection bleConnection) {
        this.bleConnection = bleConnection;
    }

    @Override
    public jb.b_2 startCharging(String privorioId) {
        throw new RuntimeException("Unimplemented");
    }

    @Override
    public n_2 getStatusHistory() {
        // All five read callbacks write into this one instance, and it is the same object handed
        // to n_2.j below.
        PrivorioInfoP40 privorioInfoP40 = new PrivorioInfoP40();

        // Command 1 requests carry only a parameter id. The first byte of each built request is
        // also passed as the last argument of its own request call.
        byte[] currentMaxCommand =
                new RequestBuilder().command(1).parameter(PrivorioParameter.MAX_CURRENT.getParameterId()).build();
        byte[] phaseUsedCommand =
                new RequestBuilder().command(1).parameter(PrivorioParameter.PHASE_USED.getParameterId()).build();
        byte[] serialNumberCommand =
                new RequestBuilder().command(1).parameter(PrivorioParameter.BLE_SERIAL_NUMBER.getParameterId()).build();
        byte[] modelCommand =
                new RequestBuilder().command(1).parameter(PrivorioParameter.PRIVORIO_MODEL.getParameterId()).build();
        byte[] deviceNameCommand =
                new RequestBuilder().command(1).parameter(PrivorioParameter.BLE_DEVICE_NAME.getParameterId()).build();

        // Each read request fills one field of the info object before it is emitted.
        jb.b_2 chain = request(bleConnection,
                    currentMaxCommand,
                    bytes -> readMaxCurrentInteger(bytes),
                    maxCurrent -> applyMaxCurrent(privorioInfoP40, maxCurrent),
                    currentMaxCommand[0])
                .c(request(bleConnection,
                    phaseUsedCommand,
                    bytes -> readPhaseUsedRaw(bytes),
                    phaseUsed -> applyPhaseUsed(privorioInfoP40, phaseUsed),
                    phaseUsedCommand[0]))
                .c(request(bleConnection,
                    serialNumberCommand,
                    bytes -> readSerialNumber(bytes),
                    serialNumber -> applySerialNumber(privorioInfoP40, serialNumber),
                    serialNumberCommand[0]))
                .c(request(bleConnection,
                    modelCommand,
                    bytes -> readModel(bytes),
                    model -> applyModel(privorioInfoP40, model),
                    modelCommand[0]))
                .c(request(bleConnection,
                    deviceNameCommand,
                    bytes -> readAlias(bytes),
                    alias -> applyAlias(privorioInfoP40, alias),
                    deviceNameCommand[0]));

        // n_2.j is given the instance created above, so its fields hold whatever the read
        // callbacks have set on it.
        return wrap(chain)
                .d(n_2.j(privorioInfoP40));
    }

    @Override
    public jb.b_2 setAvailability(String privorioId, boolean status) {
        throw new RuntimeException("Unimplemented");
    }

    @Override
    public n_2 getPrivorioInfo(String privorioId) {
        // Here the values are gathered as key/value configs keyed by each parameter's lower name.
        // The privorioId argument is not used.
        ConfigurationsBody configurationsBody = new ConfigurationsBody();

        byte[] currentMaxCommand =
                new RequestBuilder().command(1).parameter(PrivorioParameter.MAX_CURRENT.getParameterId()).build();
        byte[] phaseUsedCommand =
                new RequestBuilder().command(1).parameter(PrivorioParameter.PHASE_USED.getParameterId()).build();

        // Max current is requested before phase used, so its config entry is added first.
        jb.b_2 chain = request(bleConnection,
                currentMaxCommand,
                bytes -> readMaxCurrent(bytes),
                value -> addMaxCurrentConfig(configurationsBody, value),
                currentMaxCommand[0])
                .c(request(bleConnection,
                    phaseUsedCommand,
                    bytes -> readPhaseUsed(bytes),
                    value -> addPhaseUsedConfig(configurationsBody, value),
                    phaseUsedCommand[0]));

        return wrap(chain)
                .d(n_2.j(configurationsBody));
    }

    @Override
    public jb.b_2 registerPrivorio(PrivorioInfoP40 privorioInfoP40) {
        int currentMax = CurrentConverter.toPrivorioValue(privorioInfoP40.getMaxCurrent());
        byte[] maxCurrentCommand = null;
        // Each write is built only when its field is non-null. Command 2 requests also carry the
        // value, encoded with the parameter's type.
        if (privorioInfoP40.getMaxCurrent() != null) {
            // The value sent is the decimal string of CurrentConverter.toPrivorioValue, not the
            // value as it is stored on the info object.
            maxCurrentCommand = new RequestBuilder().command(2)
                .parameter(PrivorioParameter.MAX_CURRENT.getParameterId())
                .value(encodeValue(String.valueOf(currentMax), PrivorioParameter.MAX_CURRENT.getType()))
                .build();
        }
        byte[] phaseUsedCommand = null;
        if (privorioInfoP40.getPhaseUsed() != null) {
            phaseUsedCommand = new RequestBuilder().command(2)
                    .parameter(PrivorioParameter.PHASE_USED.getParameterId())
                    .value(encodeValue(privorioInfoP40.getPhaseUsed(), PrivorioParameter.PHASE_USED.getType()))
                    .build();
        }
        // Only the values that are set are written; the requests are chained in order.
        jb.b_2 chain = null;
        if (maxCurrentCommand != null) {
            chain = request(bleConnection,
                    maxCurrentCommand,
                    bytes -> echoBytes(bytes),
                    value -> ignoreResponse(value),
                    maxCurrentCommand[0]);
        }
        // When no max current write was built, the phase request starts the chain instead of being
        // appended to it.
        if (phaseUsedCommand != null && chain == null) {
            chain = request(bleConnection,
                    phaseUsedCommand,
                    bytes -> echoRawBytes(bytes),
                    value -> ignoreWriteResponse(value),
                    phaseUsedCommand[0]);
        } else if (phaseUsedCommand != null) {
            chain = chain.c(request(bleConnection,
                    phaseUsedCommand,
                    bytes -> echoBytesAsIs(bytes),
                    value -> ignoreWriteResult(value),
                    phaseUsedCommand[0]));
        }
        // If neither field is set, no request is built and chain is still null here.
        return wrap(chain);
    }

    @Override
    public jb.b_2 unlockPrivorio(String privorioId) {
        throw new RuntimeException("Unimplemented");
    }

    @Override
    public jb.b_2 updateWallboxes(String serialNumber, PrivorioListOptions privorioListOptions) {
        return null;
    }

    @Override
    public n_2 getPrivorio(String privorioId) {
        throw new RuntimeException("Unimplemented");
    }

    @Override
    public n_2 getSessions(String privorioId, SessionsOptions sessionsOptions) {
        throw new RuntimeException("Unimplemented");
    }

    @Override
    public n_2 updatePrivorio(String privorioId, PrivorioOptions privorioOptions) {
        throw new RuntimeException("Unimplemented");
    }

    @Override
    public z_2 getPrivorioList(String privorioId, FilterOptions filterOptions) {
        throw new RuntimeException("Unimplemented");
    }

    @Override
    public n_2 listWallboxes(String privorioId, FilterOptions filterOptions) {
        throw new RuntimeException("Unimplemented");
    }

    @Override
    public jb.b_2 stopCharging(String privorioId) {
        throw new RuntimeException("Unimplemented");
    }

    /**
     * The reply is kept as the string from readString, and addMaxCurrentConfig casts it back to
     * String.
     */
    private Object readMaxCurrent(byte[] bytes) {
        return readString(bytes, PrivorioParameter.MAX_CURRENT.getType());
    }

    private static w_2 addMaxCurrentConfig(ConfigurationsBody configurationsBody, Object value) {
        // A non-numeric reply makes Integer.parseInt throw NumberFormatException. The converted
        // value is stored as a decimal string.
        int milliAmps = CurrentConverter.fromPrivorioValue(Integer.parseInt((String) value));
        configurationsBody.addConfig(new KeyValueBody(PrivorioParameter.MAX_CURRENT.getLowerName(), String.valueOf(milliAmps)));
        return w_2.a;
    }

    private Object readPhaseUsed(byte[] bytes) {
        return readString(bytes, PrivorioParameter.PHASE_USED.getType());
    }

    private static w_2 addPhaseUsedConfig(ConfigurationsBody configurationsBody, Object value) {
        configurationsBody.addConfig(new KeyValueBody(PrivorioParameter.PHASE_USED.getLowerName(), (String) value));
        return w_2.a;
    }

    /**
     * Integer.valueOf throws NumberFormatException on a non-numeric reply. applyMaxCurrent casts
     * the result to Integer.
     */
    private Object readMaxCurrentInteger(byte[] bytes) {
        return Integer.valueOf(readString(bytes, PrivorioParameter.MAX_CURRENT.getType()));
    }

    private static w_2 applyMaxCurrent(PrivorioInfoP40 privorioInfoP40, Object value) {
        privorioInfoP40.setMaxCurrent(CurrentConverter.fromPrivorioValue((Integer) value));
        return w_2.a;
    }

    private Object readPhaseUsedRaw(byte[] bytes) {
        return readString(bytes, PrivorioParameter.PHASE_USED.getType());
    }

    private static w_2 applyPhaseUsed(PrivorioInfoP40 privorioInfoP40, Object value) {
        privorioInfoP40.setPhaseUsed((String) value);
        return w_2.a;
    }

    private Object readSerialNumber(byte[] bytes) {
        return readString(bytes, PrivorioParameter.BLE_SERIAL_NUMBER.getType());
    }

    private static w_2 applySerialNumber(PrivorioInfoP40 privorioInfoP40, Object value) {
        privorioInfoP40.setSerialNumber((String) value);
        return w_2.a;
    }

    private Object readModel(byte[] bytes) {
        return readString(bytes, PrivorioParameter.PRIVORIO_MODEL.getType());
    }

    private static w_2 applyModel(PrivorioInfoP40 privorioInfoP40, Object value) {
        privorioInfoP40.setModel((String) value);
        return w_2.a;
    }

    private Object readAlias(byte[] bytes) {
        return readString(bytes, PrivorioParameter.BLE_DEVICE_NAME.getType());
    }

    private static w_2 applyAlias(PrivorioInfoP40 privorioInfoP40, Object value) {
        privorioInfoP40.setAlias((String) value);
        return w_2.a;
    }

    /**
     * The reply bytes pass through unchanged, and ignoreResponse then discards them.
     */
    private static Object echoBytes(byte[] bytes) {
        return bytes;
    }

    private static w_2 ignoreResponse(Object value) {
        return w_2.a;
    }

    private static Object echoRawBytes(byte[] bytes) {
        return bytes;
    }

    private static w_2 ignoreWriteResponse(Object value) {
        return w_2.a;
    }

    private static Object echoBytesAsIs(byte[] bytes) {
        return bytes;
    }

    private static w_2 ignoreWriteResult(Object value) {
        return w_2.a;
    }

}
