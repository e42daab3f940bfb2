/*
 * Mapper for key-value system settings.
 */
package com.garneno.hys.task.dao.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.garneno.hys.task.dao.model.SysConfig;

import org.apache.ibatis.annotations.Select;

public interface SysConfigMapper extends BaseMapper<SysConfig> {
    /**
     * Fills only configValue; LIMIT 1 picks one row if a key repeats, and null comes back when
     * none match.
     */
    @Select("SELECT config_value FROM sys_config WHERE config_key = #{configKey} LIMIT 1")
    SysConfig getConfigByKey(String configKey);
}
