/*
 * Boots the whole application against an in-memory H2 database and checks its JPA and transaction
 * wiring. Rows saved through the repository are read back through JDBC, so all the injected beans
 * must reach one database. The Spring context, and with it the database, is shared by every test,
 * so clear empties the item table first.
 */
package y9.autoConfiguration.jpa;

import static org.assertj.core.api.Assertions.assertThat;

import com.alibaba.druid.pool.DruidDataSource;

import javax.persistence.EntityManagerFactory;

import net.risesoft.y9.Y9Context;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.context.ApplicationContext;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.orm.jpa.vendor.HibernateJpaVendorAdapter;
import org.springframework.transaction.aspectj.AnnotationTransactionAspect;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.support.TransactionTemplate;

import y9.ItemAdminApplication;
import y9.itemAdmin.Item;
import y9.itemAdmin.ItemRepository;

@SpringBootTest(classes = ItemAdminApplication.class)
class JpaConfiguration4ItemAdminTest {

    @Autowired
    private ItemRepository itemRepository;

    @Autowired
    private JdbcTemplate defaultJdbcTemplate;

    /**
     * When several transaction managers exist, Spring picks the bean whose name matches this field
     * name.
     */
    @Autowired
    private PlatformTransactionManager itemAdminTransactionManager;

    @Autowired
    private DruidDataSource defaultDataSource;

    @Autowired
    private EntityManagerFactory itemAdminEntityManagerFactory;

    @Autowired
    private ApplicationContext context;

    @BeforeEach
    void clear() {
        // Without this, rows left by an earlier test would break the containsExactly checks.
        itemRepository.deleteAll();
    }

    /**
     * Name is the primary key, so saving one name twice updates a row instead of adding one.
     */
    private void save(String name) {
        Item item = new Item();
        item.name = name;
        itemRepository.save(item);
    }

    @Test
    void repositorySavesRowsIntoTheTableMadeAtStart() {
        save("a");
        assertThat(itemRepository.findById("a")).isPresent();
        // Reading through plain JDBC proves a table named item holds the row the repository wrote.
        assertThat(defaultJdbcTemplate.queryForList("select name from item", String.class)).containsExactly("a");
    }

    @Test
    void transactionManagerRollsBackAndCommits() {
        TransactionTemplate transaction = new TransactionTemplate(itemAdminTransactionManager);
        transaction.executeWithoutResult(status -> {
            save("rolled back");
            // Marks the whole transaction for rollback, so the save above is discarded; this works
            // only if the repository joins this manager's transaction.
            status.setRollbackOnly();
        });
        transaction.executeWithoutResult(status -> save("committed"));
        assertThat(itemRepository.findAll()).extracting(item -> item.name).containsExactly("committed");
    }

    @Test
    void druidSettingsAreBoundOntoThePool() {
        assertThat(defaultDataSource.getUrl()).isEqualTo("jdbc:h2:mem:itemadmin");
        assertThat(defaultDataSource.getMaxActive()).isEqualTo(7);
    }

    @Test
    void classEntriesWinOverSpringJpaProperties() {
        // Values are compared as strings, so an entry stored as the number 100 or Boolean true
        // would fail.
        assertThat(itemAdminEntityManagerFactory.getProperties()).containsEntry("hibernate.format_sql", "true")
            .containsEntry("hibernate.show_sql", "true").containsEntry("hibernate.jdbc.batch_size", "100")
            .containsEntry("hibernate.hbm2ddl.auto", "update")
            .containsEntry("hibernate.dialect", "org.hibernate.dialect.H2Dialect");
    }

    @Test
    void transactionManagementRunsInAspectjMode() {
        // hasSize(1) fails both when no aspect is registered and when two are.
        assertThat(context.getBeansOfType(AnnotationTransactionAspect.class)).hasSize(1);
    }

    @Test
    void conditionalBeansAreMadeWhenNoneIsSupplied() {
        // getBean throws when no such bean exists, so a missing bean fails here before isNotNull
        // runs.
        assertThat(context.getBean(Y9Context.class)).isNotNull();
        assertThat(context.getBean("jpaVendorAdapter")).isInstanceOf(HibernateJpaVendorAdapter.class);
    }
}
