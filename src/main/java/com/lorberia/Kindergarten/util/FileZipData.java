/*
 * Packs files into a zip archive, streaming each one through a single shared 4096-byte buffer;
 * zipFiles wraps one file.
 */
package com.lorberia.Kindergarten.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;
import java.util.Collections;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class FileZipData {
	/** Writes the files, each under its own name, into a new zip file. */
	public static void zipFileData(Collection<File> files, File zipFile) throws IOException {
		// Creates the archive's folder so the output stream can be opened.
		zipFile.getParentFile().mkdirs();
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipFile));
		byte[] buf = new byte[4096];
		for (File file : files) {
			// Entries take only the file's name, so two files with the same name in different
			// folders give two entries with that name.
			out.putNextEntry(new ZipEntry(file.getName()));
			InputStream in = new FileInputStream(file);
			for (int n; (n = in.read(buf)) != -1;) {
				out.write(buf, 0, n);
			}
			in.close();
			out.closeEntry();
		}
		out.close();
	}

	public static void zipFiles(String srcPath, String zipPath) throws IOException {
		// A single file becomes a one-entry archive named after that file.
		zipFileData(Collections.singletonList(new File(srcPath)), new File(zipPath));
	}
}
