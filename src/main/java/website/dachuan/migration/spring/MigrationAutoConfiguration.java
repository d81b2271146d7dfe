/*
 * Binds MigrationProps and declares one runner bean that is built from those settings.
 */
package website.dachuan.migration.spring;

import org.springframework.boot.autoconfigure.AutoConfiguration;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.ApplicationContext;
import org.springframework.context.annotation.Bean;

import website.dachuan.migration.MigrationRun;
import website.dachuan.migration.MigrationTenantDataRun;
import website.dachuan.migration.props.MigrationProps;
import website.dachuan.migration.service.impl.TenantServiceImpl;

/**
 * Declares the {@link MigrationRunner} with its settings.
 */
@AutoConfiguration
@EnableConfigurationProperties(MigrationProps.class)
public class MigrationAutoConfiguration {

	@Bean
	public MigrationRunner migrationRunner(ApplicationContext applicationContext, MigrationProps props) {
		// The structure run uses the top-level script folder and the tenant-data run uses the
		// nested one, so with the defaults they read db/migration and db/tenant-data under the
		// temp copy.
		return new MigrationRunner(applicationContext, props, new TenantServiceImpl(),
				new MigrationRun(props.getScriptDirPath()),
				new MigrationTenantDataRun(props.getTenantData().getScriptDirPath()));
	}
}
