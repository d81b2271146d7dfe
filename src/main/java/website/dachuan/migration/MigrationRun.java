/*
 * Runs the files of one folder under the temp copy against a database, in file-name order, each at
 * most once per database and tenant. The plain run passes an empty tenant id. apply first checks
 * migration_history for the script and tenant pair, skips the script if that pair is already
 * recorded, and otherwise executes the script and records the pair. Subclasses reuse scripts, read
 * and apply.
 */
package website.dachuan.migration;

import static java.nio.charset.StandardCharsets.UTF_8;

import java.io.File;
import java.sql.Connection;
import java.util.Arrays;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.io.ByteArrayResource;
import org.springframework.core.io.support.EncodedResource;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.datasource.SingleConnectionDataSource;
import org.springframework.jdbc.datasource.init.ScriptUtils;

import website.dachuan.migration.utils.Files;

/**
 * Applies the copied scripts of a folder in name order, once per database and tenant ("" for none).
 */
public class MigrationRun {

	private final static Logger log = LoggerFactory.getLogger(MigrationRun.class);
	private final String scriptDirPath;

	public MigrationRun(final String scriptDirPath) {
		this.scriptDirPath = scriptDirPath;
	}

	public void run(Connection connection) throws Exception {
		// The try block owns the connection: it is closed after the last script, or at the first
		// failure, which also stops the remaining scripts.
		try (Connection c = connection) {
			for (File script : scripts()) {
				apply(c, script, read(script), "");
			}
		}
	}

	protected File[] scripts() {
		File[] files = new File(Files.TEMP, scriptDirPath).listFiles();
		Arrays.sort(files);
		return files;
	}

	protected String read(File script) throws Exception {
		return new String(java.nio.file.Files.readAllBytes(script.toPath()), UTF_8);
	}

	protected void apply(Connection c, File file, String sql, String tenantId) throws Exception {
		// Passing true suppresses close, so the template leaves c open for the scripts that
		// follow.
		JdbcTemplate jdbc = new JdbcTemplate(new SingleConnectionDataSource(c, true));
		String script = scriptDirPath + "/" + file.getName();
		jdbc.execute("create table if not exists migration_history (script varchar(255), tenant_id varchar(64))");
		// The key is the folder plus the file name, with the tenant id, for example
		// db/migration/V1.sql with '' in a plain run; a match means the script already ran here.
		if (jdbc.queryForObject("select count(*) from migration_history where script = ? and tenant_id = ?", Integer.class, script, tenantId) > 0) {
			return;
		}
		ScriptUtils.executeSqlScript(c, new EncodedResource(new ByteArrayResource(sql.getBytes(UTF_8)), UTF_8));
		// This runs only after the script succeeded, so a failed script stays unrecorded and is
		// tried again on the next start.
		jdbc.update("insert into migration_history (script, tenant_id) values (?, ?)", script, tenantId);
		log.info("applied {} for tenant '{}' on {}", script, tenantId, c.getMetaData().getURL());
	}
}
