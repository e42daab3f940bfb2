/*
 * Alipay bill sync request: FdSyncReq plus a bill date string, with equality covering inherited
 * fields.
 */
package com.garneno.hys.task.job.fd.vo;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 支付宝账单同步请求
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class TaoFdSyncReq extends FdSyncReq {
    private String billDate;
}
