/*
 * Keeps a local cache of remote files in the app's private files directory, naming each file by an
 * MD5 hash of its URL plus a cleaned copy of the URL's last path segment. A download runs in an
 * AsyncTask: it writes into a ".temp" sibling and renames it to the real name only when its length
 * matches the expected size. loadIntoFile makes a CancellableFileDownload that is both the handle
 * returned to the caller and the listener of the task, and the two share one HttpGet. Aborting
 * that request stops the transfer and silences later callbacks.
 */
package com.wellalin.bettervideos.model;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import com.wellalin.bettervideos.BetterVideosApplicationActivity;
import com.wellalin.bettervideos.utils.ICancellableTask;
import com.wellalin.bettervideos.utils.Utils;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigInteger;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.security.InvalidParameterException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Date;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

/*
 * Manages a local cache of remote files.
 */
public class FileCache {

	/**
	 * On failure the resource passed is null, both for the immediate failures in loadIntoFile and
	 * for a failed background download.
	 */
	public interface IFileDownloadListener {
		public abstract void onDownloadComplete(boolean success, File resource);
	}

	/**
	 * Called only while a body of known positive length is being read. The percent is bytes
	 * written so far times 100 divided by the content length.
	 */
	public interface IFileDownloadProgressListener extends IFileDownloadListener {
		public abstract void onDownloadProgress(int percentComplete);
	}

	/**
	 * Deletes every file in the app's files directory, not only cache entries. A file that cannot
	 * be deleted now is marked for deletion when the VM exits.
	 */
	public static void clear() {
		// Cleanup retained files
		String[] fileList = BetterVideosApplicationActivity.getInstance().fileList();
		for (int i = 0; i < fileList.length; i++) {
			File file = new File(BetterVideosApplicationActivity.getInstance().getFilesDir().getPath(), fileList[i]);
			Log.w("FileCache", "Deleting file " + file.getAbsolutePath());
			if (!file.delete()) {
				Log.w("FileCache", " ... on exit");
				file.deleteOnExit();
			}
		}
	}

	/**
	 * Only names ending in ".temp", which an unfinished download leaves behind, are removed.
	 * Finished cache files are logged and kept.
	 */
	public static void clearTempFiles() {
		// Cleanup temporary files that may never have been completely loaded
		String[] fileList = BetterVideosApplicationActivity.getInstance().fileList();
		for (int i = 0; i < fileList.length; i++) {
			String fileName = fileList[i];
			if (fileName.endsWith(".temp")) {
				File file = new File(BetterVideosApplicationActivity.getInstance().getFilesDir().getPath(), fileName);
				Log.w("FileCache", "Deleting file " + fileName);
				if (!file.delete()) {
					Log.w("FileCache", " ... on exit");
					file.deleteOnExit();
				}
			} else {
				Log.i("FileCache", "Cleanup: Ignoring existing file " + fileName);
			}
		}
	}

	public static JSONObject getFileAsJSONObject(URL url) {
		return getFileAsJSONObject(getFileForURL(url));
	}

	/**
	 * Reads the whole file line by line, ending each line with "\n", then parses it. A missing
	 * file or invalid JSON is caught and returns null.
	 */
	public static JSONObject getFileAsJSONObject(File file) {
		JSONObject result = null;

		try {
			InputStream instream = new FileInputStream(file);
			StringBuilder sb = new StringBuilder();
			BufferedReader r = new BufferedReader(new InputStreamReader(instream));
			for (String line = r.readLine(); line != null; line = r.readLine()) {
				sb.append(line + "\n");
			}
			instream.close();

			result = new JSONObject(sb.toString());

		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * The cached copy is deleted first, and the timestamp makes the request URL unique. The cache
	 * file name still comes from the URL without the timestamp.
	 */
	public static ICancellableTask reloadFile(URL url, IFileDownloadListener listener) {
		unloadFile(url);
		return loadFile(url, listener, true);
	}

	public static ICancellableTask loadFile(URL url, IFileDownloadListener listener) {
		return loadFile(url, listener, false);
	}

	public static ICancellableTask loadFile(URL url, IFileDownloadListener listener, boolean addTimestamp) {
		File file = getFileForURL(url);
		return loadIntoFile(url, file, listener, addTimestamp);
	}

	public static ICancellableTask loadIntoFile(URL url, File file, IFileDownloadListener listener) {
		return loadIntoFile(url, file, listener, false);
	}

	/**
	 * If url or file is null, or the file is cached and no timestamp is asked for, or there is no
	 * connection, the listener is called synchronously and null is returned. The listener must be
	 * non-null in those cases.
	 */
	public static ICancellableTask loadIntoFile(URL url, File file, IFileDownloadListener listener, boolean addTimestamp) {
		ICancellableTask cancellable = null;

		if (url == null || file == null) {
			listener.onDownloadComplete(false, null);

		} else if (addTimestamp == false && file.exists()) {
			listener.onDownloadComplete(true, file);

		} else if (url == null || Utils.isConnected() == false) {
			listener.onDownloadComplete(false, null);

		} else {
			if (addTimestamp) {
				try {
					url = new URL(Uri.parse(url.toString()).buildUpon().appendQueryParameter("ts", String.format("%d", new Date().getTime())).build().toString());
				} catch (MalformedURLException e) {
					e.printStackTrace();
				}
			}

			HttpGet httpRequest = new HttpGet(url.toString());
			// The handle wraps the caller's listener, so cancel() can both abort the shared
			// request and keep later callbacks from reaching the caller.
			CancellableFileDownload cancellableDownload = new CancellableFileDownload(httpRequest, file, listener);
			cancellable = cancellableDownload;
			DownloadDocumentTask task = new DownloadDocumentTask(httpRequest, file, cancellableDownload);
			task.execute();
		}

		return cancellable;
	}

	/**
	 * Returns false when no cached file existed.
	 */
	public static boolean unloadFile(URL url) {
		File file = getFileForURL(url);
		return file.delete();
	}

	/**
	 * A malformed string yields null instead of an exception.
	 */
	public static File getFileForURL(String url) {
		File file = null;
		try {
			file = getFileForURL(new URL(url));
		} catch (MalformedURLException e) {
		}
		return file;
	}

	/*
	 * Get's a File reference to a local cache file for a remote resource.
	 */
	public static File getFileForURL(URL url) {
		File file;
		if (url == null) {
			file = null;
		} else {
			// Transform the file "name" to an MD5 hash
			String md5 = "";
			try {
				MessageDigest md = MessageDigest.getInstance("MD5");
				md.update(url.toString().getBytes());
				BigInteger hash = new BigInteger(1, md.digest());
				md5 = hash.toString(16);
				// BigInteger drops leading zero digits, so the hash is padded back to 32
				// characters to keep names the same length.
				while (md5.length() < 32) {
					md5 = "0" + md5; // Generate fixed length hash
				}
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
			}

			// Complete the filename with an identifiable name
			String name = url.getFile();
			int ix;
			name = name.substring(name.lastIndexOf("/") + 1);
			if ((ix = name.indexOf("?")) >= 0) {
				name = name.substring(0, ix);
			}
			name = name.replaceAll("[^\\w\\.]", "");

			// Join the hash with the name
			file = new File(BetterVideosApplicationActivity.getInstance().getFilesDir().getPath(), md5 + "_" + name);
		}

		return file;
	}

	/**
	 * Downloads into a temp file on a background thread and hands the final file, or null, to its
	 * listener on the UI thread.
	 */
	static class DownloadDocumentTask extends AsyncTask<Void, Void, File> {
		private IFileDownloadListener listener;
		private File file;
		private HttpGet httpRequest;

		public DownloadDocumentTask(HttpGet httpRequest, File file, IFileDownloadListener listener) {
			super();
			this.listener = listener;
			this.file = file;
			this.httpRequest = httpRequest;
			if (httpRequest == null)
				throw new InvalidParameterException("Missing httpRequest in DownloadDocumentTask");
			if (file == null)
				throw new InvalidParameterException("Missing file in DownloadDocumentTask");
		}

		@Override
		protected File doInBackground(Void... params) {

			DefaultHttpClient httpClient = new DefaultHttpClient();
			// Automatic redirects are off so the loop below can follow them on the same request
			// object.
			httpRequest.getParams().setParameter("http.protocol.handle-redirects", false);

			// Open available file
			File tempFile = new File(file.getAbsolutePath() + ".temp");
			long bytesLeft = Utils.getInternalStorageBytesLeft();
			InputStream instream = null;
			BufferedOutputStream outstream = null;
			try {
				// Clear existing files
				if (tempFile.exists())
					tempFile.delete();
				if (file.exists())
					file.delete();
				// openFileOutput takes only a name, so the temp file is created in the app's files
				// directory, where getFileForURL also places cache files.
				outstream = new BufferedOutputStream(BetterVideosApplicationActivity.getInstance().getApplicationContext().openFileOutput(tempFile.getName(), Context.MODE_PRIVATE));

				// Stays -1 unless a 200 response's body is read, so an error response's empty file is
				// never kept.
				long fileSize = -1;
				boolean redirected;
				do {
					redirected = false;
					long bytesLoaded = tempFile.exists() ? tempFile.length() : 0;
					HttpResponse httpResponse = httpClient.execute(httpRequest);
					int statusCode = httpResponse.getStatusLine().getStatusCode();
					// Statuses 300 to 310 count as redirects. If the Location header is missing,
					// the exception is swallowed, redirected stays false and the loop ends with
					// fileSize still -1, so the empty temp file is discarded.
					if (statusCode >= 300 && statusCode <= 310) {
						try {
							// The redirect's own body is read off, which frees its connection for the next request.
							if (httpResponse.getEntity() != null)
								httpResponse.getEntity().consumeContent();
							String location = httpResponse.getFirstHeader("Location").getValue();
							Log.i("FileCache", "Request to " + httpRequest.getURI() + " was redirected to " + location);
							URI uri = httpRequest.getURI().resolve(location);
							// The same request follows, so a cancel, which aborts it, reaches the new location.
							httpRequest.setURI(uri);
							redirected = true;
						} catch (Exception e) {
						}
					} else if (statusCode == HttpStatus.SC_OK) {
						HttpEntity httpEntity = httpResponse.getEntity();
						if (httpEntity != null) {
							fileSize = httpEntity.getContentLength();
							// An unknown length (-1) always passes. When there is not enough
							// space, the request is aborted and nothing is written, so the length
							// check below fails.
							if (bytesLeft >= fileSize) {
								instream = httpEntity.getContent();

								Log.i("FileCache", "Loading " + fileSize + " bytes from " + httpRequest.getURI().toURL().toString());

								byte[] buffer = new byte[1024 * 8];
								int bytesRead;
								// The loop also stops when cancel() aborts the shared request.
								// Example progress: 1,024,000 of 4,096,000 bytes reports 25.
								while ((bytesRead = instream.read(buffer)) > 0 && httpRequest.isAborted() == false) {
									outstream.write(buffer, 0, bytesRead);
									bytesLoaded += bytesRead;
									if (fileSize > 0 && listener instanceof IFileDownloadProgressListener) {
										((IFileDownloadProgressListener) listener).onDownloadProgress((int) (100 * bytesLoaded / fileSize));
									}

								}
								// An unknown length (-1) is taken from a body that was read to its end.
								if (fileSize < 0 && !httpRequest.isAborted())
									fileSize = bytesLoaded;
								Log.i("FileCache", "   " + bytesLoaded + "/" + fileSize);
								instream.close();
							} else {
								httpRequest.abort();
							}
						}
						outstream.flush();
					}
				} while (redirected);

				// After accepting over the web, restore the resource to the real file
				if (redirected == false) {
					Log.i("FileCache", "Finished loading " + httpRequest.getURI().toURL().toString());
					outstream.flush();
					outstream.close();
					outstream = null;

					// The stream is closed before this check, so buffered bytes are counted. A
					// partial body, for example 500 of 1000 bytes after a cancel, is not renamed
					// and is deleted below.
					if (tempFile.length() == fileSize) {
						tempFile.renameTo(file);
						tempFile = null;
					}
				}
			} catch (Exception e) {
				Log.d("FileCache", e.toString());
			} finally {

				if (instream != null)
					try {
						instream.close();
					} catch (IOException e) {
					}
				if (outstream != null)
					try {
						outstream.flush();
						outstream.close();
					} catch (IOException e) {
					}
				httpClient.getConnectionManager().shutdown();
			}

			// Clean up on loading errors
			if (tempFile != null && tempFile.exists()) {
				tempFile.delete();
			}
			// A null result tells onPostExecute that the download failed.
			if (file != null && !file.exists()) {
				file = null;
			}

			return file;
		}

		@Override
		protected void onPostExecute(final File result) {
			// Runs on the UI thread after doInBackground.
			listener.onDownloadComplete(result != null, result);
		}
	}

	/**
	 * A caller's handle on a running download that relays the task's callbacks until cancel() is
	 * called.
	 */
	public static class CancellableFileDownload implements ICancellableTask, IFileDownloadProgressListener {
		private HttpGet request;
		private File file;
		private int progress;
		private IFileDownloadListener listener;
		private boolean aborted = false;

		protected CancellableFileDownload(HttpGet request, File file, IFileDownloadListener listener) {
			super();
			this.request = request;
			this.file = file;
			// Without a request there is nothing to download, so the handle starts out complete.
			this.progress = request == null ? 100 : 0;
			this.listener = listener;
		}

		public File getFile() {
			return file;
		}

		@Override
		public int getProgress() {
			return progress;
		}

		@Override
		public void cancel() {
			if (request != null)
				request.abort();
			aborted = true;
			progress = 100;
		}

		@Override
		public boolean isComplete() {
			return getProgress() == 100;
		}

		@Override
		public boolean isRunning() {
			// Always reports false, even while a download is in progress.
			return false;
		}

		@Override
		public void onDownloadComplete(boolean success, File resource) {
			if (listener != null && aborted == false)
				listener.onDownloadComplete(success, resource);
		}

		@Override
		public void onDownloadProgress(int percentComplete) {
			if (listener != null && listener instanceof IFileDownloadProgressListener && aborted == false)
				((IFileDownloadProgressListener) listener).onDownloadProgress(percentComplete);
			// Progress is recorded even after cancel, though the caller is no longer told of it.
			this.progress = percentComplete;
		}
	}
}
