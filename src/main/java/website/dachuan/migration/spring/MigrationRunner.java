/*
 * Gathers every DataSource bean at construction, replacing each recognised routing data source
 * with the named sources it holds. On start it copies two script directories, runs structure
 * migration on each collected source, and then, if tenant data is enabled, seeds tenant data.
 * Tenant rows are read from the primary source, and each source is then given the tenant ids that
 * belong to it. The source map is emptied when a run finishes or on close, and temp files are
 * deleted on destroy.
 */
package website.dachuan.migration.spring;

import java.io.Closeable;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.annotation.PreDestroy;
import javax.sql.DataSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.ApplicationArguments;
import org.springframework.boot.ApplicationRunner;
import org.springframework.context.ApplicationContext;
import org.springframework.core.annotation.Order;

import website.dachuan.migration.MigrationRun;
import website.dachuan.migration.MigrationTenantDataRun;
import website.dachuan.migration.entity.TenantEntity;
import website.dachuan.migration.props.MigrationProps;
import website.dachuan.migration.service.ITenantService;
import website.dachuan.migration.utils.Files;

@SuppressWarnings("all")
@Order(1)
public class MigrationRunner implements ApplicationRunner, Closeable {

	private final static Logger log = LoggerFactory.getLogger(MigrationRunner.class);
	private final MigrationProps props;
	private final ITenantService tenantService;
	private final MigrationRun migrationRun;
	private final MigrationTenantDataRun migrationTenantDataRun;
	/**
	 * Keyed by bean name, or by the names a routing source reports; a later entry with the same
	 * key replaces an earlier one, and HashMap order means sources are not migrated in any fixed
	 * order.
	 */
	private final Map<String, DataSource> dataSourceMap = new HashMap<>();

	public MigrationRunner(final ApplicationContext applicationContext,
						   final MigrationProps props,
						   final ITenantService tenantService,
						   final MigrationRun migrationRun,
						   final MigrationTenantDataRun migrationTenantDataRun) {
		this.props = props;
		this.tenantService = tenantService;
		this.migrationRun = migrationRun;
		this.migrationTenantDataRun = migrationTenantDataRun;

		final Map<String, DataSource> dssMap = applicationContext.getBeansOfType(DataSource.class);
		if (dssMap.isEmpty()) {
			return;
		}
		try {
			// Passing false checks that the class is on the classpath without initialising it; if
			// it is absent, the catch block repeats the loop without naming that type.
			Class.forName("com.baomidou.dynamic.datasource.DynamicRoutingDataSource", false, this.getClass().getClassLoader());
			for (Map.Entry<String, DataSource> entry : dssMap.entrySet()) {
				// The router bean itself is not kept, only its member sources, so each physical
				// database is migrated under its own name.
				if (entry.getValue() instanceof com.baomidou.dynamic.datasource.DynamicRoutingDataSource) {
					dataSourceMap.putAll(((com.baomidou.dynamic.datasource.DynamicRoutingDataSource) entry.getValue()).getDataSources());
				} else if (entry.getValue() instanceof website.dachuan.migration.DynamicRoutingDataSource) {
					dataSourceMap.putAll(((website.dachuan.migration.DynamicRoutingDataSource) entry.getValue()).getDataSources());
				} else {
					dataSourceMap.put(entry.getKey(), entry.getValue());
				}
			}
		} catch (ClassNotFoundException e) {
			log.debug("com.baomidou.dynamic.datasource.DynamicRoutingDataSource ClassNotFoundException");
			for (Map.Entry<String, DataSource> entry : dssMap.entrySet()) {
				if (entry.getValue() instanceof website.dachuan.migration.DynamicRoutingDataSource) {
					dataSourceMap.putAll(((website.dachuan.migration.DynamicRoutingDataSource) entry.getValue()).getDataSources());
				} else {
					dataSourceMap.put(entry.getKey(), entry.getValue());
				}
			}
		}
	}


	@Override
	public void run(ApplicationArguments args) throws Exception {
		// Runs before the empty check, so temp cleanup happens even when no source exists.
		Files.cleanTemp();

		// With no sources, no scripts are copied and no migration runs.
		if (dataSourceMap.keySet().size() == 0) {
			return;
		}

		//复制文件包含了tenantData的脚本
		Files.copyFile(props.getScriptDirPath());
		Files.copyFile(props.getTenantData().getScriptDirPath());

		for (Map.Entry<String, DataSource> e : dataSourceMap.entrySet()) {
			try {
				//执行结构变更
				migrationRun.run(e.getValue().getConnection());
			} catch (Exception exception) {
				log.error("migrationRun error", exception);
				// The first failed structure migration ends the JVM with status 1, so the
				// remaining sources are not migrated.
				System.exit(1);
			}
		}

		// With tenant data disabled, the run ends after structure migration.
		if (!props.getTenantData().isEnabled()) {
			dataSourceMap.clear();
			return;
		}

		String primaryDataBaseId = props.getTenantData().getPrimaryDataBaseId();
		String tenantTable = props.getTenantData().getTenantTableName();
		String tenantTableId = props.getTenantData().getTenantTableIdColumn();
		String tenantJdbcUrl = props.getTenantData().getJdbcUrlColumn();

		// The id must match a key after expansion, meaning a routing member's name or a plain bean
		// name, not the router's bean name.
		DataSource primary = dataSourceMap.get(primaryDataBaseId);
		if (primary == null) {
			throw new RuntimeException("多租户模式下，未查询到主数据源，请检查配置项是否正确！");
		}
		// This connection is opened only as a check and is closed by try-with-resources straight
		// away.
		try (Connection c = primary.getConnection()) {
			if (c == null) {
				throw new RuntimeException("多租户模式下，主数据源连接异常，请检查配置项是否正确！");
			}
		}
		//查询租户信息
		migrationTenantDataRun.run(primary.getConnection(), null, true);
		List<TenantEntity> tenantEntities = tenantService.queryTenantInfo(primary.getConnection(), tenantTable, tenantTableId, tenantJdbcUrl);
		// A null or empty tenant list ends the run without any per-source tenant data step.
		if (tenantEntities == null || tenantEntities.size() < 1) {
			dataSourceMap.clear();
			return;
		}

		for (Map.Entry<String, DataSource> e : dataSourceMap.entrySet()) {
			List<String> tenantIds;
			// Example: shared tenant A and independent tenant B with url U give the primary [A],
			// and give [B] to any source whose connection URL equals U; tenants with null or empty
			// ids are dropped.
			if (props.getTenantData().getPrimaryDataBaseId().equals(e.getKey())) {
				tenantIds = tenantEntities.stream().filter(t -> !t.isIndependentDatabase())
						.filter(t -> t.getTenantId() != null && t.getTenantId().length() > 0)
						.map(TenantEntity::getTenantId).collect(Collectors.toList());
			} else {
				tenantIds = tenantEntities.stream().filter(TenantEntity::isIndependentDatabase)
						.filter(t -> t.getTenantId() != null && t.getTenantId().length() > 0)
						.filter(t -> {
							// Opens a connection for each independent tenant on each source; on
							// SQLException the error is logged and that tenant is left out.
							try (Connection c = e.getValue().getConnection()) {
								return t.getUrl().equals(c.getMetaData().getURL());
							} catch (SQLException sqlException) {
								log.error(log.getName(), sqlException);
							}
							return false;
						}).map(TenantEntity::getTenantId).collect(Collectors.toList());
			}



			//执行初始化数据
			migrationTenantDataRun.run(e.getValue().getConnection(), tenantIds, false);
		}
		dataSourceMap.clear();
	}

	@Override
	public void close() {
		dataSourceMap.clear();
	}

	@PreDestroy
	public void destroy() {
		// A failed delete is only logged; shutdown continues.
		if (!Files.deleteTemp()) {
			log.error("migration 文件夹删除失败！");
		}
	}
}
