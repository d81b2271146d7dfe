/*
 * Starts the test application and then checks, over fresh JDBC connections, which tenant ids and
 * how many tenant rows the migrations left in the H2 in-memory databases master and db2.
 */
package website.dachuan.migration;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;
import org.springframework.boot.SpringApplication;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.datasource.DriverManagerDataSource;

/**
 * Starts the application twice and reads what the migrations left in each database.
 */
class MigrationRunnerTest {

	@Test
	void structureReachesEveryMemberAndTenantDataLandsWhereTheTenantLives() {
		try (ConfigurableApplicationContext application = SpringApplication.run(MigrationApplication.class)) {
			// A second start runs while the first context is still open, and the expected values
			// below must hold after both starts.
			SpringApplication.run(MigrationApplication.class).close();
			// master must hold one tenant_data row, for t1, and four tenant rows, while db2 must
			// hold one row, for t2, and an empty tenant table.
			assertEquals("[t1] 4", read("master"));
			assertEquals("[t2] 0", read("db2"));
		}
	}

	@Test
	void aMissingPrimaryFailsTheStart() {
		Exception e = assertThrows(IllegalStateException.class,
				() -> SpringApplication.run(MigrationApplication.class, "--migration.tenant-data.primary-data-base-id=none"));
		// The exception thrown by the start wraps the reported error, so the expected message is
		// checked on its cause.
		assertEquals("多租户模式下，未查询到主数据源，请检查配置项是否正确！", e.getCause().getMessage());
	}

	private static String read(String database) {
		JdbcTemplate jdbc = new JdbcTemplate(new DriverManagerDataSource("jdbc:h2:mem:" + database));
		return jdbc.queryForList("select tenant_id from tenant_data", String.class) + " " + jdbc.queryForObject("select count(*) from tenant", Integer.class);
	}
}
