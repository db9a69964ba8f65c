/*
 * Stand-in for the support library's FileProvider, which no registry serves (stubs/, see README).
 * A ContentProvider that the manifest declares with the meta-data android.support.FILE_PROVIDER_PATHS:
 * getUriForFile maps a file under one of the roots that those paths name to
 * content://<authority>/<root name>/<path>, and the provider serves such a uri back as that file.
 */
package android.support.v4.content;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.res.XmlResourceParser;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;
import android.webkit.MimeTypeMap;

import org.xmlpull.v1.XmlPullParser;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Unlike the support library's FileProvider, whose attachInfo throws a SecurityException when the
 * provider is exported or does not grant uri permissions, this stub makes no check of its manifest
 * entry.
 */
public class FileProvider extends ContentProvider {

	private static final String META_DATA_FILE_PROVIDER_PATHS = "android.support.FILE_PROVIDER_PATHS";

	public static Uri getUriForFile(Context context, String authority, File file) {
		String path = canonical(file);
		Map.Entry<String, File> best = null;
		for (Map.Entry<String, File> root : getRoots(context, authority).entrySet()) {
			String rootPath = root.getValue().getPath();
			if ((path.equals(rootPath) || path.startsWith(rootPath + "/"))
					&& (best == null || rootPath.length() > best.getValue().getPath().length())) {
				best = root;
			}
		}
		if (best == null) {
			throw new IllegalArgumentException("Failed to find configured root that contains " + path);
		}
		String relative = path.substring(Math.min(path.length(), best.getValue().getPath().length() + 1));
		return new Uri.Builder().scheme("content").authority(authority)
				.encodedPath(Uri.encode(best.getKey()) + '/' + Uri.encode(relative, "/")).build();
	}

	/** The roots that the provider's paths XML names, by name. */
	private static Map<String, File> getRoots(Context context, String authority) {
		PackageManager pm = context.getPackageManager();
		ProviderInfo info = pm.resolveContentProvider(authority, PackageManager.GET_META_DATA);
		XmlResourceParser in = info == null ? null : info.loadXmlMetaData(pm, META_DATA_FILE_PROVIDER_PATHS);
		if (in == null) {
			throw new IllegalArgumentException("Couldn't find meta-data for provider with authority " + authority);
		}
		Map<String, File> roots = new LinkedHashMap<String, File>();
		try {
			for (int type = in.next(); type != XmlPullParser.END_DOCUMENT; type = in.next()) {
				if (type != XmlPullParser.START_TAG) {
					continue;
				}
				// Only files-path, cache-path and external-path become roots here; other tags that
				// the support library maps, such as external-files-path and external-cache-path,
				// are skipped.
				File base = null;
				if ("files-path".equals(in.getName())) {
					base = context.getFilesDir();
				} else if ("cache-path".equals(in.getName())) {
					base = context.getCacheDir();
				} else if ("external-path".equals(in.getName())) {
					base = Environment.getExternalStorageDirectory();
				}
				String path = in.getAttributeValue(null, "path");
				if (base != null) {
					roots.put(in.getAttributeValue(null, "name"), new File(canonical(path == null ? base : new File(base, path))));
				}
			}
		} catch (Exception e) {
			throw new IllegalArgumentException("Failed to parse " + META_DATA_FILE_PROVIDER_PATHS, e);
		} finally {
			in.close();
		}
		return roots;
	}

	private static String canonical(File file) {
		try {
			return file.getCanonicalPath();
		} catch (IOException e) {
			throw new IllegalArgumentException("Failed to resolve canonical path for " + file);
		}
	}

	private File getFileForUri(Uri uri) {
		String root = uri.getPathSegments().get(0);
		File base = getRoots(getContext(), uri.getAuthority()).get(root);
		if (base == null) {
			throw new IllegalArgumentException("Unable to find configured root for " + uri);
		}
		File file = new File(canonical(new File(base, uri.getPath().substring(root.length() + 2))));
		if (!file.getPath().startsWith(base.getPath() + "/")) {
			throw new SecurityException("Resolved path jumped beyond configured root");
		}
		return file;
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		File file = getFileForUri(uri);
		// The projection is ignored and both columns always come back, whereas the support
		// library's query returns only the columns requested.
		MatrixCursor cursor = new MatrixCursor(new String[] { OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE });
		cursor.addRow(new Object[] { file.getName(), file.length() });
		return cursor;
	}

	@Override
	public String getType(Uri uri) {
		String name = getFileForUri(uri).getName();
		String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(name.substring(name.lastIndexOf('.') + 1));
		return mime != null ? mime : "application/octet-stream";
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		return ParcelFileDescriptor.open(getFileForUri(uri), ParcelFileDescriptor.parseMode(mode));
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		throw new UnsupportedOperationException("No external inserts");
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException("No external updates");
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return getFileForUri(uri).delete() ? 1 : 0;
	}
}
