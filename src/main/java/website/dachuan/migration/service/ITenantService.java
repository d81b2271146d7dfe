/*
 * Declares how tenants are read: from a table and from id and URL columns that the caller names,
 * over a connection the caller supplies.
 */
package website.dachuan.migration.service;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;

import website.dachuan.migration.entity.TenantEntity;

/**
 * Reads the tenants from the tenant table.
 */
public interface ITenantService {

	List<TenantEntity> queryTenantInfo(Connection connection, String tableName, String idColumn, String jdbcUrlColumn) throws SQLException;
}
