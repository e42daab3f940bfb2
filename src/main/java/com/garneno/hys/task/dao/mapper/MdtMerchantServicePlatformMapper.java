/*
 * Reads merchants' stores on the sales channels from mdt_merchant_service_platform, filtered by a
 * ChannelMerchantQuery.
 */
package com.garneno.hys.task.dao.mapper;

import com.garneno.hys.task.dao.entity.ChannelMerchantQuery;
import com.garneno.hys.task.dao.entity.MerchantInfo;

import java.util.List;

import org.apache.ibatis.annotations.Select;

/**
 * 药店在各渠道的门店
 */
public interface MdtMerchantServicePlatformMapper {
    /**
     * Each non-empty list adds an AND ... IN clause and the where tag drops the leading AND; with
     * every list null or empty there is no WHERE and every row comes back. Example:
     * channelCodeList ["A"] and mdtMerchantIdList [7] give WHERE channel_code IN ('A') AND
     * merchant_id IN (7).
     */
    @Select("<script>SELECT merchant_id, merchant_name, middle_merchant_id, third_merchant_id, channel_code FROM mdt_merchant_service_platform"
            + "<where>"
            + "<if test='channelCodeList != null and channelCodeList.size() > 0'> AND channel_code IN"
            + "<foreach collection='channelCodeList' item='c' open='(' separator=',' close=')'>#{c}</foreach></if>"
            + "<if test='mdtMerchantIdList != null and mdtMerchantIdList.size() > 0'> AND merchant_id IN"
            + "<foreach collection='mdtMerchantIdList' item='m' open='(' separator=',' close=')'>#{m}</foreach></if>"
            + "<if test='middleMerchantIdList != null and middleMerchantIdList.size() > 0'> AND middle_merchant_id IN"
            + "<foreach collection='middleMerchantIdList' item='s' open='(' separator=',' close=')'>#{s}</foreach></if>"
            + "</where></script>")
    List<MerchantInfo> queryChannelMerchants(ChannelMerchantQuery query);
}
