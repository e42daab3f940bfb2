/*
 * Runs a consumer on consecutive fixed-size slices of a list.
 */
package com.garneno.hys.task.util;

import com.google.common.collect.Lists;

import java.util.List;
import java.util.function.Consumer;

public class CommonUtil {

    /**
     * 按批次执行，每批最多batchSize条，空列表不执行
     */
    public static <T> void executeBatchByBatchList(List<T> list, int batchSize, Consumer<List<T>> consumer) {
        // Guava partition gives views in order, so 5 items with size 2 yield slices of 2, 2 and 1;
        // a size below 1 throws.
        Lists.partition(list, batchSize).forEach(consumer);
    }
}
