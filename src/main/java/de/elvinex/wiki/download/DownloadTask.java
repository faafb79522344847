/*
 * Downloads one URL over HTTP into a file below a base directory, and extracts the file into that
 * directory and deletes it when its name ends in ".zip". When date checking is on and the file
 * exists, the download is skipped unless the server's Last-Modified is later than the local file.
 * execute keeps the connection and streams in fields so that onPostExecute can close them on each
 * return, including the exception path. unzip writes entries below the target directory and stops
 * at the first entry whose canonical path leaves it.
 */
package de.elvinex.wiki.download;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

@SuppressWarnings({"deprecation", "ResultOfMethodCallIgnored"})
public class DownloadTask {
	// Returned by execute for a skipped download; callers compare it with equals and count it as
	// success.
	static final String UP_TO_DATE = "File ist bereits auf dem neuesten Stand ";
	private InputStream input = null;
	private OutputStream output = null;
	// Fields rather than locals so onPostExecute can close whatever execute opened before it
	// returned or failed.
	private HttpURLConnection connection = null;

	private String offlinePath;
	// When true and the target file exists, the Last-Modified comparison can skip the download.
	private Boolean checkDate;

	public DownloadTask(String offlinePath, Boolean checkDate){
		this.checkDate = checkDate;
		this.offlinePath = offlinePath;
	}

	// Takes the URL in sUrl[0] and the file name relative to offlinePath in sUrl[1]. Returns null
	// on success, UP_TO_DATE for a skipped file, otherwise a message; streams and connection are
	// closed on every path.
	public String execute(String... sUrl){
		try {
			URL url = new URL(sUrl[0]);
			String filename = sUrl[1];

			//zu schreibende Datei
			File datei = new File(offlinePath, filename);

			connection = (HttpURLConnection) url.openConnection();

			//Dateidatum überprüfen, wenn gesetzt
			if(checkDate && datei.exists()){
				long fDate = datei.lastModified();
				long sDate = connection.getLastModified();

				// A zero on either side means the date is unknown, so the download goes ahead;
				// otherwise it is skipped unless the server date is strictly later, e.g. local
				// 1000 and server 1000 skips, server 1001 downloads.
				if(fDate != 0 && sDate != 0 && !new Date(sDate).after(new Date(fDate))) {
					Log.d("DownloadTask", UP_TO_DATE);
					onPostExecute();
					return UP_TO_DATE;
				}
			}

			connection.connect();
			Log.d("DownloadTask ", sUrl[0]);
			Log.d("DownloadTask ", sUrl[1]);

			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				onPostExecute();
				return "Server returned HTTP " + connection.getResponseCode()
						+ " " + connection.getResponseMessage();
			}

			connection.getContentLength();
			// The target's directory is created before FileOutputStream opens the file, so the
			// first download into a new path does not fail.
			File parent = new File(datei.getParent());

			if(!parent.exists()){
				parent.mkdirs();
			}

			// download the file
			input = connection.getInputStream();
			output = new FileOutputStream(datei);

			byte data[] = new byte[4096];
			int count;
			// Copies in 4096-byte chunks until read returns -1 at the end of the stream.
			while ((count = input.read(data)) != -1) {
				output.write(data, 0, count);
			}

			if(datei.getName().endsWith(".zip")){
				// Entries are extracted into offlinePath itself, not into the folder of the zip
				// file.
				unzip(datei.getAbsolutePath(), offlinePath);
			}
		} catch (Exception e) {
			// Any exception, including a malformed URL or a missing sUrl entry, becomes the
			// returned message, so the caller sees it as a failure.
			e.printStackTrace();
			onPostExecute();
			return e.toString();
		}
		onPostExecute();
		return null;
	}

	private void onPostExecute() {
		//Verbindungen schliessen
		try {
			if (output != null)
				output.close();
			if (input != null)
				input.close();
		} catch (IOException ignored) {}

		if (connection != null)
			connection.disconnect();
	}


	public void unzip(String zipFile, String location) {
		try {
			int size;
			int BUFFER_SIZE = 4096;
			byte[] buffer = new byte[BUFFER_SIZE];

			try {
				// The trailing slash makes the prefix check below compare against a directory
				// boundary, e.g. "/data/x" becomes "/data/x/".
				if (!location.endsWith("/")) {
					location += "/";
				}
				File f = new File(location);
				if (!f.isDirectory()) {
					f.mkdirs();
				}
				ZipInputStream zin = new ZipInputStream(new BufferedInputStream(new FileInputStream(zipFile), BUFFER_SIZE));
				try {
					ZipEntry ze;
					while ((ze = zin.getNextEntry()) != null) {
						String path = location + ze.getName();
						File unzipFile = new File(path);

						// An entry such as "../a" resolves outside location; extraction of it and
						// all later entries stops, and the finally block still deletes the
						// archive.
						if(!unzipFile.getCanonicalPath().startsWith(location)){
							Log.e("ERROR:", "zip path traversal exception");
							break;
						}

						if (ze.isDirectory()) {
							if (!unzipFile.isDirectory()) {
								unzipFile.mkdirs();
							}
						} else {
							// some zip formats don't contain explicit directory entries
							File parentDir = unzipFile.getParentFile();
							if (null != parentDir) {
								if (!parentDir.isDirectory()) {
									parentDir.mkdirs();
								}
							}

							FileOutputStream out = new FileOutputStream(unzipFile, false);
							BufferedOutputStream fout = new BufferedOutputStream(out, BUFFER_SIZE);
							try {
								while ( (size = zin.read(buffer, 0, BUFFER_SIZE)) != -1 ) {
									fout.write(buffer, 0, size);
								}

								zin.closeEntry();
							}
							finally {
								fout.flush();
								fout.close();
							}
						}
					}
				}
				finally {
					// Runs whether extraction finished, stopped or threw, so the archive is always
					// closed and removed; errors are only logged and are not reported to execute.
					zin.close();
					//Delete ZIP
					new File(zipFile).delete();
				}
			}
			catch (Exception e) {
				Log.e("ERROR:", "Unzip exception", e);
			}
		}
		catch(Exception e) {
			Log.e("ERROR:", "Unzip exception", e);
		}
	}

}
