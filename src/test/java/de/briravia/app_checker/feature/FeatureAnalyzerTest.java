/*
 * Checks FeatureAnalyzer on a small app. analyzeTinyApp loads the API and dangerous-call tables,
 * then feeds the manifest dump as one string and the dexdump line by line. The test then checks
 * the feature sets, the model score and its top features, and the detailed text report. The
 * analyzer comes from getInstance and is reset after each test, so the features of one test do not
 * carry into the next. DexDumpTest also calls analyzeTinyApp.
 */
package de.briravia.app_checker.feature;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Scanner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * FeatureAnalyzer on a small app: the aapt dump of src/test/resources/apk/AndroidManifest.xml,
 * a few dexdump lines and a small model.
 */
@RunWith(RobolectricTestRunner.class)
public class FeatureAnalyzerTest {

	private FeatureAnalyzer analyzer;

	/** Loads the tables and feeds both dumps of the small app, as a scan does. */
	public static FeatureAnalyzer analyzeTinyApp() throws Exception {
		// The two table files are passed in before any dump is fed, because the dexdump step
		// matches calls against them.
		FeatureAnalyzer analyzer = FeatureAnalyzer.getInstance(res("api_calls.txt"), res("dangerous_calls.txt"));
		// Scanner with the "\\A" delimiter returns the whole stream as one token, so the manifest
		// dump is passed as a single string.
		analyzer.setFromAaptAndroidManifestXML(new Scanner(res("manifest_dump.txt"), "UTF-8").useDelimiter("\\A").next());
		analyzer.setFromDexDump(new BufferedReader(new InputStreamReader(res("dexdump.txt"), "UTF-8")));
		return analyzer;
	}

	static InputStream res(String name) {
		// The path is absolute on the classpath, so the fixtures sit under the test resources in
		// the package's folder.
		return FeatureAnalyzerTest.class.getResourceAsStream("/de/briravia/app_checker/feature/" + name);
	}

	@Before
	public void setUp() throws Exception {
		analyzer = analyzeTinyApp();
	}

	@After
	public void tearDown() {
		// Clears the features gathered in setUp so that the next test starts from a fresh
		// analysis.
		analyzer.reset();
	}

	@Test
	public void findsTheFeaturesOfBothDumps() {
		assertEquals(set("android.permission.SEND_SMS"), analyzer.getRequestedPermissions().getFeatures());
		assertEquals(set("android.hardware.camera"), analyzer.getRequestedHardwareSoftwareFeatures().getFeatures());
		assertEquals(set("com.tiny.app.Main"), analyzer.getRequestedActivites().getFeatures());
		assertEquals(set("android.intent.action.MAIN", "android.intent.category.LAUNCHER"),
				analyzer.getRequestedIntents().getFeatures());
		assertEquals(set("com.tiny.app.Sync"), analyzer.getRequestedServices().getFeatures());
		assertEquals(set("com.tiny.app.Boot"), analyzer.getRequestedBroadcastReceiver().getFeatures());
		assertEquals(set("com.tiny.app.Data"), analyzer.getRequestedContentProvider().getFeatures());
		assertEquals(set("android.net.conn.CONNECTIVITY_CHANGE"), analyzer.getUsedNetworks().getFeatures());

		// A single URL yields three features: the full URL, its host and an IP address found in
		// the dump.
		assertEquals(set("http://evil.example.com/track", "evil.example.com", "10.0.2.2"),
				analyzer.getUsedURLs().getFeatures());
		assertEquals(set("/system/bin/su", "getDeviceId", "Runtime;.exec"),
				analyzer.getUsedPotentiallyDangerousCalls().getFeatures());
		// finish is listed without a permission: used, but it adds none
		assertEquals(set("Landroid/telephony/TelephonyManager;->getDeviceId", "Landroid/app/Activity;->finish"),
				analyzer.getUsedResponsibleAPICalls().getFeatures());
		assertEquals(set("android.permission.READ_PHONE_STATE"), analyzer.getUsedPermissions().getFeatures());
	}

	@Test
	public void keepsTheWholeClassNameOfAnInvokedMethod() throws Exception {
		analyzer.setFromDexDump(new BufferedReader(new StringReader("|0000: invoke-virtual {v0, v1, v2, v3, v4, v5}, "
				+ "Landroid/telephony/SmsManager;.sendTextMessage:(Ljava/lang/String;)V // method@0007\n")));

		// The dexdump form "Class;.method" is stored as "Class;->method", keeping the whole class
		// descriptor.
		assertTrue(analyzer.getUsedResponsibleAPICalls().getFeatures().contains("Landroid/telephony/SmsManager;->sendTextMessage"));
		// Matching sendTextMessage against the API table adds the SEND_SMS permission to the used
		// permissions.
		assertTrue(analyzer.getUsedPermissions().getFeatures().contains("android.permission.SEND_SMS"));
	}

	@Test
	public void scoresTheAppAndOrdersItsTopFeatures() throws Exception {
		// every model line but INTERNET matches
		assertEquals(6.09375, analyzer.analyze(res("model.txt")), 0);

		ArrayList<String> top = new ArrayList<String>();
		for (Feature feature : analyzer.getTopTenFeatures(res("model.txt"))) {
			top.add(feature.getFeature());
		}
		// The features are expected in this exact order, which the analyzer derives from the model
		// file.
		assertEquals(Arrays.asList("evil.example.com", "android.permission.SEND_SMS", "getDeviceId",
				"android.permission.READ_PHONE_STATE", "Landroid/telephony/TelephonyManager;->getDeviceId",
				"com.tiny.app.Boot", "android.hardware.camera", "android.intent.action.MAIN",
				"com.tiny.app.Data", "android.net.conn.CONNECTIVITY_CHANGE", "com.tiny.app.Main"), top);

		// A model whose only line names a permission the app does not have gives NaN, not 0.
		assertTrue(Double.isNaN(analyzer.analyze(new ByteArrayInputStream(
				"permission::android.permission.INTERNET,3.5\n".getBytes("UTF-8")))));
	}

	@Test
	public void detailedResultsHoldOnlyTheAskedSections() {
		// Only the two named sections are printed, each under its title with a feature count,
		// after a header that shows the app name "Tiny".
		String result = analyzer.getDetailedResultsAsString(
				new ArrayList<String>(Arrays.asList("Requested permissions", "Used permissions")), "Tiny");

		assertTrue(result.startsWith("---------------------------------------------\n"
				+ "---------------------------------------------\nTiny\n"));
		assertTrue(result.endsWith("Requested permissions: 1\n---------------------------------------------\n"
				+ "android.permission.SEND_SMS\n\n"
				+ "---------------------------------------------\nUsed permissions: 1\n"
				+ "---------------------------------------------\nandroid.permission.READ_PHONE_STATE\n\n"));
		// A section that was not asked for is left out entirely.
		assertFalse(result.contains("Used URLs"));
	}

	private static java.util.HashSet<String> set(String... features) {
		return new java.util.HashSet<String>(Arrays.asList(features));
	}
}
