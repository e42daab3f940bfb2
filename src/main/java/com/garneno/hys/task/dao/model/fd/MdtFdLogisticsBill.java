/*
 * One logistics charge row with its third platform code and id, written in bulk by
 * MdtFdLogisticsBillMapper.batchInsert.
 */
package com.garneno.hys.task.dao.model.fd;

import java.math.BigDecimal;

import lombok.Data;

@Data
public class MdtFdLogisticsBill {
    private Long id;
    private Long del;
    private Integer platform;
    private BigDecimal logisticsAmount;
    private String thirdplatformCode;
    private String thirdplatformId;
    private String createBy;
    private String updateBy;
}
