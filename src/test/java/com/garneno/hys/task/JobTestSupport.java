/*
 * Before each test class, starts the POP stub on a free port, points the mdt and erp data sources
 * at new in-memory H2 databases and builds the Spring context from the service package. The static
 * fields hand the context and the JdbcTemplates to the tests, and all of it is shut down after the
 * class.
 */
package com.garneno.hys.task;

import com.baomidou.dynamic.datasource.DynamicRoutingDataSource;

import java.io.File;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.jdbc.core.JdbcTemplate;

import pop.PopGatewayStub;

/**
 * Builds the context the way FdSyncServiceImpl.main does, on fresh H2 databases (MySQL mode) for mdt and erp,
 * with the POP gateway stand-in serving src/test/resources/pop.
 */
public abstract class JobTestSupport {
    protected static File popData;
    protected static AnnotationConfigApplicationContext context;
    protected static JdbcTemplate mdt;
    protected static JdbcTemplate erp;
    private static PopGatewayStub pop;

    @BeforeAll
    static void startContext() throws Exception {
        popData = new File(JobTestSupport.class.getResource("/pop").toURI());
        // Port 0 lets the system choose a free port, and start returns the port actually bound,
        // which feeds third.pop.url.
        pop = new PopGatewayStub(0, popData);
        System.setProperty("third.pop.url", "http://127.0.0.1:" + pop.start());
        // Named H2 memory databases with DB_CLOSE_DELAY=-1 live as long as the JVM, so the
        // nanoTime suffix keeps a test class from seeing rows left by an earlier one.
        long run = System.nanoTime();
        for (String ds : new String[]{"mdt", "erp"}) {
            String prefix = "spring.datasource.dynamic.datasource." + ds + ".";
            System.setProperty(prefix + "url", "jdbc:h2:mem:" + ds + run + ";MODE=MySQL;DATABASE_TO_LOWER=TRUE;DB_CLOSE_DELAY=-1");
            System.setProperty(prefix + "driver-class-name", "org.h2.Driver");
            System.setProperty(prefix + "username", "sa");
            System.setProperty(prefix + "password", "");
        }
        context = new AnnotationConfigApplicationContext("com.garneno.hys.task.service");
        DynamicRoutingDataSource dataSource = context.getBean(DynamicRoutingDataSource.class);
        // Both templates use the data sources the @DS mappers route to, so rows seeded here are
        // the ones the services read.
        mdt = new JdbcTemplate(dataSource.getDataSource("mdt"));
        erp = new JdbcTemplate(dataSource.getDataSource("erp"));
    }

    @AfterAll
    static void stopContext() {
        context.close();
        pop.stop();
    }
}
