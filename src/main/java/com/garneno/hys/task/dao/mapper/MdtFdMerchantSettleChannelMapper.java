/*
 * Mapper for merchant settle channel rows, with a bulk pull date update.
 */
package com.garneno.hys.task.dao.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.garneno.hys.task.dao.model.fd.MdtFdMerchantSettleChannel;

import java.util.Date;

import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Update;

public interface MdtFdMerchantSettleChannelMapper extends BaseMapper<MdtFdMerchantSettleChannel> {
    /**
     * Sets pull_date on every non-deleted row of the merchant, whatever its channel, and returns
     * how many rows changed; deleted rows keep their old date.
     */
    @Update("UPDATE mdt_fd_merchant_settle_channel SET pull_date = #{pullDate} WHERE merchant_id = #{merchantId} AND del = 0")
    int updatePullDate(@Param("merchantId") Long merchantId, @Param("pullDate") Date pullDate);
}
