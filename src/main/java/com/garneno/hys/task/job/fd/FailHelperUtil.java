/*
 * Logs a failed bill sync at error level with the platform, merchant, date range and page.
 */
package com.garneno.hys.task.job.fd;

import com.garneno.hys.task.job.fd.vo.FdSyncReq;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 * 账单同步失败通知
 */
@Component
public class FailHelperUtil {
    private static final Logger log = LoggerFactory.getLogger(FailHelperUtil.class);

    public void notifyFail(Exception e, FdSyncReq fdSyncReq) {
        // The exception comes after the sixth and last placeholder argument, so SLF4J logs its
        // stack trace instead of filling a slot.
        log.error("{}账单同步失败，药店：{}({})，日期：{}~{}，页码：{}", fdSyncReq.getPlatFormName(), fdSyncReq.getMerchantId(),
                fdSyncReq.getMerchantName(), fdSyncReq.getStartDate(), fdSyncReq.getEndDate(), fdSyncReq.getCurrent(), e);
    }
}
