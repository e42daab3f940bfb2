/*
 * Request holding the date range, paging, shop and merchant filters for a sync job, and mapping
 * its channel service code to a short platform label.
 */
package com.garneno.hys.task.job.fd.vo;

import com.garneno.hys.task.api.constants.ChannelServiceCodeEnum;
import com.garneno.hys.task.job.fd.interfaces.FdSyncDateQuery;

import java.io.Serializable;
import java.util.List;

import lombok.Data;
import org.apache.commons.lang3.StringUtils;

@Data
public class FdSyncReq implements Serializable,FdSyncDateQuery {
    private String startDate;
    private String endDate;
    /**
     * {@link ChannelServiceCodeEnum}
     */
    private String channelServiceCode;
    /**
     * Paging defaults to page 1 of 200 rows when the caller sets neither.
     */
    private Long current = 1L;
    private Long size = 200L;
    private String thirdPlatShopId;
    private Long merchantId;
    private String merchantName;
    private List<Long> searchMerchantIds;
    private boolean isTest;
    /**
     * StringUtils.equals tolerates null, so a null or unmatched code falls through to the fallback
     * label.
     */
    public String getPlatFormName() {
        if(StringUtils.equals(channelServiceCode, ChannelServiceCodeEnum.MTYY_O2O.getChannelServiceCode())) {
            return "MT";
        }
        if(StringUtils.equals(channelServiceCode,ChannelServiceCodeEnum.ELM_O2O.getChannelServiceCode())) {
            return "ELM";
        }
        return "未知";
    }
}
