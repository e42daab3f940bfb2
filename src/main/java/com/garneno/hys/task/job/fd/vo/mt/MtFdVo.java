/*
 * One Meituan bill line as parsed from the gateway, with dates as strings and amounts as
 * BigDecimal.
 */
package com.garneno.hys.task.job.fd.vo.mt;

import java.math.BigDecimal;

import lombok.Data;

@Data
public class MtFdVo {
    private String id;
    private String settleSettingId;
    private String wmOrderViewId;
    private String orderTime;
    private String daliyBillDate;
    private String chargeFeeDesc;
    /**
     * FdConstant.BILL_CHARGE_TYPE holds Integer values, so this Long must be converted with
     * intValue before contains can match; contains(4L) is false.
     */
    private Long billChargeType;
    private Long shippingType;
    private BigDecimal settleAmount;
    private BigDecimal totalFoodAmount;
    private BigDecimal activityPoiAmount;
    private BigDecimal wmDonationAmount;
    private BigDecimal activityMeituanAmount;
    private BigDecimal userPayShippingAmount;
    private BigDecimal boxAmount;
    private BigDecimal platformChargeFee;
    private BigDecimal performanceServiceFee;
    private BigDecimal platformChargeFee2;
    private BigDecimal medicalInsuranceFee;
}
