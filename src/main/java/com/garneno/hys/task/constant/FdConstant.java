/*
 * Shared bill sync constants: the Meituan charge types treated as compensation, and store ids the
 * bank receipt sync skips, an empty set here.
 */
package com.garneno.hys.task.constant;

import com.google.common.collect.ImmutableSet;

import java.util.Set;

public interface FdConstant {
    /**
     * 美团赔偿类账单的费用类型(billChargeType)，商品总额需加上结算金额，同饿了么的赔偿单
     */
    Set<Integer> BILL_CHARGE_TYPE = ImmutableSet.of(
            4, // 赔偿单：平台赔付商家
            5  // 部分赔偿单：平台部分赔付商家
    );

    /**
     * 银行回款同步时跳过的门店id
     */
    Set<String> BANK_STORE_EXLUDES = ImmutableSet.of();
}
