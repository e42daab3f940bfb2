/*
 * One store relation from queryMerchantIds, pairing a merchant shop id with a platform shop id.
 */
package com.garneno.hys.task.job.fd.vo.mt;

import lombok.Data;

@Data
public class PermissionShopAppidRelVo {
    private String merchantShopId;
    private String platformShopId;
}
