/*
 * Copies the .sql files of a classpath folder into a folder of the same name under the system temp
 * directory, where the runs list them, and deletes that whole tree.
 */
package website.dachuan.migration.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.springframework.core.io.Resource;
import org.springframework.core.io.support.PathMatchingResourcePatternResolver;
import org.springframework.util.FileCopyUtils;
import org.springframework.util.FileSystemUtils;

/**
 * The temp folder that the classpath scripts are copied into.
 */
public class Files {

	public static final File TEMP = new File(System.getProperty("java.io.tmpdir"), "migration");

	public static void cleanTemp() {
		deleteTemp();
	}

	public static void copyFile(String dirPath) throws IOException {
		File dir = new File(TEMP, dirPath);
		dir.mkdirs();
		// classpath*: gathers matches from every classpath root, and a later file with the same
		// name overwrites an earlier one.
		for (Resource resource : new PathMatchingResourcePatternResolver().getResources("classpath*:" + dirPath + "/*.sql")) {
			FileCopyUtils.copy(resource.getInputStream(), new FileOutputStream(new File(dir, resource.getFilename())));
		}
	}

	public static boolean deleteTemp() {
		FileSystemUtils.deleteRecursively(TEMP);
		// Returns true when the tree is gone afterwards, which includes the case where it never
		// existed.
		return !TEMP.exists();
	}
}
