package com.calmenia.druginteraction;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.NumberFormat;

/**
 * Activity that opens the single or multiple search screen, and on start makes sure the drug
 * database is present under /iKnow/ on external storage, downloading and unzipping it when needed.
 */
public class SearchMain extends MenuInflate implements View.OnClickListener,
		Runnable {
	private Handler handler;
	Button btnSingle;
	Button btnMultiple;
	ProgressDialog pd;
	Intent searchIntent;
	Handler mHandler;
	SharedPreferences app_preferences;
	HttpURLConnection urlConnection;
	/** id of the progress dialog shown while a search screen is opened. */
	public final int LOADING_DIALOG = 1;
	String accsessCode = "";
	double downloadedSize;
	Handler handlerDownload = new Handler();
	Util util;
	NumberFormat nf;
	static int defaultMenuId = R.id.textView2;
	String dbFileUrl = "https://db.example/android/EndoAppDB.sqlite.zip";
	Long zipFileLength;
	ProgressDialog pd1;

	public SearchMain() {

		super(defaultMenuId);

		// Bound to the thread that builds the activity (the UI thread); starts the chosen search
		// screen and only then closes the loading dialog.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (searchIntent != null) {
					startActivity(searchIntent);

					dismissDialog(LOADING_DIALOG);

				}

			}

		};
		// UI-thread handler for download and unzip results: 0 closes the unzip dialog, 1 checks
		// the zip after a failed download, 2 unzips, 3 reports a missing file, any other value
		// reports errorDownload. Each failure branch then opens Attribution.
		handler = new Handler() {
			public void handleMessage(Message msg) {
				if (msg.what == 0) {
					if (pd != null) {
						pd.dismiss();
					}

				} else if (msg.what == 1) {

					File file = new File(Environment.getExternalStorageDirectory()
							+ "/iKnow/" + "EndoAppDB.sqlite.zip");

					// getContentLength() is -1 when the server sends no length, and then the local
					// zip always counts as complete.
					if (urlConnection.getContentLength() <= file.length()) {
						new Thread(new Runnable() {
							@Override
							public void run() {
								try {
									util.unzip(Environment.getExternalStorageDirectory()
											+ "/iKnow/EndoAppDB.sqlite.zip",
											Environment.getExternalStorageDirectory()
													+ "/iKnow/", SearchMain.this);
									handler.sendEmptyMessage(0);
								} catch (Exception e) {
									e.printStackTrace();
									handler.sendEmptyMessage(0);
									handler.sendEmptyMessage(4);
								}

							}
						}).start();
					} else {
						// The partial zip is removed before retrying, so the retry starts from an
						// empty file.
						file.delete();
						if(isOnline()){
							callDownloadFunction(dbFileUrl,  "EndoAppDB.sqlite.zip");	
						}else{
							Toast.makeText(SearchMain.this, "iKnow could not connect to the server to download drug database. Please check the network connection and try again", Toast.LENGTH_LONG).show();
							startActivity(new Intent(SearchMain.this,Attribution.class));
						}
						
					}

				} else if (msg.what == 2) {
					pd = ProgressDialog.show(SearchMain.this, "Working...",
							"Unzipping data this may take few minutes", true, false);
					unZipFile(Environment.getExternalStorageDirectory() + "/iKnow/"
							+ "EndoAppDB.sqlite.zip", Environment
							.getExternalStorageDirectory() + "/iKnow/");
				}else if(msg.what==3){
					Toast.makeText(SearchMain.this, "File not found", Toast.LENGTH_LONG).show();
					startActivity(new Intent(SearchMain.this,Attribution.class));
				}
				
				else {
					Toast.makeText(SearchMain.this, getString(R.string.errorDownload), Toast.LENGTH_LONG).show();
					startActivity(new Intent(SearchMain.this,Attribution.class));
				}
			}

		};
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search);

		btnSingle = (Button) findViewById(R.id.btnSearchSingleMedication);
		btnMultiple = (Button) findViewById(R.id.btnSearchMultipleMedication);

		btnSingle.setOnClickListener(this);
		btnMultiple.setOnClickListener(this);

		app_preferences = PreferenceManager.getDefaultSharedPreferences(this);
		// With nothing stored this is 0, so any non-zero server length differs at the check in
		// checkDownload and the database is downloaded again.
		zipFileLength = app_preferences.getLong("zipfilesize", 0);
		URL url;
		try {
			// Spaces in the URL are encoded as %20. Opening the connection sends nothing; the
			// request is made by the first getContentLength() call.
			url = new URL(dbFileUrl.replaceAll(" ", "%20"));
			// Open a connection to that URL.
			urlConnection = (HttpURLConnection) url.openConnection();

		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		util = new Util();
		nf = NumberFormat.getInstance();
		nf.setMaximumFractionDigits(2);

		checkDownload();

	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// The dialog cannot be cancelled, so it stays up until mHandler opens the search screen.
		switch (id) {
		case LOADING_DIALOG:
			ProgressDialog pd = new ProgressDialog(this);
			pd.setCancelable(false);
			return pd;
		}
		return super.onCreateDialog(id);
	}

	// calling single search or multiple search according to the user action
	@Override
	public void onClick(final View v) {

		showDialog(LOADING_DIALOG);

		new Thread(new Runnable() {

			@Override
			public void run() {

				if (v == btnSingle) {
					searchIntent = new Intent(SearchMain.this, SingleAndMultipleSearch.class);
					// setting the SEARCH=Single to pass as a flag to get the
					// value form
					// other activities
					searchIntent.putExtra("SEARCH", "Single");
				} else if (v == btnMultiple) {
					searchIntent = new Intent(SearchMain.this, SingleAndMultipleSearch.class);
					// setting the SEARCH=Multiple to pass as a flag to get the
					// value
					// form other activities
					searchIntent.putExtra("SEARCH", "Multiple");
				}

				mHandler.sendEmptyMessage(0);
			}
		}).start();

	}

	/**
	 * If the database is missing, an incomplete zip is deleted and downloaded again and a complete
	 * one is unzipped. If it exists, it is replaced only when online and the stored zip size
	 * differs from the server's.
	 */
	public void checkDownload() {

		File dbFile = new File(Environment.getExternalStorageDirectory()
				+ "/iKnow/" + "EndoAppDB.sqlite");

		if (!dbFile.exists()) {

			File zipFile = new File(Environment.getExternalStorageDirectory()
					+ "/iKnow/" + "EndoAppDB.sqlite.zip");
			if (zipFile.exists()) {

				// A server length larger than the local file means an earlier download stopped
				// part way.
				if (urlConnection.getContentLength() > zipFile.length()) {
					zipFile.delete();
					if(isOnline()){
						pd1 = ProgressDialog.show(SearchMain.this,
								"Loading Data...", "Wait....", true, false);
						Thread th = new Thread(SearchMain.this);
						th.start();
					}else{
						Toast.makeText(SearchMain.this, "iKnow could not connect to the server to download drug database. Please check the network connection and try again", Toast.LENGTH_LONG).show();
						startActivity(new Intent(SearchMain.this,Attribution.class));
					}
					
				} else {
					handler.sendEmptyMessage(2);
				}

			} else {
				if(isOnline()){
					pd1 = ProgressDialog.show(SearchMain.this,
							"Loading Data...", "Wait....", true, false);
					Thread th = new Thread(SearchMain.this);
					th.start();
				}else{
					Toast.makeText(SearchMain.this, "iKnow could not connect to the server to download drug database. Please check the network connection and try again", Toast.LENGTH_LONG).show();
					startActivity(new Intent(SearchMain.this,Attribution.class));
				}
				
			}

		} else {
			
			if(isOnline()){
				if (zipFileLength != urlConnection.getContentLength()) {
					dbFile.delete();
					pd1 = ProgressDialog.show(SearchMain.this,
							"Loading Data...", "Wait....", true, false);
					Thread th = new Thread(SearchMain.this);
					th.start();
				}

			}else{
				// Offline with an existing database, message 0 only closes pd if it was shown.
				handler.sendEmptyMessage(0);
			}
			

		}

	}

	public boolean isOnline() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		// A connection still being set up also counts as online.
		if (netInfo != null && netInfo.isConnectedOrConnecting()) {
			return true;
		}
		return false;
	}

	/**
	 * Blocks the calling thread until the whole file has been written.
	 */
	public void callDownloadFunction(String url, String fileName) {
		// set the download URL, a url that points to a file on the internet
		// this is the file to be downloaded

		try {
			URL url1 = new URL(url.replaceAll(" ", "%20"));
			// Open a connection to that URL.
			urlConnection = (HttpURLConnection) url1.openConnection();
			urlConnection.setRequestMethod("GET");
			urlConnection.setDoOutput(false);

			// connect
			urlConnection.connect();

			// create a new file, specify the path, and the filename
			// which we want to save the file as.
			File iknowDirectory = new File(Environment
					.getExternalStorageDirectory()
					+ "/iKnow/");
			// mkdir creates only the last directory; if it already exists, the false result is
			// ignored.
			iknowDirectory.mkdir();

			File file = new File(iknowDirectory, fileName);

			// An existing file of the same name is truncated, not appended to.
			FileOutputStream fileOutput = new FileOutputStream(file);

			// Stream used for reading the data from the internet
			InputStream inputStream = urlConnection.getInputStream();

			// create a buffer...
			byte[] buffer = new byte[1024];
			int bufferLength = 0;

			downloadedSize = 0;

			// now, read through the input buffer and write the contents to the
			// file
			while ((bufferLength = inputStream.read(buffer)) > 0) {
				// add the data in the buffer to the file in the file output stream
				// (the file on the sd card)
				fileOutput.write(buffer, 0, bufferLength);
				// add up the size so we know how much is downloaded

				downloadedSize += bufferLength;

				/**
				 * Pass the downloadedSize to the UI thread, which updates
				 * the progress dialog; "post" runs the runnable on the
				 * thread the handler belongs to
				 **/

				handlerDownload.post(new Runnable() {
					@Override
					public void run() {

						// For example, 1,572,864 bytes shows as 1.5, because nf keeps at most two
						// fraction digits.
						pd1.setMessage(nf.format(downloadedSize / (1024 * 1024))
								+ " / "
								+ nf.format(urlConnection.getContentLength()
										/ (1024.0 * 1024)) + " mb..");

					}
				});

			}

			// close the output stream when complete //
			fileOutput.close();
			inputStream.close();
			// Only a fully written file reaches the unzip step.
			handler.sendEmptyMessage(2);

		} catch (final MalformedURLException e) {
			// handler for invalid urls
			e.printStackTrace();
		} catch (final IOException e) {
			// MalformedURLException is caught above, so only other I/O errors send message 3.
			handler.sendEmptyMessage(3);
			e.printStackTrace();
		}
		pd1.dismiss();

	}

	public void unZipFile(final String src, final String dest) {

		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					util.unzip(src, dest, SearchMain.this);
					handler.sendEmptyMessage(0);
				} catch (Exception e) {
					e.printStackTrace();
					// 0 closes the unzip dialog; 4, which the handler doesn't know, reports errorDownload
					handler.sendEmptyMessage(0);
					handler.sendEmptyMessage(4);
				}
			}
		}).start();
	}

	/**
	 * Errors that callDownloadFunction does not catch itself send message 1, which unzips the zip
	 * if it is complete and otherwise downloads it again.
	 */
	@Override
	public void run() {
		try {
			callDownloadFunction(dbFileUrl, "EndoAppDB.sqlite.zip");

		} catch (Exception e) {

			e.printStackTrace();
			handler.sendEmptyMessage(1);
		}

	}

}
