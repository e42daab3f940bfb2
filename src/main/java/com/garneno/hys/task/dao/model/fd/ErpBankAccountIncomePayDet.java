/*
 * A bank account income or payment line whose fields, recorddate included, are all kept as plain
 * strings.
 */
package com.garneno.hys.task.dao.model.fd;

import lombok.Data;

@Data
public class ErpBankAccountIncomePayDet {
    private String hostid;
    private String recorddate;
    private String amonut;
    private String remark;
    private String opactname;
    private String actno;
}
