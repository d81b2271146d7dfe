package website.dachuan.migration.entity;

/**
 * A tenant: its id and the JDBC URL of its own database, if any.
 */
public class TenantEntity {

	private final String tenantId;
	private final String url;

	public TenantEntity(String tenantId, String url) {
		this.tenantId = tenantId;
		this.url = url;
	}

	public String getTenantId() {
		return tenantId;
	}

	public String getUrl() {
		return url;
	}

	public boolean isIndependentDatabase() {
		return url != null && !url.isEmpty();
	}
}
