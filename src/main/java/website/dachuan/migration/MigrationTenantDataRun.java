package website.dachuan.migration;

import java.io.File;
import java.sql.Connection;
import java.util.List;

/**
 * Applies tenant data scripts: one with ${tenantId} per tenant, the id in its place; one without
 * it only in the primary call.
 */
public class MigrationTenantDataRun extends MigrationRun {

	public MigrationTenantDataRun(final String scriptDirPath) {
		super(scriptDirPath);
	}

	public void run(Connection connection, List<String> tenantIds, boolean primary) throws Exception {
		try (Connection c = connection) {
			for (File script : scripts()) {
				String sql = read(script);
				if (!sql.contains("${tenantId}")) {
					if (primary) {
						apply(c, script, sql, "");
					}
				} else if (tenantIds != null) {
					for (String tenantId : tenantIds) {
						apply(c, script, sql.replace("${tenantId}", tenantId), tenantId);
					}
				}
			}
		}
	}
}
