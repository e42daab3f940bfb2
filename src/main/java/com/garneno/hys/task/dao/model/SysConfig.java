/*
 * Holds just the value column that getConfigByKey selects.
 */
package com.garneno.hys.task.dao.model;

import lombok.Data;

@Data
public class SysConfig {
    private String configValue;
}
