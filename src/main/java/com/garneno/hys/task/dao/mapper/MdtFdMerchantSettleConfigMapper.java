/*
 * Base CRUD mapper for per-merchant settle config, the row carrying a merchant's service rate.
 */
package com.garneno.hys.task.dao.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.garneno.hys.task.dao.model.fd.MdtFdMerchantSettleConfig;

public interface MdtFdMerchantSettleConfigMapper extends BaseMapper<MdtFdMerchantSettleConfig> {
}
