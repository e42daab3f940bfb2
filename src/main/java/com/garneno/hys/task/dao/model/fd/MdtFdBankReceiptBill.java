/*
 * A bank receipt row written in bulk by MdtFdBankReceiptBillMapper.batchInsert, with amounts as
 * BigDecimal and times as Date.
 */
package com.garneno.hys.task.dao.model.fd;

import java.math.BigDecimal;
import java.util.Date;

import lombok.Data;

@Data
public class MdtFdBankReceiptBill {
    private Long id;
    private Long merchantId;
    /**
     * Not written by batchInsert, so a value set here is not stored; inserted rows take whatever
     * the column defaults to.
     */
    private Long del;
    private Integer billStatus;
    private Integer settleMethod;
    private String bankVoucherNo;
    private String storeId;
    private String bankSettleId;
    private String channelServiceCode;
    private String receiptCompany;
    private String accountPayee;
    private String createBy;
    private Date receiptTime;
    private Date collateCorrectTime;
    private BigDecimal receiptAmount;
    private BigDecimal onlineSettleAmount;
    private BigDecimal offlineSettleAmount;
}
