/*
 * Spring setup for the jobs: component and mapper scanning, properties from
 * application.properties, MyBatis-Plus pagination, and a SQL injector that gives every BaseMapper
 * mapper a batchInsert method.
 */
package com.garneno.hys.task.service.config;

import com.baomidou.mybatisplus.core.injector.AbstractMethod;
import com.baomidou.mybatisplus.core.injector.DefaultSqlInjector;
import com.baomidou.mybatisplus.core.injector.ISqlInjector;
import com.baomidou.mybatisplus.core.metadata.TableInfo;
import com.baomidou.mybatisplus.extension.injector.methods.InsertBatchSomeColumn;
import com.baomidou.mybatisplus.extension.plugins.MybatisPlusInterceptor;
import com.baomidou.mybatisplus.extension.plugins.inner.PaginationInnerInterceptor;

import java.util.List;

import org.mybatis.spring.annotation.MapperScan;
import org.springframework.boot.autoconfigure.EnableAutoConfiguration;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.PropertySource;

/**
 * 任务的Spring配置，FdSyncServiceImpl.main扫描com.garneno.hys.task.service时由此启动
 */
@Configuration
@EnableAutoConfiguration
@ComponentScan("com.garneno.hys.task")
@MapperScan("com.garneno.hys.task.dao.mapper")
@PropertySource("classpath:application.properties")
public class TaskConfig {

    @Bean
    public MybatisPlusInterceptor mybatisPlusInterceptor() {
        MybatisPlusInterceptor interceptor = new MybatisPlusInterceptor();
        // When a Page argument is passed, PaginationInnerInterceptor adds a count query and a
        // limit to the select; without this bean Page queries are not paged.
        interceptor.addInnerInterceptor(new PaginationInnerInterceptor());
        return interceptor;
    }

    /**
     * 每个mapper的batchInsert；del列不写入，取列默认值0
     */
    @Bean
    public ISqlInjector sqlInjector() {
        return new DefaultSqlInjector() {
            @Override
            public List<AbstractMethod> getMethodList(Class<?> mapperClass, TableInfo tableInfo) {
                // Taking super's list first keeps the stock BaseMapper methods, and the new method
                // is only appended to it.
                List<AbstractMethod> methods = super.getMethodList(mapperClass, tableInfo);
                // InsertBatchSomeColumn builds one multi-row INSERT over the columns that pass the
                // predicate, so leaving del out means inserted rows take the column's database
                // default. Example: a list of three bills becomes a single INSERT with three
                // VALUES groups.
                methods.add(new InsertBatchSomeColumn("batchInsert", field -> !"del".equals(field.getColumn())));
                return methods;
            }
        };
    }
}
