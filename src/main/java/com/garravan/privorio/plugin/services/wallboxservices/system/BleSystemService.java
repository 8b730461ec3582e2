/*
 * Carries out the SystemService operations over a BLE connection to the privorio. Each method
 * builds a request from a PrivorioParameter id and, for writes, a payload produced by encodeValue.
 * It then passes the request to sendCommand with two callbacks, wraps the result in execute, and
 * returns that Completable. The first callback takes the reply bytes and returns an Object; the
 * second takes an Object and returns Unit. Reads fill a response object inside a callback and emit
 * it with Maybe.just after execute completes. Writes pass the reply through and drop it.
 */
package com.garravan.privorio.plugin.services.wallboxservices.system;

import devices.BleDevice;

import com.garravan.privorio.plugin.infrastructure.ble.PrivorioParameter;
import com.garravan.privorio.plugin.model.options.InstallerSettingType;
import com.garravan.privorio.plugin.model.responses.InstallerSettingResponse;
import com.garravan.privorio.plugin.model.responses.LockedSettingsResponse;
import com.garravan.privorio.plugin.model.privorio.InstallerModeStateResult;

import udp.CommandClient;

import java.util.Arrays;
import java.util.Locale;

import io.reactivex.Completable;
import io.reactivex.Maybe;
import io.reactivex.exceptions.Exceptions;

import kotlin.Unit;

import errors.BleError;

/**
 * Sends each operation as one BLE request built by CommandBuilder. Requests carrying a value use
 * command 2, and those without one use command 1.
 */
public class BleSystemService extends CommandClient implements SystemService {

    /**
     * The single BLE device that every request is sent to, fixed at construction.
     */
    private final BleDevice connection;

    public BleSystemService(BleDevice connection) {
        this.connection = connection;
    }

    @Override
    public Completable deactivateInstallerMode() {
        // Writes false to INST_MODE_ACTIVE; the value is handed to encodeValue as the string
        // 'false' typed BOOLEAN.
        byte[] bytes = new CommandClient.CommandBuilder()
                .opCode(2)
                .parameter(PrivorioParameter.INST_MODE_ACTIVE.getParameterId())
                .payload(encodeValue(Boolean.FALSE.toString(), PrivorioParameter.ValueType.BOOLEAN))
                .build();
        // The first byte of the built request is also passed to sendCommand.
        return execute(sendCommand(connection, bytes, data -> passThroughDeactivate(data), value -> discardDeactivateResult(value), bytes[0]));
    }

    @Override
    public Maybe getInstallerSetting(InstallerSettingType parameter, String privorioId) {
        // Filled in only by the second callback. The same instance is handed to Maybe.just after the
        // request, so its values stay unset if that callback never runs.
        final InstallerSettingResponse installerSettingResponse = new InstallerSettingResponse();
        // The value type of this BLE parameter decides how parseSettingValues decodes the reply.
        PrivorioParameter privorioParameter = parameter.getBleParameter();
        byte[] bytes = new CommandClient.CommandBuilder()
                .opCode(1)
                .parameter(privorioParameter.getParameterId())
                .build();
        // andThen subscribes to Maybe.just only after execute completes, so the response is
        // emitted after both callbacks ran. An error from execute ends the Maybe with that error
        // instead.
        return execute(sendCommand(connection, bytes, data -> parseSettingValues(privorioParameter, data),
                value -> applyInstallerSettingValues(installerSettingResponse, value), bytes[0]))
                .andThen(Maybe.just(installerSettingResponse));
    }

    @Override
    public Completable synchronizeTime(String privorioId, long timestamp) {
        PrivorioParameter privorioParameter = PrivorioParameter.TIMESYNC;
        byte[] bytes = new CommandClient.CommandBuilder()
                .opCode(2)
                .parameter(privorioParameter.getParameterId())
                .payload(encodeValue(String.valueOf(timestamp), privorioParameter.getType()))
                .build();
        return execute(sendCommand(connection, bytes, data -> passThroughTimeSync(data), value -> discardTimeSyncResult(value), bytes[0]));
    }

    @Override
    public Completable lockSettings(String[] settings) {
        // One byte per setting. Each name is upper-cased, looked up in PrivorioParameter, and its
        // id cast to byte, so only the low 8 bits are sent; id 300 would go as 44.
        byte[] parameterIds = new byte[settings.length];

        for(int i = 0; i < settings.length; ++i) {
            parameterIds[i] = (byte) PrivorioParameter.fromName(settings[i].toUpperCase(Locale.ROOT)).getParameterId();
        }

        // Written to INST_SETTINGS_LOCKED, the parameter that getLockedSettings reads back; an
        // empty array sends an empty payload.
        byte[] bytes = new CommandClient.CommandBuilder()
                .opCode(2)
                .parameter(PrivorioParameter.INST_SETTINGS_LOCKED.getParameterId())
                .payload(parameterIds)
                .build();

        return execute(sendCommand(connection, bytes, data -> passThroughLockSettings(data), value -> discardLockSettingsResult(value), bytes[0]));
    }

    @Override
    public Maybe getInstallerModeState(String privorioId) {
        // Filled by parseInstallerModeState in the first callback, then emitted once execute
        // completes.
        final InstallerModeStateResult installerModeStateResult = new InstallerModeStateResult();
        byte[] bytes = new CommandClient.CommandBuilder()
                .opCode(1)
                .parameter(PrivorioParameter.INST_MODE_STATUS.getParameterId())
                .build();
        return execute(sendCommand(connection, bytes, data -> parseInstallerModeState(installerModeStateResult, data),
                value -> discardModeStatusResult(value), bytes[0]))
                .andThen(Maybe.just(installerModeStateResult));
    }

    @Override
    public Completable factoryReset(String privorioId) {
        // Sends only the FACTORY_RESET parameter; any reply bytes are passed through and dropped.
        byte[] bytes = new CommandClient.CommandBuilder()
                .opCode(1)
                .parameter(PrivorioParameter.FACTORY_RESET.getParameterId())
                .build();
        return execute(sendCommand(connection, bytes, data -> passThroughFactoryReset(data), value -> discardFactoryResetResult(value), bytes[0]));
    }

    @Override
    public Completable setCommissioningEnabled(Boolean enable) {
        byte[] bytes = new CommandClient.CommandBuilder()
                .opCode(2)
                .parameter(PrivorioParameter.INST_COMMISSIONING_ENABLE.getParameterId())
                .payload(encodeValue(String.valueOf(enable), PrivorioParameter.ValueType.BOOLEAN))
                .build();
        return execute(sendCommand(connection, bytes, data -> passThroughCommissioning(data), value -> discardCommissioningResult(value), bytes[0]));
    }

    @Override
    public Completable reboot(String privorioId) {
        byte[] bytes = new CommandClient.CommandBuilder()
                .opCode(1)
                .parameter(PrivorioParameter.REBOOT.getParameterId())
                .build();
        return execute(sendCommand(connection, bytes, data -> passThroughReboot(data), value -> discardRebootResult(value), bytes[0]));
    }

    @Override
    public Maybe getLockedSettings(String privorioId) {
        // Filled by applyLockedSettingKeys with the names decoded by decodeSettingKeys, then
        // emitted after execute completes.
        final LockedSettingsResponse lockedSettingsResponse = new LockedSettingsResponse();
        byte[] bytes = new CommandClient.CommandBuilder()
                .opCode(1)
                .parameter(PrivorioParameter.INST_SETTINGS_LOCKED.getParameterId())
                .build();
        return execute(sendCommand(connection, bytes, data -> decodeSettingKeys(data),
                value -> applyLockedSettingKeys(lockedSettingsResponse, value), bytes[0]))
                .andThen(Maybe.just(lockedSettingsResponse));
    }

    /**
     * Returns the reply bytes unchanged; this write's reply is not checked.
     */
    private static Object passThroughDeactivate(byte[] parsedBytes) {
        return parsedBytes;
    }

    /**
     * sendCommand's second callback must return kotlin Unit, so the shared Unit.INSTANCE is
     * returned.
     */
    private static Unit discardDeactivateResult(Object ignored) {
        return Unit.INSTANCE;
    }

    /**
     * Decodes by the parameter's value type and splits on commas: a decoded '16,32' gives ['16',
     * '32'], and text without a comma gives a one-element array.
     */
    private Object parseSettingValues(PrivorioParameter privorioParameter, byte[] bytes) {
        return decodeValue(bytes, privorioParameter.getType()).split(",");
    }

    private static Unit applyInstallerSettingValues(InstallerSettingResponse response, Object input) {
        // The cast holds because parseSettingValues, the paired first callback, returns a
        // String[].
        response.setValues((String[]) input);
        return Unit.INSTANCE;
    }

    private static Object passThroughTimeSync(byte[] parsedBytes) {
        return parsedBytes;
    }

    private static Unit discardTimeSyncResult(Object ignored) {
        return Unit.INSTANCE;
    }

    private static Object passThroughLockSettings(byte[] parsedBytes) {
        return parsedBytes;
    }

    private static Unit discardLockSettingsResult(Object ignored) {
        return Unit.INSTANCE;
    }

    private Object parseInstallerModeState(InstallerModeStateResult response, byte[] bytes) {
        // A valid reply is exactly five bytes: one BOOLEAN byte for the active flag, then four
        // bytes decoded as UINT32 for the remaining seconds.
        if (bytes.length != 5) {
            // propagate always throws, so a reply of any other length never reaches the decoding
            // below.
            Exceptions.propagate(new BleError(BleError.ErrorCode.INVALID_RESULT));
        }
        response.setInstallerModeActive(Boolean.parseBoolean(decodeValue(Arrays.copyOfRange(bytes, 0, 1), PrivorioParameter.ValueType.BOOLEAN)));
        // Integer.parseInt throws NumberFormatException if the decoded UINT32 exceeds 2147483647;
        // for example, 3000000000 fails.
        response.setInstallerModeRemainingSeconds(Integer.parseInt(decodeValue(Arrays.copyOfRange(bytes, 1, 5), PrivorioParameter.ValueType.UINT32)));
        // The bytes are returned only to fit the callback type, because the results are already
        // stored in response.
        return bytes;
    }

    private static Unit discardModeStatusResult(Object ignored) {
        return Unit.INSTANCE;
    }

    private static Object passThroughFactoryReset(byte[] parsedBytes) {
        return parsedBytes;
    }

    private static Unit discardFactoryResetResult(Object ignored) {
        return Unit.INSTANCE;
    }

    private static Object passThroughCommissioning(byte[] parsedBytes) {
        return parsedBytes;
    }

    private static Unit discardCommissioningResult(Object ignored) {
        return Unit.INSTANCE;
    }

    private static Object passThroughReboot(byte[] parsedBytes) {
        return parsedBytes;
    }

    private static Unit discardRebootResult(Object ignored) {
        return Unit.INSTANCE;
    }

    private static Object decodeSettingKeys(byte[] bytes) {
        String[] keys = new String[bytes.length];
        for (int i = 0; i < bytes.length; ++i) {
            // Masking with 0xFF keeps ids 128 to 255 positive: byte -56 becomes 200 before the
            // lookup.
            keys[i] = PrivorioParameter.fromParameterId(bytes[i] & 0xFF).getLowerName();
        }
        return keys;
    }

    private static Unit applyLockedSettingKeys(LockedSettingsResponse response, Object input) {
        // The cast holds because decodeSettingKeys returns a String[] holding one name per reply
        // byte.
        response.setSettingKeys((String[]) input);
        return Unit.INSTANCE;
    }
}
