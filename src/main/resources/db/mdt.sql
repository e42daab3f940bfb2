-- mdt数据源的表，启动时执行（dynamic-datasource的init.schema）

CREATE TABLE IF NOT EXISTS mdt_fd_third_bill_detail (
    id BIGINT NOT NULL PRIMARY KEY,
    merchant_id BIGINT,
    receipt_bill_id BIGINT,
    del BIGINT NOT NULL DEFAULT 0,
    logistics_type INT,
    bill_type INT,
    settle_status INT,
    data_type INT,
    bill_id VARCHAR(64),
    third_settle_id VARCHAR(64),
    thirdplatform_code VARCHAR(64),
    order_code VARCHAR(64),
    channel_service_code VARCHAR(32),
    trade_desc VARCHAR(255),
    create_by VARCHAR(64),
    order_create_time DATETIME,
    business_date DATE,
    collate_correct_time DATETIME,
    merchant_settle_amount DECIMAL(18, 2),
    total_item_amount DECIMAL(18, 2),
    merchant_discount_amount DECIMAL(18, 2),
    platform_discount_amount DECIMAL(18, 2),
    freight_revenue DECIMAL(18, 2),
    packing_amount DECIMAL(18, 2),
    brokerage_amount DECIMAL(18, 2),
    prescription_amount DECIMAL(18, 2),
    medical_reimbursement_amount DECIMAL(18, 2),
    jd_pickup_amount DECIMAL(18, 2),
    other_amount DECIMAL(18, 2),
    cost_financial_adj_amount DECIMAL(18, 2),
    goods_financial_adj_amount DECIMAL(18, 2),
    cost_of_goods_amount DECIMAL(18, 2),
    received_amount DECIMAL(18, 2),
    income_amount DECIMAL(18, 2)
);

CREATE TABLE IF NOT EXISTS mdt_fd_bank_receipt_bill (
    id BIGINT NOT NULL PRIMARY KEY,
    merchant_id BIGINT,
    del BIGINT NOT NULL DEFAULT 0,
    bill_status INT,
    settle_method INT,
    bank_voucher_no VARCHAR(64),
    store_id VARCHAR(64),
    bank_settle_id VARCHAR(64),
    channel_service_code VARCHAR(32),
    receipt_company VARCHAR(128),
    account_payee VARCHAR(64),
    create_by VARCHAR(64),
    receipt_time DATETIME,
    collate_correct_time DATETIME,
    receipt_amount DECIMAL(18, 2),
    online_settle_amount DECIMAL(18, 2),
    offline_settle_amount DECIMAL(18, 2)
);

CREATE TABLE IF NOT EXISTS mdt_fd_pay_platform_bill (
    id BIGINT NOT NULL PRIMARY KEY,
    del BIGINT NOT NULL DEFAULT 0,
    platform INT,
    bill_type INT,
    thirdplatform_code VARCHAR(64),
    channel_service_code VARCHAR(32),
    note VARCHAR(255),
    finance_id VARCHAR(64),
    create_by VARCHAR(64),
    charged_item_amount DECIMAL(18, 2),
    service_amount DECIMAL(18, 2),
    bill_date DATETIME
);

CREATE TABLE IF NOT EXISTS mdt_fd_logistics_bill (
    id BIGINT NOT NULL PRIMARY KEY,
    del BIGINT NOT NULL DEFAULT 0,
    platform INT,
    logistics_amount DECIMAL(18, 2),
    thirdplatform_code VARCHAR(64),
    thirdplatform_id VARCHAR(64),
    create_by VARCHAR(64),
    update_by VARCHAR(64)
);

-- 药店的结算渠道，pull_date为最近一次拉取账单的时间
CREATE TABLE IF NOT EXISTS mdt_fd_merchant_settle_channel (
    id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
    merchant_id BIGINT NOT NULL,
    del BIGINT NOT NULL DEFAULT 0,
    settle_type INT,
    channel_service_code VARCHAR(32),
    pull_date DATETIME
);

CREATE TABLE IF NOT EXISTS mdt_fd_merchant_settle_config (
    id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
    merchant_id BIGINT NOT NULL,
    service_rate DECIMAL(10, 4)
);

CREATE TABLE IF NOT EXISTS sys_config (
    config_key VARCHAR(64) NOT NULL PRIMARY KEY,
    config_value VARCHAR(255)
);

-- 药店在各渠道的门店：中台门店id、三方平台门店id
CREATE TABLE IF NOT EXISTS mdt_merchant_service_platform (
    id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
    merchant_id BIGINT NOT NULL,
    merchant_name VARCHAR(128),
    channel_code VARCHAR(32),
    middle_merchant_id VARCHAR(64),
    third_merchant_id VARCHAR(64)
);

-- 中台订单：三方订单号、中台订单号、商品成本
CREATE TABLE IF NOT EXISTS mdt_order (
    order_code VARCHAR(64) NOT NULL PRIMARY KEY,
    third_order_code VARCHAR(64),
    cost_price DECIMAL(18, 2)
);
