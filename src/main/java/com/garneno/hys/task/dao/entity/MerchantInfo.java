/*
 * One row read by queryChannelMerchants: a merchant's store on one channel, with its middle and
 * third ids.
 */
package com.garneno.hys.task.dao.entity;

import lombok.Data;

@Data
public class MerchantInfo {
    private Long merchantId;
    private String merchantName;
    private String middleMerchantId;
    private String thirdMerchantId;
    private String channelCode;
}
