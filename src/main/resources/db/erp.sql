-- erp数据源的表，启动时执行（dynamic-datasource的init.schema）

-- 银行账户收支明细：hostid流水号，opactname对方户名，actno本方账号
CREATE TABLE IF NOT EXISTS erp_bank_account_income_pay_det (
    hostid VARCHAR(64) NOT NULL PRIMARY KEY,
    recorddate DATE,
    amonut DECIMAL(18, 2),
    remark VARCHAR(255),
    opactname VARCHAR(128),
    actno VARCHAR(64)
);
