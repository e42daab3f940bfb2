package com.garneno.hys.task.job.fd.vo;

/**
 * 银行回款同步请求
 */
public class BankFdSyncReq extends FdSyncReq {
}
