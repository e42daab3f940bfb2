/*
 * Service run by the o2oReturnMoneyCheck job in FdJobMain.
 */
package com.garneno.hys.task.service;

import com.garneno.hys.task.job.fd.vo.O2oReturnMoneyCheckReq;

public interface FdMoneyCheckService {
    void o2oReturnMoneyCheck(O2oReturnMoneyCheckReq paramReq);
}
