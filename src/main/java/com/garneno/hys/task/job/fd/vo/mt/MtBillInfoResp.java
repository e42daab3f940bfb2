/*
 * Meituan bill response body; the bill lines sit under data.
 */
package com.garneno.hys.task.job.fd.vo.mt;

import java.util.List;

import lombok.Data;

@Data
public class MtBillInfoResp {
    private List<MtFdVo> data;
}
