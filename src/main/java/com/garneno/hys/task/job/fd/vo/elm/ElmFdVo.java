/*
 * One Eleme bill line as parsed from the gateway; dates stay strings and the fees sit in
 * orderDetailFee.
 */
package com.garneno.hys.task.job.fd.vo.elm;

import java.math.BigDecimal;

import lombok.Data;

@Data
public class ElmFdVo {
    private Long id;
    private String eleOrderId;
    private String orderCreateTime;
    private String paymentDate;
    private BigDecimal amount;
    private OrderDetailFee orderDetailFee;
}
