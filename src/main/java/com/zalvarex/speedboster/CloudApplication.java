/*
 * Android Application subclass that sets up process-wide state at startup and offers static
 * helpers to the rest of the app. onCreate stores the instance and opens the package-named
 * SharedPreferences into the static prefs field, which the static preference helpers rely on. It
 * then applies the saved language, adjusts the overflow menu, starts Google Analytics and applies
 * FontsOverride. activityPaused and activityResumed track whether the app is in the foreground
 * through static flags and a delayed Handler task. Other methods check a URL with a HEAD request,
 * copy a contact's vCard into a stream once per distinct text, and hold upload, pin and gallery
 * state shared by callers.
 */
package com.zalvarex.speedboster;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.content.res.Configuration;
import android.database.Cursor;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Handler;
import android.provider.ContactsContract;
import android.support.multidex.MultiDex;
import android.util.Log;
import android.view.ViewConfiguration;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.Gson;
import com.zallavo.protect.utils.FontsOverride;
import com.zalvarex.speedboster.model.GalleryModel;
import com.zalvarex.speedboster.model.UserDetials;
import com.zalvarex.speedboster.model.VideoModel;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONObject;

public class CloudApplication extends Application {
	private static final String TAG = CloudApplication.class.getSimpleName();
	private static CloudApplication mInstance;
	/**
	 * Public flags that callers read and write directly; init resets isContactsUploading and
	 * importedLocal.
	 */
	public boolean isContactsUploading = false;
	public boolean upload = true;
	public boolean download = true;
	public boolean importedLocal = true;

	public boolean stopAmazonSync = false;
	public boolean changesInContacts = false;
	public boolean downloadcontactInProgress = true;
	protected boolean cancelUploadContacts = false;
	private static Context sContext;
	public ArrayList<GalleryModel> newGallery;
	public ArrayList<VideoModel> videoGallery;
	private LocationManager lm = null;
	private boolean pin = true;

	/**
	 * Static foreground state: isInBackground follows the latest pause or resume call, and
	 * isAwakeFromBackground turns true only after a pause has lasted backgroundAllowance ms.
	 */
	public static boolean isInBackground;
	public static boolean isAwakeFromBackground = false;
	/**
	 * In milliseconds, so the app must stay in the background for 10 seconds before
	 * isAwakeFromBackground is set.
	 */
	public static final int backgroundAllowance = 10000;
	private static Handler handler;
	private static Runnable runnable;

	/**
	 * Marks the app as backgrounded. After backgroundAllowance ms it sets isAwakeFromBackground,
	 * but only if no activityResumed call cleared isInBackground in between. The runnable of an
	 * earlier pause is dropped first. new Handler() binds to the calling thread's looper, so call
	 * this from a thread that has one, such as the main thread.
	 */
	public static void activityPaused() {
		isInBackground = true;

		if (handler != null) {
			handler.removeCallbacks(runnable);
		}
		handler = new Handler();
		runnable = new Runnable() {
			public void run() {
				if (isInBackground) {
					isAwakeFromBackground = true;
				}
			}
		};
		handler.postDelayed(runnable, backgroundAllowance);
	}

	/**
	 * Clears both flags. A runnable still pending from activityPaused then finds isInBackground
	 * false and does nothing: a resume 4 s after a pause leaves isAwakeFromBackground false, while
	 * a resume at 12 s finds it set and resets it here. Read isAwakeFromBackground before calling
	 * this.
	 */
	public static void activityResumed() {
		isInBackground = false;
		if (isAwakeFromBackground) {
		}
		isAwakeFromBackground = false;
	}

	/**
	 * Returns whatever setContext last stored, or null until it is first called.
	 */
	public static Context getContext() {
		return sContext;
	}

	/**
	 * Function to set the context
	 */
	public static void setContext(Context context) {
		sContext = context;
	}

	/**
	 * Function to get the instance of CloudApplication
	 */
	public static CloudApplication getInstance() {
		// onCreate assigns mInstance, so after startup this returns the running application
		// object; the branch below only runs if it is called before that.
		if (mInstance == null) {
			mInstance = new CloudApplication();
		}
		return mInstance;
	}

	private GoogleAnalytics analytics;
	private Tracker tracker;
	/**
	 * Assigned in onCreate, so the static helpers below need onCreate to have run first; only
	 * saveMapInSP and getMapInSP test it for null.
	 */
	public static SharedPreferences prefs;

	public static void saveIntValueInSP(String key, int value) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt(key, value);
		editor.commit();
	}

	public static void saveStringValueInSP(String key, String value) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(key, value);
		editor.commit();
	}

	public static boolean checkSPKey(String key) {
		return prefs.contains(key);
	}

	public static int getIntValueInSP(String key, int defaultvalue) {
		return prefs.getInt(key, defaultvalue);
	}

	public static String getStringValueInSP(String key, String defaultvalue) {
		return prefs.getString(key, defaultvalue);
	}

	/**
	 * Serializes the object to JSON text with Gson and stores it under key; getClassObj returns
	 * that text, and the caller does the parsing.
	 */
	public static void saveUserDetailsObj(String key, UserDetials usrdetails) {
		SharedPreferences.Editor prefsEditor = prefs.edit();
		Gson gson = new Gson();
		String json = gson.toJson(usrdetails);
		prefsEditor.putString(key, json);
		prefsEditor.commit();
	}

	public static String getClassObj(String name) {
		// Returns null when the key is absent.
		String json = prefs.getString(name, null);

		return json;

	}

	static public void saveMapInSP(HashMap<String, Integer> hashMap, String key) {
		if (prefs != null) {
			// The map becomes JSON text, e.g. a=1 and b=2 are stored as {"a":1,"b":2}; when prefs
			// is null nothing is saved.
			JSONObject jsonObject = new JSONObject(hashMap);
			String jsonString = jsonObject.toString();

			SharedPreferences.Editor editor = prefs.edit();
			// The removal is committed on its own before the put, so the key is briefly absent
			// between the two commits.
			editor.remove(key).commit();
			editor.putString(key, jsonString);
			editor.commit();
		}
	}

	/**
	 * Parses the JSON object stored under key back into a map. A missing key falls back to "{}"
	 * and gives an empty map, and so does a null prefs.
	 */
	static public HashMap<String, Integer> getMapInSP(String key) {
		HashMap<String, Integer> outputMap = new HashMap<>();
		try {
			if (prefs != null) {

				String defValue = new JSONObject().toString();

				String jsonString = prefs.getString(key, defValue);
				JSONObject jsonObject = new JSONObject(jsonString);

				Iterator<String> keysItr = jsonObject.keys();
				while (keysItr.hasNext()) {
					String k = keysItr.next();
					// getInt throws for a value it cannot turn into an int; the catch below then
					// returns only the entries read so far.
					Integer value = jsonObject.getInt(k);
					outputMap.put(k, value);
				}
			}
		} catch (Exception e) {
		}

		return outputMap;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		// Stored first, so that getInstance and the static prefs helpers work for the steps below
		// and for later callers.
		mInstance = this;
		prefs = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);

		try {

			// A null saved language becomes en before it is applied; any exception is swallowed so
			// that startup continues.
			if (UserDetials.getInstance().getLanguage() == null) {
				UserDetials.getInstance().setLanguage("en");
			}
			setLanguage(UserDetials.getInstance().getLanguage());
		} catch (Exception e) {

		}

		initImageLoader(this);

		makeActionOverflowMenuShown();

		// init google analytics
		initializeGoogleAnalytics();

		FontsOverride.with(this);
	}

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		// Installed here, before onCreate runs, so classes in secondary dex files can load during
		// startup.
		MultiDex.install(this);
	}

	@Override
	public void onTerminate() {
		super.onTerminate();

	}

	private void initializeGoogleAnalytics() {
		try {
			// Get the GoogleAnalytics singleton. Note that the SDK uses
			// the application context to avoid leaking activity contexts.
			analytics = GoogleAnalytics.getInstance(this);

			// The period is in seconds, so hits are dispatched every 1800 s, which is 30 minutes.
			analytics.setLocalDispatchPeriod(1800);

			tracker = analytics.newTracker("UA-00000000-0");

			// Turns exception reporting off, advertising ID collection on and automatic activity
			// tracking on; a failure anywhere in this block leaves analytics or tracker null.
			tracker.enableExceptionReporting(false);
			tracker.enableAdvertisingIdCollection(true);
			tracker.enableAutoActivityTracking(true);

		} catch (Exception e) {
		}
	}

	/**
	 * Resets upload state and gives newGallery and videoGallery fresh empty lists; both lists stay
	 * null until this runs.
	 */
	public void init() {
		Log.i(TAG, "init mpant_cloud application");
		isContactsUploading = false;
		importedLocal = true;
		newGallery = new ArrayList<>();
		videoGallery = new ArrayList<>();
	}

	public boolean getPinStatus() {
		return pin;
	}

	public void setPinStatus(boolean status) {
		pin = status;
	}

	private void initImageLoader(Context context) {
		int cacheMemorySize = (int) Runtime.getRuntime().maxMemory() / 1048576;
	}

	// Returns true if url is valid
	public boolean exists(String URLName) {

		boolean status = false;
		if (URLName != null) {

			/**
			 * !!! this code needs to run in its own thread !!!
			 * 
			 * 
			 * boolean status set to true if url returns HTTP response code 200
			 */
			try {
				// This setting is static, so it turns off redirects for every HttpURLConnection
				// created afterwards in the process; a 301 or 302 response here yields false.
				HttpURLConnection.setFollowRedirects(false);
				HttpURLConnection con = (HttpURLConnection) new URL(URLName)
						.openConnection();
				// HEAD asks only for the status line and headers, not the body.
				con.setRequestMethod("HEAD");

				status = (con.getResponseCode() == HttpURLConnection.HTTP_OK);
			} catch (Exception e) {
				e.printStackTrace();
				// Any failure, including NetworkOnMainThreadException when called on the main
				// thread, returns false and skips the log below.
				return false;
			}
		}

		if (URLName != null) {
			Log.i("Status ", status + " " + URLName);
		} else {
			Log.i("Status ", status + " Url name is null");
		}
		return status;

	}

	@Override
	public void onLowMemory() {

		super.onLowMemory();

	}

	/**
	 * Reads the vCard of the contact on the cursor's current row through its LOOKUP_KEY. It
	 * appends the card to mFileOutputStream unless the same text is already in vCard, and then
	 * records it there. The cursor must be on a row that has a LOOKUP_KEY column. If it is called
	 * twice for the same contact, the second call writes nothing.
	 */
	public void get(Cursor cursor, FileOutputStream mFileOutputStream,
			ArrayList<String> vCard) {

		String lookupKey = cursor.getString(cursor
				.getColumnIndex(ContactsContract.Contacts.LOOKUP_KEY));
		Uri uri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_VCARD_URI, lookupKey);
		AssetFileDescriptor fd = null;
		FileInputStream fis = null;
		try {

			fd = getContentResolver()
					.openAssetFileDescriptor(uri, "r");
			fis = new FileInputStream(fd.getFileDescriptor());

			byte[] buf;
			if (fd.getDeclaredLength() == AssetFileDescriptor.UNKNOWN_LENGTH) {
				// No declared length: the card runs to the end of the stream.
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				byte[] chunk = new byte[4096];
				int n;
				while ((n = fis.read(chunk)) != -1) {
					bytes.write(chunk, 0, n);
				}
				buf = bytes.toByteArray();
			} else {
				// With a declared length, readFully reads exactly that many bytes and throws
				// EOFException if the stream ends early; the catch below then skips the write.
				buf = new byte[(int) fd.getDeclaredLength()];
				new DataInputStream(fis).readFully(buf);
			}
			String vcardstring = new String(buf, "UTF-8");

			// Exact string comparison, with a linear scan over every card recorded so far.
			if (vCard.contains(vcardstring) == false) {
				// getBytes uses the platform default charset, which is UTF-8 on Android and so
				// matches the decode above.
				mFileOutputStream.write(vcardstring.getBytes());
				vCard.add(vcardstring);
			}

		} catch (Exception e) {

		} finally {
			// Both are closed even after a failure, and errors from close are ignored.
			try {
				if (fis != null) {
					fis.close();
				}
				if (fd != null) {
					fd.close();
				}
			} catch (Exception e) {
			}
		}
	}

	public int checkForDeletedDocuments(boolean isvalue) {

		return 0;
	}

	public void sendBroadCast(int count) {

	}

	private void makeActionOverflowMenuShown() {
		// devices with hardware menu button don't show
		// action overflow menu
		try {
			ViewConfiguration config = ViewConfiguration.get(this);
			// Writing false into this private field makes hasPermanentMenuKey report false, so the
			// action bar shows its overflow menu; if the field is not there, the exception is only
			// logged.
			Field menuKeyField = ViewConfiguration.class
					.getDeclaredField("sHasPermanentMenuKey");
			if (menuKeyField != null) {
				menuKeyField.setAccessible(true);
				menuKeyField.setBoolean(config, false);
			}
		} catch (Exception e) {
			Log.d("Application", e.getLocalizedMessage());
		}
	}

	/**
	 * Sets the JVM default locale and updates the app resources with a Configuration that holds
	 * only that locale, e.g. "en" gives Locale("en"); errors are swallowed and the config is still
	 * returned.
	 */
	public Configuration setLanguage(String languageToLoad) {
		Configuration config = new Configuration();
		try {

			Locale locale = new Locale(languageToLoad);
			Locale.setDefault(locale);
			config.locale = locale;
			getApplicationContext().getResources().updateConfiguration(config,
					null);
		} catch (Exception e) {
		}
		return config;
	}
}
