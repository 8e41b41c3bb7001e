/*
 * File helpers for MIME lookup by extension, zip and gzip compression of a stream into a target
 * file, creating folders under the application cache, and saving Parcelable objects or Bundles as
 * marshalled Parcel bytes. Each save method has a matching read method that unmarshalls the same
 * bytes, so the two must be used as a pair. Most failures are logged under BaseApplication.TAG
 * rather than thrown. Callers therefore see failure only as a missing or partial file, or as a
 * null result.
 */
package com.jaltatia.mobile.leviathan.utils;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;
import android.webkit.MimeTypeMap;

import com.jaltatia.mobile.leviathan.application.BaseApplication;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class FileUtil {
	public static String getMimeType(File file) {
		return getMimeType(file.getName());
	}

	public static String getMimeType(String filename) {
		String mime = "*/*";
		int lastIdx = filename.lastIndexOf('.');
		if (lastIdx >= 0) {
			String extension = filename.substring(lastIdx + 1, filename.length());
			MimeTypeMap mtm = MimeTypeMap.getSingleton();
			mime = mtm.getMimeTypeFromExtension(extension);
			if (mime == null) {
				mime = "*/*";
			}
		}
		return mime;
	}

	public static void zipFile(File source, File target) {
		if (source != null && target != null) {
			try {
				// The stream opened here is closed by the stream overload, which closes the
				// buffered wrapper around it.
				FileInputStream fis = new FileInputStream(source);
				zipFile(fis, source.getName(), target);
			} catch (FileNotFoundException e) {
				Log.e(BaseApplication.TAG, "", e);
			}
		}
	}

	public static void zipFile(InputStream source, String filename, File target) {
		if (source != null && target != null && filename != null) {
			// An existing target is deleted first, so the archive is written from scratch.
			if (target.exists()) {
				target.delete();
			}
			ZipOutputStream zipOut = null;
			BufferedInputStream bis = null;
			try {
				target.createNewFile();
				bis = new BufferedInputStream(source, 8196);
				zipOut = new ZipOutputStream(new BufferedOutputStream(
						new FileOutputStream(target), 8196));
				zipOut.setMethod(ZipOutputStream.DEFLATED);
				// Deflate level 8 is chosen on the 0–9 scale.
				zipOut.setLevel(8);
				ZipEntry zipEntry = new ZipEntry(filename);
				// The declared entry size comes from available(). For a FileInputStream, that is
				// the number of bytes remaining.
				zipEntry.setSize(source.available());
				zipEntry.setTime(System.currentTimeMillis());
				zipOut.putNextEntry(zipEntry);

				byte[] bytes = new byte[8196];
				int length = -1;
				// Copies the data in 8196-byte chunks until read returns -1.
				while ((length = bis.read(bytes)) > -1) {
					zipOut.write(bytes, 0, length);
				}
				zipOut.closeEntry();
			} catch (Exception e) {
				Log.e(BaseApplication.TAG, "", e);
			} finally {
				try {
					if (zipOut != null) {
						// Closing zipOut finishes the archive and closes the file. Closing bis
						// also closes the caller's source stream.
						zipOut.close();
					}
					if (bis != null) {
						bis.close();
					}
				} catch (Exception e) {
					Log.e(BaseApplication.TAG, "", e);
				}
			}
		}
	}

	/**
	 * filename must be non-null, but it is not written into the gzip output.
	 */
	public static void gZipFile(InputStream source, String filename, File target) {
		if (source != null && target != null && filename != null) {
			if (target.exists()) {
				target.delete();
			}
			GZIPOutputStream gzipOs = null;
			BufferedInputStream bis = null;
			try {
				bis = new BufferedInputStream(source, 8196);
				gzipOs = new GZIPOutputStream(new BufferedOutputStream(
						new FileOutputStream(target), 8196));

				byte[] bytes = new byte[8196];
				int length = -1;
				while ((length = bis.read(bytes)) > -1) {
					gzipOs.write(bytes, 0, length);
				}
			} catch (IOException e) {
				Log.e(BaseApplication.TAG, "", e);
			} finally {
				try {
					if (gzipOs != null) {
						// close writes the gzip trailer. Without it, the output would be an
						// incomplete gzip file.
						gzipOs.close();
					}
					if (bis != null) {
						bis.close();
					}
				} catch (IOException e) {
					Log.e(BaseApplication.TAG, "", e);
				}
			}
		}
	}

	/**
	 * Creates the folder, including parents, under the application's cache folder. The File is
	 * returned even if mkdirs fails.
	 */
	public static File generateMyFilePath(BaseApplication app, String path) {
		File downloadCacheFolder = app.getCacheFolder();
		File filePath = new File(downloadCacheFolder, path);
		if (!filePath.exists()) {
			filePath.mkdirs();
		}
		return filePath;
	}

	@SuppressWarnings("resource")
	public static void saveParcelableToFile(Parcelable p, File f) {
		if (p == null) {
			throw new IllegalArgumentException("parcelable is null.");
		}
		if (f == null) {
			throw new IllegalArgumentException("file is null.");
		}
		if (!f.exists()) {
			try {
				f.createNewFile();
			} catch (IOException e) {
				Log.e(BaseApplication.TAG, "create file failed. file: "
						+ f.getAbsolutePath());
			}
		}

		Parcel parcel = Parcel.obtain();
		p.writeToParcel(parcel, 0);
		// marshall returns a byte array, so the parcel can be recycled before the file is written.
		byte[] bytes = parcel.marshall();
		parcel.recycle();
		FileOutputStream fos = null;

		try {
			fos = new FileOutputStream(f);
			fos.write(bytes);
			fos.flush();
		} catch (Exception e) {
			// On a write or close failure, the file is deleted so that no truncated file is left
			// behind.
			if (f.exists()) {
				f.delete();
			}
			Log.e(BaseApplication.TAG, "save parcelable to file failed, file: "
					+ f.getAbsolutePath(), e);
		} finally {
			try {
				if (fos != null) {
					fos.close();
				}
			} catch (Exception e) {
				if (f.exists()) {
					f.delete();
				}
				Log.e(BaseApplication.TAG,
						"save parcelable to file failed, file: "
								+ f.getAbsolutePath(), e);
			}
		}
	}

	/**
	 * 根据给出的文件，读取Parcel，在通过Creator创建出{@link Parcelable}，
	 * 请务必保证文件内容的Parcel类型与传入的Creator创建的类型一致
	 * 
	 * @param f
	 *            定义Parcelable类型的文件
	 * @param creator
	 *            Parcelable类型的Creator
	 * @return 指定Creator创建出的Parcelable
	 */
	public static <T extends Parcelable> T readParcelableFromFile(File f,
			Parcelable.Creator<T> creator) {
		// Reads the whole file into memory and unmarshalls it. The position is reset to 0 because
		// reading starts from the data position. A missing file or any IOException is logged and
		// gives null.
		if (f == null) {
			throw new IllegalArgumentException("f is null.");
		}
		if (creator == null) {
			throw new IllegalArgumentException("creator is null.");
		}
		FileInputStream fis = null;
		ByteArrayOutputStream baos = null;
		T p = null;
		try {
			fis = new FileInputStream(f);
			baos = new ByteArrayOutputStream();

			byte[] bytes = new byte[8192];
			int length = -1;
			while ((length = fis.read(bytes)) > -1) {
				baos.write(bytes, 0, length);
			}
			baos.flush();

			Parcel parcel = Parcel.obtain();
			parcel.unmarshall(baos.toByteArray(), 0, baos.size());
			parcel.setDataPosition(0);
			p = creator.createFromParcel(parcel);
			parcel.recycle();
		} catch (IOException e) {
			Log.e(BaseApplication.TAG,
					"read parcelable from file failed, file: "
							+ f.getAbsolutePath() + ", Creator: " + creator, e);
		} finally {
			try {
				if (fis != null) {
					fis.close();
				}
				if (baos != null) {
					baos.close();
				}
			} catch (IOException e) {
				Log.e(BaseApplication.TAG,
						"read parcelable from file failed, file: "
								+ f.getAbsolutePath() + ", Creator: " + creator, e);
			}
		}
		return p;
	}

	public static void saveBundleToFile(Bundle bundle, File targetFile) {
		// An existing file is removed first. The bundle is then written into a Parcel, and the
		// marshalled bytes are saved.
		if (targetFile.exists()) {
			targetFile.delete();
		}
		FileOutputStream fos = null;
		Parcel parcel = Parcel.obtain();
		try {
			fos = new FileOutputStream(targetFile);
			parcel.writeBundle(bundle);
			byte[] bytes = parcel.marshall();
			fos.write(bytes);
		} catch (Exception e) {
			Log.e(BaseApplication.TAG, "", e);
		} finally {
			try {
				parcel.recycle();
				if (fos != null) {
					fos.close();
				}
			} catch (Exception e) {
				Log.e(BaseApplication.TAG, "", e);
			}
		}
	}

	public static Bundle readBundleFromFile(File sourceFile) {
		// Returns null when the file is absent. It also returns null when reading or unmarshalling
		// fails.
		if (!sourceFile.exists()) {
			return null;
		}
		Bundle bundle = null;

		FileInputStream fis = null;
		Parcel parcel = Parcel.obtain();
		try {
			fis = new FileInputStream(sourceFile);
			// Sizes the buffer to the file length and fills it with a single read call.
			byte[] bytes = new byte[(int) sourceFile.length()];
			fis.read(bytes);
			parcel.unmarshall(bytes, 0, bytes.length);
			parcel.setDataPosition(0);
			bundle = parcel.readBundle();
		} catch (Exception e) {
			Log.e(BaseApplication.TAG, "", e);
		} finally {
			try {
				parcel.recycle();
				if (fis != null) {
					fis.close();
				}
			} catch (Exception e) {
				Log.e(BaseApplication.TAG, "", e);
			}
		}

		return bundle;
	}
}
