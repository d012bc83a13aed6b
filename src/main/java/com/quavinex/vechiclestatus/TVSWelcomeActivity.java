package com.quavinex.vechiclestatus;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

/**
 * This TVSWelcomeActivity.java activity file will expose the welcome screen
 * to the application once the application starts. Also it maintain the
 * communication with server to get/post the activation request of the device
 * and location / mapping information's
 * 
 */
public class TVSWelcomeActivity extends Activity {
	TextView myStatusTxtView;
	TVSHTTPManager myHttpManager;
	Context myAppContext;
	public Handler myHandler;
	ProgressBar myStatusBar;
	private ProgressDialog myProgressDialog;
	public static final int DIALOG_DOWNLOAD_PROGRESS = 0;
	ArrayList<String> mySofwareInfoList;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.welcome); // Set the welcome xml as view for
											// this activity
		myAppContext = this; // Keep this activity as the context for
								// later server and database calls
		myStatusTxtView = (TextView) findViewById(R.id.statusTxtView);
		/*
		 * a View element for the progress bar to show the loading progress
		 */
		myStatusBar = (ProgressBar) findViewById(R.id.statusProgressBar);
		/* Initialize the session */
		TVSSession.myDBHelper = new TVSDBHelper(TVSWelcomeActivity.this);
		TVSSession.myDeviceIdStr = TVSDeviceId.getDeviceId(this);
		/* Open the database */
		TVSSession.myDBHelper.open();

		/* Initialize the HTTP manager used for the server requests */
		myHttpManager = new TVSHTTPManager(this);
		myStatusTxtView.setText("Checking updates...");
		myStatusBar.setProgress(10);
		/* Getting the application version from apk and store it session */
		PackageInfo pInfo = null;
		try {
			pInfo = TVSWelcomeActivity.this.getPackageManager()
											.getPackageInfo(
															getPackageName(),
															PackageManager.GET_META_DATA);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		TVSSession.myVersionName = pInfo.versionName;
		/*
		 * Initialize the handler to make communication with the "Thread" and
		 * this Activity
		 */
		myHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				/* Check the update state */
				Log.e("TVSL Update ::",
						Integer.toString(TVSSession.myUpdateState));
				if (TVSSession.myUpdateState == 2) {
					if (TVSSession.mySofwareInfoList != null) {
						mySofwareInfoList = TVSSession.mySofwareInfoList;
						String aDownloadFilePath = TVSSession.mySofwareInfoList
																				.get(2);
						new DownloadTask()
											.execute(aDownloadFilePath);
					}

				} else if (TVSSession.myUpdateState == 0)
					showAlert(	"Device Status",
								"Your device / app is not activated in server."
										+ "Please contact administrator",
								false);
				else if (TVSSession.myUpdateState == -1)
					showAlert(	"Error",
								"Server is not reachable. Please try again later",
								false);
				else if (TVSSession.myUpdateState == -2)
					showAlert(	"Device Status",
								"Your device is not mapped to this app in server."
										+ "Please contact administrator",
								false);
				else {
					myStatusTxtView.setText("Loading...");
					isDeviceActive(TVSDeviceId.getDeviceId(myAppContext));
				}

			}
		};

		/*
		 * If the Internet is ON and the device is not in the initial state,
		 * check for an update first; otherwise check the device status. The handler above
		 * is made first, as the update check's thread reports to it
		 */
		int aDeviceStatus = TVSSession.myDBHelper.getDeviceStatus(TVSSession.myDeviceIdStr);

		if (TVSNetworkState.isInternetOn(this) && aDeviceStatus != -3)
			checkUpdate();
		else {
			myStatusTxtView.setText("Loading...");
			isDeviceActive(TVSDeviceId.getDeviceId(this));
		}
	}

	/**
	 * This checkUpdate() method will check update if available in the server
	 */
	public void checkUpdate() {
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				TVSSession.myUpdateState = myHttpManager.getConfiguration(TVSDeviceId.getDeviceId(myAppContext));
				myHandler.sendEmptyMessage(0);
			}
		};

		Thread aThread = new Thread(runnable);
		aThread.start();
	}

	/**
	 * This onCreateDialog(int id) creates a dialog progress bar to inform the
	 * update download progress status
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case DIALOG_DOWNLOAD_PROGRESS:
			myProgressDialog = new ProgressDialog(this, R.style.NewDialog);
			myProgressDialog.setMessage("Updating Software ...");
			myProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			myProgressDialog.setCancelable(false);
			myProgressDialog.show();
			dialog = myProgressDialog;
			break;
		}
		return dialog;

	}

	/**
	 * This isDeviceActive() method will check the Device Status (active,
	 * registered in server) before this activity navigates to the login page
	 * of the application. aDeviceIdStr is the id of the device.
	 */
	private boolean isDeviceActive(String aDeviceIdStr) {

		boolean aDeviceStatusFlag = false;
		/*
		 * Getting the Device Status from the application database
		 */
		int aDeviceStatus = TVSSession.myDBHelper.getDeviceStatus(aDeviceIdStr);
		Log.e("TVSL DEVICESTATUS isDeviceActive",
				Integer.toString(aDeviceStatus));
		/*
		 * If the device status is 1 and no network, load offline. If the status
		 * is -2, 1 or -1 send CHECK request, if it is -3 send POST request
		 */
		if (aDeviceStatus == 1 && !TVSNetworkState.isInternetOn(this)) {
			myStatusTxtView.setText("Loading...");
			aDeviceStatusFlag = true;
			startOffine();
		} else if (aDeviceStatus == -2 ||
				aDeviceStatus == 1 ||
				aDeviceStatus == -1) {
			/* Check the Internet ON or OFF */
			if (TVSNetworkState.isInternetOn(this))
				/* Switch to CHECK state */
				new MyTask().execute("CHECK");
			else
				showAlert(	"Error",
							"Network is not available. Please try again later", false);
		} else if (aDeviceStatus == -3) {
			/* Check the Internet ON or OFF */
			if (TVSNetworkState.isInternetOn(this))
				/* Switch to POST state */
				new MyTask().execute("POST");
			else
				showAlert(	"Error",
							"Network is not available. Please try again later", false);
		}
		return aDeviceStatusFlag;
	}

	@Override
	public void onBackPressed() {
	}

	/**
	 * This showAlert method presents a dialog screen over this window intimates
	 * the give message to application user
	 */
	void showAlert(final String inTitleStr, final String inMsgStr,
			final boolean isActive) {
		/*
		 * Setting the launcher icon on top of this dialog / alert box
		 */
		AlertDialog aAlertDialog = new AlertDialog.Builder(this).create();
		aAlertDialog.setTitle(inTitleStr);
		aAlertDialog.setMessage(inMsgStr);
		aAlertDialog.setIcon(R.drawable.ic_launcher);
		aAlertDialog.setCanceledOnTouchOutside(false);
		aAlertDialog.setCancelable(false);
		aAlertDialog.setButton("OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (isActive == false)
					finish();
			}
		});

		aAlertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				if (isActive == false)
					finish();
			}
		});

		aAlertDialog.show();
	}

	/**
	 * This startOffine() starts a local thread to load the configuration
	 * details from the application database (for no network condition of the
	 * device)
	 */
	void startOffine() {
		Thread aWelcomeThread = new Thread() {

			int aWaiterCount = 0;
			int aProgressCount = 0;

			@Override
			public void run() {

				try {
					super.run();
					while (aWaiterCount < 10000) {
						sleep(500); // Wait for half second
						aWaiterCount = aWaiterCount + 1000;
						aProgressCount = aProgressCount + 10;
						myStatusBar.setProgress(aProgressCount);
					}
				} catch (Exception e) {
					// Interrupted: go on to the login screen below
				} finally {
					Intent aIntent = new Intent(TVSWelcomeActivity.this, TVSLoginActivity.class);
					aIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					aIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(aIntent);
					finish();
				}
			}
		};
		aWelcomeThread.start();
	}

	boolean isUpdateAvailable() {
		boolean aResult = false;
		if (TVSNetworkState.isInternetOn(this)) {
			TVSSession.myUpdateState = myHttpManager.getConfiguration(TVSDeviceId.getDeviceId(this));
			if (TVSSession.myUpdateState == 2) {
				if (TVSSession.mySofwareInfoList != null) {
					mySofwareInfoList = TVSSession.mySofwareInfoList;
					String aDownloadFilePath = TVSSession.mySofwareInfoList
																			.get(2);
					new DownloadTask()
										.execute(aDownloadFilePath);
					aResult = true;
				}

			}

		}
		return aResult;
	}

	/**
	 * This onActivityResult(int requestCode, int resultCode, Intent data)
	 * method check the request result of the intent request
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			TVSSession.myDBHelper.updateConfiguration(mySofwareInfoList);
			Intent intent = getBaseContext()
											.getPackageManager()
											.getLaunchIntentForPackage(
																		getBaseContext()
																						.getPackageName());
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
		} else {
			myStatusTxtView.setText("Loading ...");
			isDeviceActive(TVSDeviceId.getDeviceId(this));
		}
	}

	/*
	 * DownloadTask - To download the apk file in background while showing
	 * progress bar
	 */
	private class DownloadTask extends AsyncTask<String, String, String> {

		int downloadstate = 0;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showDialog(DIALOG_DOWNLOAD_PROGRESS);
		}

		@Override
		protected String doInBackground(String... aurl) {
			int count;
			try {
				URL url = new URL(aurl[0]);
				URLConnection conexion = url.openConnection();
				conexion.connect();
				int lenghtOfFile = conexion.getContentLength();
				String fileName = "tmp.apk";
				OutputStream output = null;
				FileOutputStream fos = openFileOutput(fileName,
						Context.MODE_WORLD_READABLE);
				InputStream input = new BufferedInputStream(url.openStream());
				output = fos;
				byte data[] = new byte[1024];
				long total = 0;
				while ((count = input.read(data)) != -1) {
					total += count;
					if (lenghtOfFile > 0)
						publishProgress("" + (int) ((total * 100) / lenghtOfFile));
					output.write(data, 0, count);
				}
				output.flush();
				output.close();
				input.close();
				downloadstate = 1;
			} catch (Exception e) {
				downloadstate = 0;
				Log.e("TVSL File Download Error", e.toString());
				Log.e("TVSL FILE PATH", Environment.getExternalStorageDirectory() + "/TVSMobileApp.apk");
			}
			return null;
		}

		@Override
		protected void onProgressUpdate(String... progress) {

			myProgressDialog.setProgress(Integer.parseInt(progress[0]));

		}

		@SuppressWarnings("deprecation")
		@Override
		protected void onPostExecute(String unused) {
			dismissDialog(DIALOG_DOWNLOAD_PROGRESS);
			String fileName = "tmp.apk";
			File fileLocation = new File(myAppContext.getFilesDir(), fileName);
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.fromFile(fileLocation),
					"application/vnd.android.package-archive");
			/* A failed download goes on as a cancelled install: the device check */
			if (downloadstate == 1)
				startActivityForResult(intent, 1);
			else
				onActivityResult(1, RESULT_CANCELED, null);
		}
	}

	/**
	 * This MyTask class is an Asynchronous Task which will perform the
	 * Communication with server in a separate thread and update the warehouse
	 * specific information in this activity view
	 * 
	 */
	private class MyTask extends AsyncTask<String, String, Void> {
		TVSHTTPManager myHttpManager = new TVSHTTPManager(
				getApplicationContext());
		Context myContextObj = getApplicationContext();
		int myStatus = 0;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(String... params) {

			myStatusBar.setProgress(10);

			try {
				if (params[0].matches("POST")) {
					myStatusBar.setProgress(10);
					/*
					 * Send device registration request to server and get the
					 * activation status of the device
					 */
					publishProgress("Registering device...");
					ArrayList<String> aPostStatus = myHttpManager
							.postDeviceId(TVSDeviceId
									.getDeviceId(myContextObj));
					if (aPostStatus != null) {
						if (aPostStatus.size() > 0) {
							/* If the response from server is 1 */
							if (aPostStatus.get(0).contentEquals("1")) {
								myStatus = 1;
								TVSSession.myDBHelper
										.updateDeviceStatus("0");
								/*
								 * If device is in inactive state display
								 * appropriate message and stop the processing
								 */
							} else if (aPostStatus.get(0).contentEquals("-1")) {
								myStatus = 4;
								TVSSession.myDBHelper
										.updateDeviceStatus("0");
								/*
								 * If device is in inactive state display
								 * appropriate message and stop the processing
								 */
							} else if (aPostStatus.get(0).contentEquals("2")) {
								myStatus = 0;
								TVSSession.myDBHelper
										.updateDeviceStatus("0");
								/*
								 * If device is in inactive state display
								 * appropriate message and stop the processing
								 */
							} else if (aPostStatus.get(0).contentEquals("-2")) {
								myStatus = 5;
								TVSSession.myDBHelper
										.updateDeviceStatus("0");

								/* Device activation status is success */
							} else if (aPostStatus.get(0).contentEquals("3")) {
								/*
								 * Getting the application location details from
								 * Application server
								 */
								myStatusBar.setProgress(20);
								publishProgress("Getting configuration details...");
								ArrayList<String> aLocationList = myHttpManager
										.getLocation(TVSDeviceId
												.getDeviceId(myContextObj));
								/*
								 * A single entry in the list means the server
								 * is not reachable
								 */
								if (aLocationList != null) {
									if (aLocationList.size() == 1) {
										myStatus = -1;
										TVSSession.myDBHelper
												.updateDeviceStatus("0");
									} else if (aLocationList.size() > 1) {
										TVSSession.myDBHelper.saveLocationInfo(aLocationList);
										myStatusBar.setProgress(70);
										publishProgress("Loading...");
										myHttpManager.getSupportInfo();
										TVSSession.myDBHelper.updateDeviceStatus("1");
										TVSSession.myUpdateState = myHttpManager.getConfiguration(TVSDeviceId.getDeviceId(myContextObj));

										myStatus = 2;
										/* No location is mapped to the device */
									} else {
										myStatus = 3;
										TVSSession.myDBHelper
												.updateDeviceStatus("0");
									}
									/* Response fail location details not found */
								} else {
									myStatus = 3;
									TVSSession.myDBHelper.updateDeviceStatus("0");
								}
							} else {
								myStatus = 1;
							}
							/* Empty response from the server */
						} else {
							myStatus = -1;
						}
						/* No response from the server */
					} else
						myStatus = -1;
				} else {
					/*
					 * Send device status request to server and get the
					 * activation status of the device
					 */
					myStatusBar.setProgress(10);
					publishProgress("Checking device status...");
					ArrayList<String> aCheckDeviceStatus = myHttpManager
							.checkDeviceId(TVSDeviceId
									.getDeviceId(myContextObj));
					if (aCheckDeviceStatus != null) {
						if (aCheckDeviceStatus.size() > 0) {
							/* If the response from server is 1 */
							if (aCheckDeviceStatus.get(0).contentEquals("1")) {
								/*
								 * Getting the application location details from
								 * Application server
								 */
								myStatusBar.setProgress(50);
								publishProgress("Getting configuration details...");
								ArrayList<String> aLocationList = myHttpManager
										.getLocation(TVSDeviceId
												.getDeviceId(myContextObj));
								/*
								 * A single entry in the list means the server
								 * is not reachable
								 */
								if (aLocationList != null) {
									if (aLocationList.size() == 1) {
										myStatus = -1;
										TVSSession.myDBHelper
												.updateDeviceStatus("0");
									} else if (aLocationList.size() > 1) {
										TVSSession.myDBHelper.saveLocationInfo(aLocationList);
										myStatusBar.setProgress(70);
										publishProgress("Loading...");
										myHttpManager.getSupportInfo();
										TVSSession.myDBHelper.updateDeviceStatus("1");
										TVSSession.myUpdateState = myHttpManager.getConfiguration(TVSDeviceId.getDeviceId(myContextObj));

										myStatus = 2;
										/* No location is mapped to the device */
									} else {
										myStatus = 3;
										TVSSession.myDBHelper
												.updateDeviceStatus("0");
									}
									/* Response fail location details not found */
								} else {
									myStatus = 3;
									TVSSession.myDBHelper
											.updateDeviceStatus("0");
								}
								/*
								 * If device is in inactive state display
								 * appropriate message and stop the processing
								 */
							} else if (aCheckDeviceStatus.get(0).contentEquals(
									"0")) {
								myStatus = 0;
								TVSSession.myDBHelper
										.updateDeviceStatus("0");

							} else if (aCheckDeviceStatus.get(0).contentEquals(
									"2")) {
								myStatus = 5;
								TVSSession.myDBHelper
										.updateDeviceStatus("0");

							} else {
								myStatus = 4;
								TVSSession.myDBHelper
										.updateDeviceStatus("0");

							}
							/* Empty response from the server */
						} else {
							myStatus = -1;
						}
						/* No response from the server */
					} else
						myStatus = -1;
				}
				myStatusBar.setProgress(100);
			} catch (Exception e) {
				myStatus = -1;
				e.printStackTrace();
				Log.e("TVSL Error doInBackground", e.toString());
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			myStatusBar.setProgress(100);
			if (myStatus == 2) {
				Intent aIntent = new Intent(TVSWelcomeActivity.this, TVSLoginActivity.class);
				aIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				aIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(aIntent);
				finish();
			} else {
				if (myStatus == -1)
					showAlert(
								"Error",
								"Server is not reachable. Please try again later",
								false);
				else if (myStatus == 1) {
					showAlert(	"Device Status",
								"Your device is succesfully registered in server. "
										+ "Please contact administrator to activate the device",
								false);
				} else if (myStatus == 3)
					showAlert(	"Device Status",
								"Your device is not mapped to any warehouse. Please contact administrator",
								false);
				else if (myStatus == 4)
					showAlert("App Status","Your app is not activated in server. Please contact administrator", false);
				else if (myStatus == 5)
					showAlert("Device Status","Your device is not mapped to this app in server. Please contact administrator", false);
				else
					showAlert("Device Status","Your device is not activated. Please contact administrator", false);
			}
		}

		@Override
		protected void onProgressUpdate(String... progress) {
			myStatusTxtView.setText(progress[0]);
		}
	}
}
