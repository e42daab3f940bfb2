/*
 * Command-line entry that runs one reconciliation job by name. The name picks a lambda from a
 * registry; the lambda parses the optional JSON argument into that job's request type with
 * fastjson and calls the matching service bean. The Spring context is built over the service
 * package only after the name is found, and is closed once the job returns or throws.
 */
package com.garneno.hys.task.job.fd;

import com.alibaba.fastjson.JSON;
import com.garneno.hys.task.job.fd.vo.BankFdSyncReq;
import com.garneno.hys.task.job.fd.vo.CanDaoFdSyncReq;
import com.garneno.hys.task.job.fd.vo.FdSyncReq;
import com.garneno.hys.task.job.fd.vo.O2oReturnMoneyCheckReq;
import com.garneno.hys.task.job.fd.vo.TaoFdSyncReq;
import com.garneno.hys.task.service.FdMoneyCheckService;
import com.garneno.hys.task.service.FdSyncService;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.BiConsumer;

import org.springframework.context.ApplicationContext;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

/**
 * 按名称运行一个对账任务：FdJobMain 任务名 [JSON参数]
 */
public class FdJobMain {

    /**
     * LinkedHashMap keeps insertion order, so the usage line lists jobs in the order they are
     * registered.
     */
    private static final Map<String, BiConsumer<ApplicationContext, String>> JOBS = new LinkedHashMap<>();

    static {
        JOBS.put("thridFdSync", (c, p) -> c.getBean(FdSyncService.class).thridFdSync(JSON.parseObject(p, FdSyncReq.class)));
        JOBS.put("taoBaoSync", (c, p) -> c.getBean(FdSyncService.class).taoBaoSync(JSON.parseObject(p, TaoFdSyncReq.class)));
        JOBS.put("bankFdSync", (c, p) -> c.getBean(FdSyncService.class).bankFdSync(JSON.parseObject(p, BankFdSyncReq.class)));
        JOBS.put("canDaoFdSync", (c, p) -> c.getBean(FdSyncService.class).canDaoFdSync(JSON.parseObject(p, CanDaoFdSyncReq.class)));
        JOBS.put("o2oReturnMoneyCheck", (c, p) -> c.getBean(FdMoneyCheckService.class).o2oReturnMoneyCheck(JSON.parseObject(p, O2oReturnMoneyCheckReq.class)));
    }

    public static void main(String[] args) {
        // A missing or unknown name gives null, which prints usage and exits with status 2 before
        // any Spring context starts.
        BiConsumer<ApplicationContext, String> job = args.length > 0 ? JOBS.get(args[0]) : null;
        if (job == null) {
            System.err.println("usage: FdJobMain <job> [JSON param]; jobs: " + String.join(", ", JOBS.keySet()));
            System.exit(2);
        }
        try (AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext("com.garneno.hys.task.service")) {
            // Without a second argument the request is parsed from "{}", giving a request object
            // with no fields set from input.
            job.accept(context, args.length > 1 ? args[1] : "{}");
        }
    }
}
