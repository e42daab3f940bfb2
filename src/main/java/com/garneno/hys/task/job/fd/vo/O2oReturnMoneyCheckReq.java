/*
 * Adds merchant ids to FdSyncReq; equality also compares the inherited fields.
 */
package com.garneno.hys.task.job.fd.vo;

import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * o2o钱对单请求
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class O2oReturnMoneyCheckReq extends FdSyncReq {
    private List<Long> merchantIds;
}
