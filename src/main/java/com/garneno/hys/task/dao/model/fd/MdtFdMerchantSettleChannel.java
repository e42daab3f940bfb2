/*
 * A merchant's settle setting for one channel service code; updatePullDate touches all of a
 * merchant's rows.
 */
package com.garneno.hys.task.dao.model.fd;

import lombok.Data;

@Data
public class MdtFdMerchantSettleChannel {
    private Long merchantId;
    private Long del;
    private Integer settleType;
    private String channelServiceCode;
}
