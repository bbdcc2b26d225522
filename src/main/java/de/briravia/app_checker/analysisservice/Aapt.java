package de.briravia.app_checker.analysisservice;

import android.text.TextUtils;

import java.util.ArrayList;

/**
 * Holds the aapt command that dumps the AndroidManifest.xml of an apk as a tree, the form
 * FeatureAnalyzer.setFromAaptAndroidManifestXML reads.
 */
public class Aapt extends AbstractService {
	String sCommandString;

	/**
	 * @param apk
	 *            : path of the apk whose manifest is dumped
	 */
	public Aapt(String apk) {
		arguments = new ArrayList<String>();
		arguments.add("/data/data/com.AIS.cloudplus/dex/aapt");
		arguments.add("dump");
		arguments.add("xmltree");
		arguments.add(apk);
		arguments.add("AndroidManifest.xml");
	}

	/**
	 * Sets the dump command from the arguments; nothing is executed here.
	 */
	@Override
	public void startAnalysis() {
		sCommandString = TextUtils.join(" ", arguments);
	}
}
