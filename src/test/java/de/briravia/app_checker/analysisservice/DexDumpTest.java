/*
 * Checks the text report that DexDump.writeFeaturesToFile produces from an analyzer loaded with
 * the small test app by FeatureAnalyzerTest. The report is written through a BufferedWriter into a
 * StringWriter. The test matches its first sections exactly and then finds the remaining section
 * titles in order.
 */
package de.briravia.app_checker.analysisservice;

import static org.junit.Assert.assertTrue;

import de.briravia.app_checker.feature.FeatureAnalyzer;
import de.briravia.app_checker.feature.FeatureAnalyzerTest;

import java.io.BufferedWriter;
import java.io.StringWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DexDumpTest {

	@Test
	public void writesEverySectionInOrderWithItsFeatures() throws Exception {
		// Reuses the same manifest and dexdump fixtures as FeatureAnalyzerTest, so the expected
		// feature names match that test.
		FeatureAnalyzer analyzer = FeatureAnalyzerTest.analyzeTinyApp();
		StringWriter out = new StringWriter();
		BufferedWriter writer = new BufferedWriter(out);
		try {
			DexDump.writeFeaturesToFile("x.apk", writer, analyzer);
		} finally {
			// The reset runs in finally, so the features fed in here are cleared even if writing
			// throws.
			analyzer.reset();
		}
		// The BufferedWriter keeps text in its buffer until it is flushed, so the StringWriter may
		// be incomplete before this call.
		writer.flush();
		String text = out.toString();

		assertTrue(text.startsWith("-----------------------------------------------------\nFeatures\n"
				+ "-----------------------------------------------------\n\n"
				+ "----- Activities -----\ncom.tiny.app.Main\n\n\n"
				+ "----- BroadcastReceiver -----\ncom.tiny.app.Boot\n\n\n"
				+ "----- ContentProvider -----\ncom.tiny.app.Data\n\n\n"
				+ "----- Hard- and Software-Features -----\nandroid.hardware.camera\n\n\n"));
		// Each title must be found after the position of the previous one, which checks both that
		// it is present and that it comes in the listed order.
		int at = 0;
		for (String title : new String[] { "Intents", "Requested Permissions", "Services", "Used networks",
				"Used Permissions", "Potentially Dangerous Calls", "Used Responsible API Calls", "Used URLs" }) {
			int next = text.indexOf("----- " + title + " -----\n", at);
			assertTrue(title, next > at);
			at = next;
		}
		// The exact body of a section: one feature per line, followed by two blank lines.
		assertTrue(text.contains("----- Requested Permissions -----\nandroid.permission.SEND_SMS\n\n\n"));
		assertTrue(text.contains("----- Used Permissions -----\nandroid.permission.READ_PHONE_STATE\n\n\n"));
	}
}
