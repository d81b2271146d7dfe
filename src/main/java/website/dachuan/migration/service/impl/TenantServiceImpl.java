/*
 * Reads every row of the named tenant table into a tenant, taking the id column first and the URL
 * column second.
 */
package website.dachuan.migration.service.impl;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.datasource.SingleConnectionDataSource;

import website.dachuan.migration.entity.TenantEntity;
import website.dachuan.migration.service.ITenantService;

/**
 * Reads the tenant table, then closes the connection.
 */
public class TenantServiceImpl implements ITenantService {

	@Override
	public List<TenantEntity> queryTenantInfo(Connection connection, String tableName, String idColumn, String jdbcUrlColumn) throws SQLException {
		// The connection is closed on return, so callers must pass a connection they no longer
		// need.
		try (Connection c = connection) {
			// Values are read by position, so the URL always comes from the second selected
			// column, whatever that column is called.
			return new JdbcTemplate(new SingleConnectionDataSource(c, true)).query("select " + idColumn + ", " + jdbcUrlColumn + " from " + tableName,
					(rs, i) -> new TenantEntity(rs.getString(1), rs.getString(2)));
		}
	}
}
