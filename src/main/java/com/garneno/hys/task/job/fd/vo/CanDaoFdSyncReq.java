package com.garneno.hys.task.job.fd.vo;

/**
 * 餐道配送账单同步请求
 */
public class CanDaoFdSyncReq extends FdSyncReq {
}
