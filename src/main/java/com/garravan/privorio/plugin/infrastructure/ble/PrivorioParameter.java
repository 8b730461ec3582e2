/*
 * Maps each numeric device parameter id to a name, a value encoding, an optional configuration
 * group and a flag marking values that need conversion. Callers can look a parameter up by id or
 * by case-insensitive name. configMap groups the grouped parameters so that getByConfigType can
 * return, for example, every WIFI parameter in declaration order. Constants without a group stay
 * out of that map but still resolve by id and name.
 */
package com.garravan.privorio.plugin.infrastructure.ble;

import com.garravan.privorio.plugin.model.options.ConfigurationType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;

public enum PrivorioParameter {
    DUMMY(66, ValueType.ASCII),
    WIFI_DEVICE_ENABLE(176, ValueType.BOOLEAN, ConfigurationType.WIFI),
    WIFI_CLIENT_ENABLE(177, ValueType.BOOLEAN, ConfigurationType.WIFI),
    WIFI_CLIENT_SSID(179, ValueType.ASCII, ConfigurationType.WIFI),
    WIFI_CLIENT_PASSWORD(178, ValueType.ASCII, ConfigurationType.WIFI),
    WIFI_CLIENT_IP(180, ValueType.ASCII),
    WIFI_SERVER_ENABLE(130, ValueType.BOOLEAN, ConfigurationType.WIFI),
    WIFI_SERVER_SSID(128, ValueType.ASCII, ConfigurationType.WIFI),
    WIFI_SERVER_PASSWORD(129, ValueType.ASCII, ConfigurationType.WIFI),
    WIFI_SERVER_IP(132, ValueType.ASCII, ConfigurationType.WIFI),
    WIFI_SERVER_CHANNEL(131, ValueType.UINT32, ConfigurationType.WIFI),
    WIFI_MAC(182, ValueType.ASCII, ConfigurationType.WIFI),
    LAN_ENABLE(160, ValueType.BOOLEAN, ConfigurationType.LAN),
    LAN_IP(164, ValueType.ASCII, ConfigurationType.LAN),
    LAN_CABLE_PLUGGED(163, ValueType.BOOLEAN, ConfigurationType.LAN),
    LAN_MAC(166, ValueType.ASCII, ConfigurationType.LAN),
    DHCP_SERVER_ENABLE(162, ValueType.BOOLEAN, ConfigurationType.NETWORK),
    INST_MODE_ACTIVE(102, ValueType.BOOLEAN),
    INST_MODE_REMAINING_SECONDS(103, ValueType.UINT32),
    /**
     * The config type is null while needsConversion is true, so this constant is flagged for
     * conversion but never appears in configMap.
     */
    MAX_CURRENT(80, ValueType.UINT32, null, true),
    NOMINAL_VOLTAGE(81, ValueType.UINT32, ConfigurationType.LMGMT),
    PHASE_USED(82, ValueType.ASCII),
    INST_X1_1_ENABLE(83, ValueType.BOOLEAN, ConfigurationType.IO),
    INST_X1_1_MODE(85, ValueType.ASCII, ConfigurationType.IO),
    INST_X1_1_VALUE(86, ValueType.UINT32, ConfigurationType.IO, true),
    INST_X1_2_ENABLE(87, ValueType.BOOLEAN, ConfigurationType.IO),
    INST_X1_2_MODE(89, ValueType.ASCII, ConfigurationType.IO),
    INST_X1_2_VALUE(96, ValueType.UINT32, ConfigurationType.IO, true),
    INST_X2_ENABLE(97, ValueType.BOOLEAN, ConfigurationType.IO),
    INST_X2_MODE(99, ValueType.ASCII, ConfigurationType.IO),
    MAX_ASYMMETRICAL_PHASE_CURRENT(118, ValueType.UINT32, ConfigurationType.LMGMT, true),
    INST_SETTINGS_VOLTAGES(112, ValueType.ASCII),
    INST_SETTINGS_PHASE_ROTATIONS(113, ValueType.ASCII),
    INST_SETTINGS_X1_1_MODES(115, ValueType.ASCII),
    INST_SETTINGS_X1_2_MODES(116, ValueType.ASCII),
    INST_SETTINGS_X2_MODES(117, ValueType.ASCII),
    INST_SETTINGS_LOCKED(105, ValueType.ASCII),
    INST_MODE_STATUS(104, ValueType.ASCII),
    INST_COMMISSIONING_ENABLE(100, ValueType.BOOLEAN),
    REBOOT(147, ValueType.BOOLEAN),
    PRIVORIO_MODEL(146, ValueType.ASCII),
    BLE_DEVICE_NAME(209, ValueType.ASCII, ConfigurationType.BLE),
    BLE_SERIAL_NUMBER(210, ValueType.UINT32),
    BLE_FW_VERSION(211, ValueType.UINT32, ConfigurationType.BLE),
    APPLICATION_VERSION_PACKAGE(145, ValueType.ASCII, ConfigurationType.SYSTEM),
    CHANGE_PASSWORD(195, ValueType.ASCII),
    BLE_DEVICE_PIN(193, ValueType.UINT32, ConfigurationType.BLE),
    BLE_AUTH(194, ValueType.ASCII),
    RESET_PASSWORD(197, ValueType.ASCII),
    BATCH(148, ValueType.ASCII),
    TIMESYNC(168, ValueType.UINT32),
    FACTORY_RESET(149, ValueType.BOOLEAN);

    public enum ValueType {
        ASCII,
        BOOLEAN,
        UINT16,
        UINT32
    }

    /**
     * The ids across all constants are distinct, so the first match found in fromParameterId is
     * the only one.
     */
    private final int parameterId;

    private final ValueType type;

    /**
     * Built in the static initializer, which runs after every constant exists, so each configType
     * is already set. The filter comes first because groupingBy rejects a null key. values()
     * yields declaration order, so WIFI maps to WIFI_DEVICE_ENABLE, WIFI_CLIENT_ENABLE,
     * WIFI_CLIENT_SSID, and so on, while WIFI_CLIENT_IP is left out because it has no type.
     */
    static final Map<ConfigurationType, List<PrivorioParameter>> configMap =
            Arrays.stream(PrivorioParameter.values())
                    .filter(PrivorioParameter::hasConfigType)
                    .collect(Collectors.groupingBy(PrivorioParameter::getConfigType));

    /**
     * The two-argument constructor leaves this null and needsConversion false.
     */
    private ConfigurationType configType = null;
    private Boolean needsConversion = false;

    PrivorioParameter(int parameterId, ValueType type) {
        this.parameterId = parameterId;
        this.type = type;
    }

    PrivorioParameter(int parameterId, ValueType type, ConfigurationType configType) {
        this.parameterId = parameterId;
        this.type = type;
        this.configType = configType;
    }

    PrivorioParameter(int parameterId, ValueType type, ConfigurationType configType, Boolean needsConversion) {
        this.parameterId = parameterId;
        this.type = type;
        this.configType = configType;
        this.needsConversion = needsConversion;
    }



    /**
     * Linear scan over values(); for example, 131 returns WIFI_SERVER_CHANNEL, and an unknown id
     * such as 999 throws IllegalArgumentException with "999" as its message.
     */
    public static PrivorioParameter fromParameterId(int id) {
        for (PrivorioParameter param : PrivorioParameter.values()) {
            if (param.parameterId == id) {
                return param;
            }
        }
        throw new IllegalArgumentException(String.valueOf(id));
    }

    /**
     * Upper-cases with the root locale, so "wifi_mac" gives WIFI_MAC on any device locale; an
     * unknown name makes valueOf throw IllegalArgumentException, and a null name throws
     * NullPointerException.
     */
    public static PrivorioParameter fromName(String typeName) {
        return PrivorioParameter.valueOf(typeName.toUpperCase(Locale.ROOT));
    }

    /**
     * A type with no parameters gets a new empty list; otherwise the shared list held in configMap
     * is returned, not a copy.
     */
    public static List getByConfigType(ConfigurationType type) {
        if (!PrivorioParameter.configMap.containsKey(type)) {
            return new ArrayList<>();
        } else {
            return PrivorioParameter.configMap.get(type);
        }
    }

    private static boolean hasConfigType(PrivorioParameter p) {
        return (p.configType != null);
    }

    public ConfigurationType getConfigType() {
        return configType;
    }

    /**
     * Reverses fromName: WIFI_MAC gives "wifi_mac".
     */
    public String getLowerName() {
        return name().toLowerCase(Locale.ROOT);
    }

    public int getParameterId() {
        return parameterId;
    }

    public ValueType getType() {
        return type;
    }

    public Boolean getNeedsConversion() {
        return needsConversion;
    }
}
