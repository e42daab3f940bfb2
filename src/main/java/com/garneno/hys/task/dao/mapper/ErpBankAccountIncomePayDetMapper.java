package com.garneno.hys.task.dao.mapper;

import com.baomidou.dynamic.datasource.annotation.DS;
import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.garneno.hys.task.dao.model.fd.ErpBankAccountIncomePayDet;

import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Select;

/**
 * ERP的银行账户收支明细
 */
@DS("erp")
public interface ErpBankAccountIncomePayDetMapper extends BaseMapper<ErpBankAccountIncomePayDet> {
    /**
     * 美团(北京钱袋宝)、饿了么(中国银联)的回款，按记账日期区间分页
     */
    @Select("SELECT hostid, recorddate, amonut, remark, opactname, actno FROM erp_bank_account_income_pay_det"
            + " WHERE opactname IN ('北京钱袋宝支付技术有限公司', '中国银联股份有限公司')"
            + " AND recorddate >= #{startDate} AND recorddate <= #{endDate} ORDER BY recorddate, hostid")
    Page<ErpBankAccountIncomePayDet> selectMtElmData(Page<ErpBankAccountIncomePayDet> page, @Param("startDate") String startDate, @Param("endDate") String endDate);
}
