/*
 * Extracts every entry of a zip through java.util.zip.ZipFile, streaming each file through an 8 KB
 * buffer and creating parent directories as needed. Directory entries only create directories and
 * are left out of the returned list.
 */
package app.download;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

/**
 * Unpacks a zip archive (a font zip, a .ptk) into a directory, keeping the entries' paths.
 */
public class ZipExtractor {

	/**
	 * @return the files written, in archive order
	 * @throws ZipException when an entry would land outside destDir (such as "../x")
	 */
	public static List<File> unzip(File zip, String destDir) throws IOException {
		File dir = new File(destDir);
		// The trailing separator makes the prefix test exact, so a sibling such as /data/appX is
		// not taken as inside /data/app.
		String root = dir.getCanonicalPath() + File.separator;
		List<File> files = new ArrayList<File>();
		ZipFile zipFile = new ZipFile(zip);
		try {
			Enumeration<? extends ZipEntry> entries = zipFile.entries();
			while (entries.hasMoreElements()) {
				ZipEntry entry = entries.nextElement();
				File target = new File(dir, entry.getName());
				// Canonical paths resolve ".." and links before the check, and the check runs
				// before anything is written for that entry.
				if (!target.getCanonicalPath().startsWith(root)) {
					throw new ZipException("entry outside the target dir: " + entry.getName());
				}
				if (entry.isDirectory()) {
					target.mkdirs();
					continue;
				}
				target.getParentFile().mkdirs();
				InputStream in = zipFile.getInputStream(entry);
				OutputStream out = new FileOutputStream(target);
				try {
					byte[] buffer = new byte[8192];
					int n;
					while ((n = in.read(buffer)) != -1) {
						out.write(buffer, 0, n);
					}
				} finally {
					// Both streams are closed even when a copy fails, and the outer finally closes
					// the archive.
					out.close();
					in.close();
				}
				files.add(target);
			}
		} finally {
			zipFile.close();
		}
		return files;
	}
}
