/*
 * Filter for queryChannelMerchants; a null or empty list leaves that column unfiltered.
 */
package com.garneno.hys.task.dao.entity;

import java.util.List;

import lombok.Data;

@Data
public class ChannelMerchantQuery {
    private List<String> channelCodeList;
    private List<Long> mdtMerchantIdList;
    private List<String> middleMerchantIdList;
}
