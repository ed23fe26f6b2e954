/*
 * Sets up the Spring JPA wiring for the item admin module. Repositories found under a configured
 * package use an entity manager factory built on the `y9TenantDataSource` bean. They also use a
 * JPA transaction manager bound to that factory, which is linked through the bean names
 * `itemAdminEntityManagerFactory` and `itemAdminTransactionManager`. Separately, it exposes a
 * Druid pool named `defaultDataSource`, bound from `flowable.druid` settings, plus a
 * `JdbcTemplate` over that pool.
 */
package y9.autoConfiguration.jpa;

import com.alibaba.druid.pool.DruidDataSource;
import com.alibaba.druid.spring.boot.autoconfigure.DruidDataSourceBuilder;

import java.util.HashMap;
import java.util.Map;

import javax.persistence.EntityManagerFactory;
import javax.sql.DataSource;

import net.risesoft.y9.Y9Context;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.boot.autoconfigure.orm.jpa.JpaProperties;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.AdviceMode;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.env.Environment;
import org.springframework.data.jpa.repository.config.EnableJpaRepositories;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.datasource.lookup.JndiDataSourceLookup;
import org.springframework.orm.jpa.JpaTransactionManager;
import org.springframework.orm.jpa.JpaVendorAdapter;
import org.springframework.orm.jpa.LocalContainerEntityManagerFactoryBean;
import org.springframework.orm.jpa.vendor.HibernateJpaVendorAdapter;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.annotation.EnableTransactionManagement;

@Configuration
@EnableConfigurationProperties({JpaProperties.class})
@EnableTransactionManagement(proxyTargetClass = true, mode = AdviceMode.ASPECTJ)
@EnableJpaRepositories(basePackages = {"${y9.app.itemAdmin.jpa.packagesToScanRepository}"},
    entityManagerFactoryRef = "itemAdminEntityManagerFactory", transactionManagerRef = "itemAdminTransactionManager")
public class JpaConfiguration4ItemAdmin {

    private JndiDataSourceLookup jndiDataSourceLookup = new JndiDataSourceLookup();

    @Autowired
    private Environment environment;

    @Autowired
    private JpaProperties jpaProperties;

    // Registered only when no other Y9Context bean already exists.
    @Bean
    @ConditionalOnMissingBean(value = Y9Context.class)
    public Y9Context y9Context() {
        return new Y9Context();
    }

    @Bean
    @ConditionalOnMissingBean
    public JpaVendorAdapter jpaVendorAdapter() {
        return new HibernateJpaVendorAdapter();
    }

    // ## FLOWABLE DATASOURCE
    // ====================================================
    @ConfigurationProperties("flowable.druid")
    @Bean(name = "defaultDataSource")
    public DruidDataSource y9FlowableDS() {
        return DruidDataSourceBuilder.create().build();
    }

    @Bean(name = "defaultJdbcTemplate")
    public JdbcTemplate defaultJdbcTemplate(@Qualifier("defaultDataSource") DruidDataSource defaultDataSource) {
        return new JdbcTemplate(defaultDataSource);
    }

    @Bean(name = "itemAdminEntityManagerFactory")
    public LocalContainerEntityManagerFactoryBean itemAdminEntityManagerFactory(
            @Qualifier("y9TenantDataSource") DataSource y9TenantDataSource) {
        LocalContainerEntityManagerFactoryBean em = new LocalContainerEntityManagerFactoryBean();
        em.setDataSource(y9TenantDataSource);
        // Takes the adapter from this class's own bean method rather than from an injected
        // parameter.
        em.setJpaVendorAdapter(this.jpaVendorAdapter());
        String basePackages = environment.getProperty("y9.app.itemAdmin.jpa.packagesToScanEntity");
        // Only one entity package is scanned, taken from that single property value.
        em.setPackagesToScan(new String[] {basePackages});
        em.setJpaPropertyMap(jpaProperties.getProperties());

        Map<String, Object> map = new HashMap<>();
        // This map is merged into the properties already set from JpaProperties, so its keys
        // override any entries with the same name from spring.jpa.properties.
        map.put("hibernate.dialect", environment.getProperty("spring.jpa.properties.hibernate.dialect"));
        map.put("hibernate.hbm2ddl.auto", "update");
        map.put("hibernate.show_sql", "true");
        // Lets Hibernate group up to 100 inserts or updates into one JDBC batch.
        map.put("hibernate.jdbc.batch_size", "100");
        map.put("hibernate.cache.use_second_level_cache", "false");
        map.put("hibernate.cache.use_query_cache", "false");
        em.setJpaPropertyMap(map);

        return em;
    }

    // The bean name must match transactionManagerRef on @EnableJpaRepositories, or the
    // repositories cannot find their transaction manager.
    @Bean(name = "itemAdminTransactionManager")
    public PlatformTransactionManager itemAdminTransactionManager(
            @Qualifier("itemAdminEntityManagerFactory") EntityManagerFactory emf) {
        JpaTransactionManager transactionManager = new JpaTransactionManager();
        transactionManager.setEntityManagerFactory(emf);
        return transactionManager;
    }

}
