package com.jaltatia.mobile.leviathan.entity;

import java.io.File;

/**
 * A file sent as one part of a multipart request.
 */
public class UploadEntity {
	/** name of the form part */
	public String name;
	/** the file sent in the part */
	public File file;

	public UploadEntity(String name, File file) {
		this.name = name;
		this.file = file;
	}

	@Override
	public String toString() {
		// Part of the cache key, so it names the file and its last change.
		return "UploadEntity [name=" + name + ", file=" + file
				+ ", modified=" + (file == null ? 0 : file.lastModified()) + "]";
	}
}
