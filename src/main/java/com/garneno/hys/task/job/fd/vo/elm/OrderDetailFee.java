/*
 * Fee breakdown of one Eleme bill line, amounts as BigDecimal and business and delivery type as
 * text; a fee the gateway JSON omits stays null.
 */
package com.garneno.hys.task.job.fd.vo.elm;

import java.math.BigDecimal;

import lombok.Data;

@Data
public class OrderDetailFee {
    private String businessTypeDesc;
    private String deliveryType;
    private BigDecimal productFee;
    private BigDecimal shopRate;
    private BigDecimal zhongbaoCallFee;
    private BigDecimal deliveryTipAmount;
    private BigDecimal platformRate;
    private BigDecimal sendFee;
    private BigDecimal packageFee;
    private BigDecimal commission;
    private BigDecimal payChannelFee;
    private BigDecimal medicalCardPay;
}
