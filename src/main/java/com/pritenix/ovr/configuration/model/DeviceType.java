/*
 * Lists the supported device kinds, each with a short prefix used in device keys, a lowercase
 * target name used for lookup, and an online flag; only VIBSCANNER_2 is offline.
 */
package com.pritenix.ovr.configuration.model;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public enum DeviceType {
    VIBSCANNER_2("vsc2", "vibscanner2", false),
    VIBGUARD("vgd", "vibguard", true),
    VIBGUARD_COMPACT("vgdc", "vibguardcompact", true),
    VIBRONET_SIGNALMASTER("sigma", "signalmaster", true);

    private final String devicePrefix;
    private final String xmlTargetType;
    private final boolean online;

    private static final Map<String, DeviceType> systemTargetTypeDeviceTypeMap = new HashMap<>();
    private static final Map<String, DeviceType> devicePrefixDeviceTypeMap = new HashMap<>();

    static {
        // Runs after all constants exist and fills both lookup maps once, so later lookups need no
        // scan of values().
        for (DeviceType deviceType: DeviceType.values()) {
            systemTargetTypeDeviceTypeMap.put(deviceType.xmlTargetType, deviceType);
            devicePrefixDeviceTypeMap.put(deviceType.devicePrefix, deviceType);
        }
    }

    DeviceType(String devicePrefix, String xmlTarget, boolean isOnline) {
        this.devicePrefix = devicePrefix;
        this.xmlTargetType = xmlTarget;
        this.online = isOnline;
    }

    public String getDevicePrefix() {
        return devicePrefix;
    }

    public String getDeviceXmlTarget() {
        return xmlTargetType;
    }

    public boolean isOnlineDevice() {
        return online;
    }

    public static DeviceType valueOfByTargetType(String target) {
        // Input is lowercased with the root locale, so VibGuard and VIBGUARD both find VIBGUARD;
        // an unknown name gives null and a null name throws.
        return systemTargetTypeDeviceTypeMap.get(target.toLowerCase(Locale.ROOT));
    }

    public static boolean isThisPrefixOfOnlineDevice(String prefix) {
        // An unknown prefix finds no entry, so the call throws NullPointerException instead of
        // returning false.
        return devicePrefixDeviceTypeMap.get(prefix).isOnlineDevice();
    }
}
