/*
 * Holds process-wide medication-id lists and I/O helpers. unzip extracts an archive under a target
 * location, skipping any entry that resolves outside the base directory. It then stores the size
 * of a fixed archive under iKnow on external storage in default SharedPreferences and deletes that
 * archive. downloadFile streams a URL into a file in that same iKnow folder, and verifyCode calls
 * the VerifyAccessCode SOAP operation and returns its first result value. The instance fields file
 * and appPrefrences are per-call working state for unzip.
 */
package com.calmenia.druginteraction;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.preference.PreferenceManager;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.AndroidHttpTransport;

public class Util {
	public static ArrayList<String> routedMedIdDesc = new ArrayList<String>();
	public static int saveCounter = 0;
	/**
	 * Static, so every activity sees the same list; YourList reads it on a background thread to
	 * build its quoted id list.
	 */
	public static ArrayList<String> routedMedId = new ArrayList<String>();
	SharedPreferences appPrefrences;
	/**
	 * Holds the entry currently being written so the catch block can delete a partly written file.
	 */
	File file;

	public void unzip(String _zipFile, String _targetLocation, Context context) throws IOException {
		try {
			file = null;
			appPrefrences = PreferenceManager.getDefaultSharedPreferences(context);
			FileInputStream fin = new FileInputStream(_zipFile);
			ZipInputStream zin = new ZipInputStream(fin);
			BufferedInputStream bfip = new BufferedInputStream(zin);
			File baseDir;
			// Entry names are appended to _targetLocation as a plain string, so the base is chosen
			// to match: empty means the current directory, a trailing separator means the target
			// itself, otherwise its parent. For example, target /sdcard/iKnow/db_ with entry
			// a.sqlite writes /sdcard/iKnow/db_a.sqlite, checked against /sdcard/iKnow.
			if (_targetLocation.length() == 0) {
				baseDir = new File(".");
			} else if (_targetLocation.endsWith(File.separator)) {
				baseDir = new File(_targetLocation);
			} else {
				baseDir = new File(_targetLocation).getAbsoluteFile().getParentFile();
			}
			ZipEntry ze = null;
			while ((ze = zin.getNextEntry()) != null) {
				String path = ze.getName();

				File entryFile = new File(_targetLocation + path);
				// Entries such as ../x that resolve outside the base are skipped, not extracted.
				if (!isInside(baseDir, entryFile)) {
					continue;
				}
				file = entryFile;
				// Existing files and directories are left untouched, never overwritten.
				if (!file.exists()) {

					// File entries get no parent creation here, so their directory must already
					// exist or come from an earlier directory entry; otherwise FileOutputStream
					// throws.
					if (ze.isDirectory()) {
						file.mkdirs();

					} else {
						byte[] buffer = new byte[4096];
						FileOutputStream fout = new FileOutputStream(file);
						BufferedOutputStream bfop = new BufferedOutputStream(fout, 4096);
						while (true) {
							// -1 marks the end of the current entry, not of the whole archive; the
							// outer loop then moves to the next entry.
							int len = bfip.read(buffer, 0, 4096);
							if (len == -1)
								break;
							bfop.write(buffer, 0, len);

						}
						bfop.flush();
						bfop.close();

					}
				}
				// Cleared after each entry so a later failure does not delete a completed file.
				file = null;

			}
			zin.close();
			// This fixed path is independent of _zipFile. If it does not exist, length() gives 0
			// and that 0 is what gets stored.
			File zipFile = new File(Environment.getExternalStorageDirectory() + "/iKnow/EndoAppDB.sqlite.zip");

			SharedPreferences.Editor edit = appPrefrences.edit();
			edit.putLong("zipfilesize", zipFile.length());
			edit.commit();
			zipFile.delete();
		} catch (Exception e) {
			e.printStackTrace();
			if (file != null) {
				file.delete();
			}
			throw e;
		}
	}

	/**
	 * Canonical paths resolve .. and symlinks. The appended separator stops a sibling such as
	 * /a/bc/x from passing a prefix test against /a/b.
	 */
	private static boolean isInside(File baseDir, File target) throws IOException {
		String base = baseDir.getCanonicalPath();
		if (!base.endsWith(File.separator)) {
			base = base + File.separator;
		}
		return target.getCanonicalPath().startsWith(base);
	}

	/**** Download file from server into the iKnow folder ***/
	public void downloadFile(String fileUrl, String fileName, String folderName) throws Exception{
		try {

			// Only spaces are percent-encoded; other characters go into the URL unchanged.
			URL url = new URL(fileUrl.replaceAll(" ", "%20"));
			HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
			urlConnection.setRequestMethod("GET");
			urlConnection.setDoOutput(false);

			// connect
			urlConnection.connect();

			// set the path where we want to save the file
			File sdcardRoot = new File(Environment.getExternalStorageDirectory() + "/iKnow/");
			// mkdir creates just the last folder level and does nothing if it already exists.
			sdcardRoot.mkdir();
			// create a new file, to save the downloaded file
			File file = new File(sdcardRoot, fileName);

			// An existing file with the same name is truncated and overwritten.
			FileOutputStream fileOutput = new FileOutputStream(file);

			// Stream used for reading the data from the internet
			InputStream inputStream = urlConnection.getInputStream();

			// number of bytes downloaded so far
			int downloadedSize = 0;
			// create a buffer...
			byte[] buffer = new byte[1024];
			int bufferLength = 0;

			while ((bufferLength = inputStream.read(buffer)) > 0) {
				fileOutput.write(buffer, 0, bufferLength);
				downloadedSize += bufferLength;
			}
			// close the output stream when complete //
			fileOutput.close();
			inputStream.close();
		} catch (Exception e) {
			e.printStackTrace();
			// Logged, then rethrown so the caller sees the failure.
			throw e;
		}
	}

	/**
	 * SOAP_ACTION is NAMESPACE followed by METHOD_NAME.
	 */
	private static final String SOAP_ACTION = "http://tempuri.org/VerifyAccessCode";
	private static final String METHOD_NAME = "VerifyAccessCode";
	private static final String NAMESPACE = "http://tempuri.org/";
	private static final String URL = "https://soap-service.example/service.asmx";

	/**
	 * Sends code, deviceID and email; the iosVersion and deviceType properties are always sent as
	 * empty strings. The answer is read as the first property of the first property of the
	 * response body, such as the OK that VerifyAccessCode tests for.
	 */
	public String verifyCode(String accessCode, String email, String deviceId,String iOSVersion,String deviceType) throws Exception {

		SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
		request.addProperty("code", accessCode);
		request.addProperty("deviceID", deviceId);
		request.addProperty("email", email);
		request.addProperty("iosVersion","");
		request.addProperty("deviceType", "");
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		// Uses the ksoap2 .NET serialization style for the ASMX endpoint.
		envelope.dotNet = true;
		envelope.setOutputSoapObject(request);
		AndroidHttpTransport androidHttpTransport = new AndroidHttpTransport(URL);
		androidHttpTransport.call(SOAP_ACTION, envelope);
		SoapObject resultsRequestSOAP = (SoapObject) envelope.bodyIn;
		SoapObject obj = (SoapObject) resultsRequestSOAP.getProperty(0);
		return obj.getProperty(0).toString();
	}

}
