/*
 * Maps channel service code strings to enum constants; each constant's code is its own name, so
 * lookup is an exact, case-sensitive match.
 */
package com.garneno.hys.task.api.constants;

/**
 * 业务渠道编码
 */
public enum ChannelServiceCodeEnum {
    MTYY_O2O,
    ELM_O2O,
    JDDJ_O2O;

    public String getChannelServiceCode() {
        return name();
    }

    /**
     * Returns null when no constant matches, including for a null argument, since no name equals
     * null.
     */
    public static ChannelServiceCodeEnum getByChannelServiceCode(String channelServiceCode) {
        for (ChannelServiceCodeEnum value : values()) {
            if (value.getChannelServiceCode().equals(channelServiceCode)) {
                return value;
            }
        }
        return null;
    }
}
