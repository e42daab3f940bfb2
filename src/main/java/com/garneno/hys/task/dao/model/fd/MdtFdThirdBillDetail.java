/*
 * One order line from a third-party channel bill: the order and its dates, the settled amount
 * split into item, discount, freight, packing, brokerage, prescription, medical and other parts,
 * cost and income figures, and the linked receipt bill id. Rows are written in bulk through
 * MdtFdThirdBillDetailMapper.batchInsert.
 */
package com.garneno.hys.task.dao.model.fd;

import java.math.BigDecimal;
import java.util.Date;

import lombok.Data;

@Data
public class MdtFdThirdBillDetail {
    private Long id;
    private Long merchantId;
    private Long receiptBillId;
    /**
     * Not written by batchInsert, like del on the other bill models, so inserted rows take the
     * column default.
     */
    private Long del;
    private Integer logisticsType;
    private Integer billType;
    private Integer settleStatus;
    private Integer dataType;
    private String billId;
    private String thirdSettleId;
    private String thirdplatformCode;
    private String orderCode;
    private String channelServiceCode;
    private String tradeDesc;
    private String createBy;
    private Date orderCreateTime;
    private Date businessDate;
    private Date collateCorrectTime;
    private BigDecimal merchantSettleAmount;
    private BigDecimal totalItemAmount;
    private BigDecimal merchantDiscountAmount;
    private BigDecimal platformDiscountAmount;
    private BigDecimal freightRevenue;
    private BigDecimal packingAmount;
    private BigDecimal brokerageAmount;
    private BigDecimal prescriptionAmount;
    private BigDecimal medicalReimbursementAmount;
    private BigDecimal jdPickupAmount;
    private BigDecimal otherAmount;
    private BigDecimal costFinancialAdjAmount;
    private BigDecimal goodsFinancialAdjAmount;
    private BigDecimal costOfGoodsAmount;
    private BigDecimal receivedAmount;
    private BigDecimal incomeAmount;
}
