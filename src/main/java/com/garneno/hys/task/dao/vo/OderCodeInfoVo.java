/*
 * Result row of selectOrderCodeByThirdOrderCodes; its fields take that query's aliased columns.
 */
package com.garneno.hys.task.dao.vo;

import java.math.BigDecimal;

import lombok.Data;

@Data
public class OderCodeInfoVo {
    private String thirdCode;
    private String mdtOrderCode;
    private BigDecimal costPrice;
}
