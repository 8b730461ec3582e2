package com.garravan.privorio.plugin.services.wallboxservices.system;

import ble.BleConnection;

import com.garravan.privorio.plugin.infrastructure.ble.PrivorioParameter;
import com.garravan.privorio.plugin.model.options.InstallerSettingType;
import com.garravan.privorio.plugin.model.responses.InstallerSettingResponse;
import com.garravan.privorio.plugin.model.responses.LockedSettingsResponse;
import com.garravan.privorio.plugin.model.privorio.InstallerModeStateResult;

import udp.BaseBleService;

import java.util.Arrays;

import jb.b_2;
import jb.n_2;

import mc.w_2;

import errors.BleError;

/**
 * Sends each operation as one BLE request built by RequestBuilder. Requests carrying a value use
 * command 2, and those without one use command 1.
 */
public class BleSystemService extends BaseBleService implements SystemService {

    private final BleConnection connection;

    public BleSystemService(BleConnection connection) {
        this.connection = connection;
    }

    @Override
    public b_2 deactivateInstallerMode() {
        // Encodes the text "false" as a boolean value for INST_MODE_ACTIVE.
        byte[] bytes = new BaseBleService.RequestBuilder()
                .setCommand(2)
                .setParameter(PrivorioParameter.INST_MODE_ACTIVE.getParameterId())
                .setValue(encodeValue(Boolean.FALSE.toString(), PrivorioParameter.ValueType.BOOLEAN))
                .build();
        // The first callback turns the reply bytes into a value and the second consumes it. Here
        // both ignore the reply.
        return toCompletable(sendRequest(connection, bytes, data -> passThroughDeactivate(data), value -> discardDeactivateResult(value), bytes[0]));
    }

    @Override
    public n_2 getInstallerSetting(InstallerSettingType parameter, String privorioId) {
        // Filled in only by the second callback. The same instance is handed to n_2.j after the
        // request, so its values stay unset if that callback never runs.
        final InstallerSettingResponse installerSettingResponse = new InstallerSettingResponse();
        PrivorioParameter privorioParameter = parameter.getBleParameter();
        byte[] bytes = new BaseBleService.RequestBuilder()
                .setCommand(1)
                .setParameter(privorioParameter.getParameterId())
                .build();
        return toCompletable(sendRequest(connection, bytes, data -> parseSettingValues(privorioParameter, data),
                value -> applyInstallerSettingValues(installerSettingResponse, value), bytes[0]))
                .d(n_2.j(installerSettingResponse));
    }

    @Override
    public b_2 synchronizeTime(String privorioId, long timestamp) {
        PrivorioParameter privorioParameter = PrivorioParameter.TIMESYNC;
        byte[] bytes = new BaseBleService.RequestBuilder()
                .setCommand(2)
                .setParameter(privorioParameter.getParameterId())
                .setValue(encodeValue(String.valueOf(timestamp), privorioParameter.getType()))
                .build();
        return toCompletable(sendRequest(connection, bytes, data -> passThroughTimeSync(data), value -> discardTimeSyncResult(value), bytes[0]));
    }

    @Override
    public b_2 lockSettings(String[] settings) {
        // One byte per setting. Each name is upper-cased, looked up in PrivorioParameter, and its
        // id cast to byte, so only the low 8 bits are sent; id 300 would go as 44.
        byte[] parameterIds = new byte[settings.length];

        for(int i = 0; i < settings.length; ++i) {
            parameterIds[i] = (byte) PrivorioParameter.fromName(settings[i].toUpperCase()).getParameterId();
        }

        byte[] bytes = new BaseBleService.RequestBuilder()
                .setCommand(2)
                .setParameter(PrivorioParameter.INST_SETTINGS_LOCKED.getParameterId())
                .setValue(parameterIds)
                .build();

        return toCompletable(sendRequest(connection, bytes, data -> passThroughLockSettings(data), value -> discardLockSettingsResult(value), bytes[0]));
    }

    @Override
    public n_2 getInstallerModeState(String privorioId) {
        // Filled in while the reply is parsed; this instance is what the caller receives.
        final InstallerModeStateResult installerModeStateResult = new InstallerModeStateResult();
        byte[] bytes = new BaseBleService.RequestBuilder()
                .setCommand(1)
                .setParameter(PrivorioParameter.INST_MODE_STATUS.getParameterId())
                .build();
        return toCompletable(sendRequest(connection, bytes, data -> parseInstallerModeState(installerModeStateResult, data),
                value -> discardModeStatusResult(value), bytes[0]))
                .d(n_2.j(installerModeStateResult));
    }

    @Override
    public b_2 factoryReset(String privorioId) {
        // Factory reset is triggered by a command 1 request with no value.
        byte[] bytes = new BaseBleService.RequestBuilder()
                .setCommand(1)
                .setParameter(PrivorioParameter.FACTORY_RESET.getParameterId())
                .build();
        return toCompletable(sendRequest(connection, bytes, data -> passThroughFactoryReset(data), value -> discardFactoryResetResult(value), bytes[0]));
    }

    @Override
    public b_2 setCommissioningEnabled(Boolean enable) {
        byte[] bytes = new BaseBleService.RequestBuilder()
                .setCommand(2)
                .setParameter(PrivorioParameter.INST_COMMISSIONING_ENABLE.getParameterId())
                .setValue(encodeValue(String.valueOf(enable), PrivorioParameter.ValueType.BOOLEAN))
                .build();
        return toCompletable(sendRequest(connection, bytes, data -> passThroughCommissioning(data), value -> discardCommissioningResult(value), bytes[0]));
    }

    @Override
    public b_2 reboot(String privorioId) {
        // Reboot is triggered by a command 1 request with no value.
        byte[] bytes = new BaseBleService.RequestBuilder()
                .setCommand(1)
                .setParameter(PrivorioParameter.REBOOT.getParameterId())
                .build();
        return toCompletable(sendRequest(connection, bytes, data -> passThroughReboot(data), value -> discardRebootResult(value), bytes[0]));
    }

    @Override
    public n_2 getLockedSettings(String privorioId) {
        // Filled in by applyLockedSettingKeys; this instance is what the caller receives.
        final LockedSettingsResponse lockedSettingsResponse = new LockedSettingsResponse();
        byte[] bytes = new BaseBleService.RequestBuilder()
                .setCommand(1)
                .setParameter(PrivorioParameter.INST_SETTINGS_LOCKED.getParameterId())
                .build();
        return toCompletable(sendRequest(connection, bytes, data -> decodeSettingKeys(data),
                value -> applyLockedSettingKeys(lockedSettingsResponse, value), bytes[0]))
                .d(n_2.j(lockedSettingsResponse));
    }

    private static Object passThroughDeactivate(byte[] parsedBytes) {
        return parsedBytes;
    }

    private static w_2 discardDeactivateResult(Object ignored) {
        return w_2.a;
    }

    /**
     * Splits the decoded text on commas, so "16,32" gives ["16", "32"]. String.split drops
     * trailing empty entries, so "16,32," gives the same.
     */
    private Object parseSettingValues(PrivorioParameter privorioParameter, byte[] bytes) {
        return decodeValue(bytes, privorioParameter.getType()).split(",");
    }

    /**
     * The cast must match what parseSettingValues returns, a String[].
     */
    private static w_2 applyInstallerSettingValues(InstallerSettingResponse response, Object input) {
        response.setValues((String[]) input);
        return w_2.a;
    }

    private static Object passThroughTimeSync(byte[] parsedBytes) {
        return parsedBytes;
    }

    private static w_2 discardTimeSyncResult(Object ignored) {
        return w_2.a;
    }

    private static Object passThroughLockSettings(byte[] parsedBytes) {
        return parsedBytes;
    }

    private static w_2 discardLockSettingsResult(Object ignored) {
        return w_2.a;
    }

    /**
     * Reply layout: byte 0 is the active flag, and bytes 1 to 4 hold the remaining seconds as
     * UINT32.
     */
    private Object parseInstallerModeState(InstallerModeStateResult response, byte[] bytes) {
        if (bytes.length != 5) {
            nb.b_2.a(new BleError(BleError.ErrorCode.INVALID_RESULT));
        }
        response.setInstallerModeActive(Boolean.parseBoolean(decodeValue(Arrays.copyOfRange(bytes, 0, 1), PrivorioParameter.ValueType.BOOLEAN)));
        // If the decoded text exceeds 2147483647, Integer.parseInt throws NumberFormatException.
        response.setInstallerModeRemainingSeconds(Integer.parseInt(decodeValue(Arrays.copyOfRange(bytes, 1, 5), PrivorioParameter.ValueType.UINT32)));
        // The raw bytes are returned. The values reach the caller through the filled-in response
        // object.
        return bytes;
    }

    private static w_2 discardModeStatusResult(Object ignored) {
        return w_2.a;
    }

    private static Object passThroughFactoryReset(byte[] parsedBytes) {
        return parsedBytes;
    }

    private static w_2 discardFactoryResetResult(Object ignored) {
        return w_2.a;
    }

    private static Object passThroughCommissioning(byte[] parsedBytes) {
        return parsedBytes;
    }

    private static w_2 discardCommissioningResult(Object ignored) {
        return w_2.a;
    }

    private static Object passThroughReboot(byte[] parsedBytes) {
        return parsedBytes;
    }

    private static w_2 discardRebootResult(Object ignored) {
        return w_2.a;
    }

    /**
     * Inverse of lockSettings: each reply byte is one parameter id, mapped back to its lower-case
     * name. An empty reply yields no keys.
     */
    private static Object decodeSettingKeys(byte[] bytes) {
        String[] keys = new String[bytes.length];
        for (int i = 0; i < bytes.length; ++i) {
            keys[i] = PrivorioParameter.fromParameterId(bytes[i]).getLowerName();
        }
        return keys;
    }

    /**
     * input is the String[] built by decodeSettingKeys.
     */
    private static w_2 applyLockedSettingKeys(LockedSettingsResponse response, Object input) {
        response.setSettingKeys((String[]) input);
        return w_2.a;
    }
}
