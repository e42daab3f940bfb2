/*
 * Per-merchant settle config holding the service rate as a BigDecimal.
 */
package com.garneno.hys.task.dao.model.fd;

import java.math.BigDecimal;

import lombok.Data;

@Data
public class MdtFdMerchantSettleConfig {
    private Long merchantId;
    private BigDecimal serviceRate;
}
