/*
 * Holds the settings bound under the migration prefix: the folder of structure scripts, and a
 * nested group for tenant data with an enabled flag, its own script folder, the primary member's
 * id, and the table and columns that list the tenants.
 */
package website.dachuan.migration.props;

import org.springframework.boot.context.properties.ConfigurationProperties;

/**
 * Settings under the prefix {@code migration}.
 */
@ConfigurationProperties(prefix = "migration")
public class MigrationProps {

	private String scriptDirPath = "db/migration";
	/**
	 * Final and created here, so binding fills this instance through its setters instead of
	 * replacing it.
	 */
	private final TenantData tenantData = new TenantData();

	public String getScriptDirPath() {
		return scriptDirPath;
	}

	public void setScriptDirPath(String scriptDirPath) {
		this.scriptDirPath = scriptDirPath;
	}

	public TenantData getTenantData() {
		return tenantData;
	}

	public static class TenantData {

		/**
		 * A boolean field defaults to false, so tenant data stays off unless it is set.
		 */
		private boolean enabled;
		private String scriptDirPath = "db/tenant-data";
		/**
		 * This has no default, and neither do the three tenant-table settings below, so each stays
		 * null until it is configured.
		 */
		private String primaryDataBaseId;
		private String tenantTableName;
		private String tenantTableIdColumn;
		private String jdbcUrlColumn;

		public boolean isEnabled() {
			return enabled;
		}

		public void setEnabled(boolean enabled) {
			this.enabled = enabled;
		}

		public String getScriptDirPath() {
			return scriptDirPath;
		}

		public void setScriptDirPath(String scriptDirPath) {
			this.scriptDirPath = scriptDirPath;
		}

		public String getPrimaryDataBaseId() {
			return primaryDataBaseId;
		}

		public void setPrimaryDataBaseId(String primaryDataBaseId) {
			this.primaryDataBaseId = primaryDataBaseId;
		}

		public String getTenantTableName() {
			return tenantTableName;
		}

		public void setTenantTableName(String tenantTableName) {
			this.tenantTableName = tenantTableName;
		}

		public String getTenantTableIdColumn() {
			return tenantTableIdColumn;
		}

		public void setTenantTableIdColumn(String tenantTableIdColumn) {
			this.tenantTableIdColumn = tenantTableIdColumn;
		}

		public String getJdbcUrlColumn() {
			return jdbcUrlColumn;
		}

		public void setJdbcUrlColumn(String jdbcUrlColumn) {
			this.jdbcUrlColumn = jdbcUrlColumn;
		}
	}
}
