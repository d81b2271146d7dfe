/*
 * Routes every connection request to the member named by primary, while getDataSources still
 * returns the full map of named members for callers that need each one.
 */
package website.dachuan.migration;

import java.util.HashMap;
import java.util.Map;

import javax.sql.DataSource;

import org.springframework.jdbc.datasource.lookup.AbstractRoutingDataSource;

/**
 * A data source over named members; its connections come from the primary member.
 */
public class DynamicRoutingDataSource extends AbstractRoutingDataSource {

	private final Map<String, DataSource> dataSources;
	private final String primary;

	public DynamicRoutingDataSource(final Map<String, DataSource> dataSources, final String primary) {
		this.dataSources = dataSources;
		this.primary = primary;
		// The base class gets a copy, so later changes to the caller's map show in getDataSources
		// but not in the routing targets.
		setTargetDataSources(new HashMap<>(dataSources));
	}

	@Override
	protected Object determineCurrentLookupKey() {
		return primary;
	}

	public Map<String, DataSource> getDataSources() {
		return dataSources;
	}
}
