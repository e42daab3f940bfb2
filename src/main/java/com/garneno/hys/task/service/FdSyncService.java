/*
 * Bill sync jobs, one method per source: third-party channels, Alipay, bank and CanDao; FdJobMain
 * calls each one by job name.
 */
package com.garneno.hys.task.service;

import com.garneno.hys.task.job.fd.vo.BankFdSyncReq;
import com.garneno.hys.task.job.fd.vo.CanDaoFdSyncReq;
import com.garneno.hys.task.job.fd.vo.FdSyncReq;
import com.garneno.hys.task.job.fd.vo.TaoFdSyncReq;

public interface FdSyncService {
    void thridFdSync(FdSyncReq fdSyncReq);

    void taoBaoSync(TaoFdSyncReq taoFdSyncReq);

    void bankFdSync(BankFdSyncReq bankFdSyncReq);

    void canDaoFdSync(CanDaoFdSyncReq paramReq);
}
