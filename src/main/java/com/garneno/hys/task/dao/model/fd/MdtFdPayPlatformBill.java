/*
 * A pay platform bill row, written in bulk by MdtFdPayPlatformBillMapper.batchInsert.
 */
package com.garneno.hys.task.dao.model.fd;

import java.math.BigDecimal;
import java.util.Date;

import lombok.Data;

@Data
public class MdtFdPayPlatformBill {
    private Long id;
    /**
     * Left out of batchInsert, so a value set here is not stored and the column's default applies.
     */
    private Long del;
    private Integer platform;
    private Integer billType;
    private String thirdplatformCode;
    private String channelServiceCode;
    private String note;
    private String financeId;
    private String createBy;
    private BigDecimal chargedItemAmount;
    private BigDecimal serviceAmount;
    private Date billDate;
}
