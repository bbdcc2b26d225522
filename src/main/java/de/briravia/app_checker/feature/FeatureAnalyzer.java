/*
 * Collects features of an Android app from two tool outputs and scores them against a model. Two
 * lookup tables are loaded into static fields when the singleton is first built through
 * getInstance(InputStream, InputStream): one maps API calls to permissions, the other lists
 * dangerous calls and strings. setFromDexDump, or setFromDexDump2 for one line at a time, fills
 * the used API calls, permissions, dangerous calls and URLs from dexdump lines.
 * setFromAaptAndroidManifestXML fills the requested permissions, features, intents, components and
 * networks from aapt's manifest tree dump. analyze sums the model values of the app's matching
 * features and keeps them in appVector, so getTopTenFeatures must follow analyze. The sets only
 * grow, and fresh ones come only with a new instance after reset.
 */
package de.briravia.app_checker.feature;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FeatureAnalyzer
{
	/**
	 * Prefix of an attribute line in the aapt tree dump; such a line is used only when it also
	 * contains ATTRIBUTE_NAME somewhere in its text.
	 */
	private static final String	ATTRIBUTE							= "A:";
	private static final String	ATTRIBUTE_NAME						= "name";

	/*
	 * E: <name> (line=<xx>)
	 */
	private static final String	NODE								= "E:";

	/* 1st Level */
	private static final String	NODE_APPLICATION					= "application";
	private static final String	NODE_MANIFEST						= "manifest";
	private static final String	NODE_SUPPORTS_SCREENS				= "supports-screens";
	private static final String	NODE_USES_CONFIGURATION				= "uses-configuration";
	private static final String	NODE_USES_FEATURE					= "uses-feature";
	private static final String	NODE_USES_LIBRARY					= "uses-library";
	private static final String	NODE_USES_PERMISSION				= "uses-permission";
	private static final String	NODE_USES_SDK						= "uses-sdk";
	private static final String	NODE_INSTRUMENTATION				= "instrumentation";

	/* 2nd level */
	private static final String	NODE_ACTIVITY						= "activity";
	private static final String	NODE_ACTIVITY_ALIAS					= "activity-alias";
	private static final String	NODE_PROVIDER						= "provider";
	private static final String	NODE_RECEIVER						= "receiver";
	private static final String	NODE_SERVICE						= "service";
	private static final String	NODE_META_DATA						= "meta-data";

	/* 3rd level */
	private static final String	NODE_ACTION							= "action";
	private static final String	NODE_CATEGORY						= "category";
	private static final String	NODE_DATA							= "data";
	private static final String	NODE_INTENT							= "intent-filter";

	/**
	 * Marker before the quoted literal value in an attribute line; cutOfRaw takes the text from
	 * just after it up to the last double quote.
	 */
	private static final String	RAW									= "Raw: \"";

	/**
	 * One set per category. The seven Requested sets and usedNetworks are filled from the manifest
	 * dump, and the other four Used sets from the dexdump.
	 */
	private RequestedHardwareSoftwareFeatures	requestedHardwareSoftwareFeatures;
	private RequestedPermissions				requestedPermissions;
	private RequestedIntents					requestedIntents;
	private RequestedActivites					requestedActivites;
	private RequestedServices					requestedServices;
	private RequestedContentProvider			requestedContentProvider;
	private RequestedBroadcastReceiver			requestedBroadcastReceiver;

	private UsedResponsibleAPICalls				usedResponsibleAPICalls;
	private UsedPermissions						usedPermissions;
	private UsedPotentiallyDangerousCalls		usedPotentiallyDangerousCalls;
	private UsedNetworks						usedNetworks;
	private UsedURLs							usedURLs;

	/**
	 * Current place in the element tree while walking the aapt dump: first is the last top-level
	 * element, second the component or library, third intent-filter or meta-data, and fourth the
	 * child of the filter. These are instance fields, so they keep their values from one
	 * aaptOutToFeatures call to the next.
	 */
	private String								first								= null;	// e.g. uses-permission
	private String								second								= null;	// e.g. activity
	private String								third								= null;	// e.g. intent-filter
	private String								fourth								= null;	// e.g. action, category

	/**
	 * Singleton reference; set by the two-stream getInstance and cleared by reset.
	 */
	private static FeatureAnalyzer				instance							= null;

	/**
	 * Maps an API call, written as class path and method joined by '/', to the permission it
	 * needs, or to null when it needs none. The field is static, so loading the table again
	 * replaces it for every instance.
	 */
	private static HashMap<String, String>		apiCallsWithPermissions				= null;

	/**
	 * Dangerous call and string lists; static like the table above and replaced on each load.
	 */
	private static DangerousAPICalls			dangerousAPICalls					= null;

	/**
	 * Model values of the app's matched features from the last analyze call. It is null until
	 * then, which getTopTenFeatures uses to detect that analyze hasn't run.
	 */
	private Vector<Double>						appVector							= null;

	/**
	 * Holds the two sets read from the dangerous-calls file. calls are matched against invoke-
	 * lines and strings against const-string lines, and every entry of strings is also put into
	 * calls.
	 */
	private class DangerousAPICalls
	{
		private HashSet<String>	calls;
		private HashSet<String>	strings;

		private DangerousAPICalls()
		{
			calls = new HashSet<String>();
			strings = new HashSet<String>();
		}

		public HashSet<String> getCalls()
		{
			return calls;
		}

		public HashSet<String> getStrings()
		{
			return strings;
		}
	}

	/**
	 * This expects 2
	 * input streams:<br/>
	 * ---- (1) the list of API calls with their permissions
	 * 
	 * ---- (2) the list of dangerous API calls
	 * 
	 * @param apiCallsWithPermissionsStream
	 * @param dangerousAPICallsSteam
	 */
	private FeatureAnalyzer(InputStream apiCallsWithPermissionsStream, InputStream dangerousAPICallsSteam)
	{
		// Both tables are loaded before the feature sets are made. A null stream or a read error
		// becomes a RuntimeException. If only the second stream fails, the first table has already
		// replaced the static field.
		try
		{
			if (apiCallsWithPermissionsStream != null)
			{
				extractAPICallsFromFile(apiCallsWithPermissionsStream);
			}
			else
			{
				throw new IOException("(APICall<->Permissions)-File is null - you should first set it!");
			}

			if (dangerousAPICallsSteam != null)
			{
				extractDangerousAPICallsFromFile(dangerousAPICallsSteam);
			}
			else
			{
				throw new IOException("(Dangerous - APICall)-File is null - you should first set it!");
			}
		}
		catch (IOException e)
		{
			throw new RuntimeException(e);
		}

		// Each new instance starts with empty sets, so an instance built after reset carries no
		// features from the previous one.
		this.requestedHardwareSoftwareFeatures = new RequestedHardwareSoftwareFeatures();
		this.requestedPermissions = new RequestedPermissions();
		this.requestedIntents = new RequestedIntents();
		this.requestedActivites = new RequestedActivites();
		this.requestedServices = new RequestedServices();
		this.requestedContentProvider = new RequestedContentProvider();
		this.requestedBroadcastReceiver = new RequestedBroadcastReceiver();

		this.usedResponsibleAPICalls = new UsedResponsibleAPICalls();
		this.usedPermissions = new UsedPermissions();

		this.usedPotentiallyDangerousCalls = new UsedPotentiallyDangerousCalls();

		this.usedNetworks = new UsedNetworks();
		this.usedURLs = new UsedURLs();
	}

	/**
	 * The streams are read only when no instance exists yet. Later calls return the existing
	 * instance and leave the streams untouched.
	 * A null stream or a failed read throws and leaves no instance.
	 */
	public static FeatureAnalyzer getInstance(InputStream apiCallsWithPermissionsStream, InputStream dangerousAPICallsSteam)
	{
		if (instance == null)
		{
			instance = new FeatureAnalyzer(apiCallsWithPermissionsStream, dangerousAPICallsSteam);
		}
		return instance;
	}

	/**
	 * Throws until the two-stream version has built an instance, and again after reset until that
	 * version is called once more.
	 */
	public static FeatureAnalyzer getInstance()
	{
		if (instance == null)
		{
			throw new RuntimeException("Getting instance of FeatureAnalyer before calling: FeatureAnalyer.getInstance(InputStream, InputStream)");
		}
		return instance;
	}

	/**
	 * Reads a dexdump and collects dangerous calls and strings, URLs, IP
	 * addresses, used API calls and the permissions they need. The reader is
	 * closed afterwards.
	 * 
	 * @param reader
	 * @return true if at least one line was read, else false
	 * @throws IOException
	 * @throws InterruptedException
	 */
	public boolean setFromDexDump(BufferedReader reader) throws IOException, InterruptedException
	{
		boolean returnValue = false;
		String line = null;
		String regExIP = ".*(?:[\\d]{1,3})\\.(?:[\\d]{1,3})\\.(?:[\\d]{1,3})\\.(?:[\\d]{1,3}).*";
		String regExIPExtract = "(?:[\\d]{1,3})\\.(?:[\\d]{1,3})\\.(?:[\\d]{1,3})\\.(?:[\\d]{1,3})";
		// In the URL class, $-_ is a character range from '$' to '_'. It takes in digits,
		// upper-case letters and most punctuation, but not the double quote or space, so in a
		// const-string line the URL ends at the closing quote.
		String rexExHTTP = ".*http[s]?://(?:[a-zA-Z]|[0-9]|[$-_@.&+]|[!*\\(\\),]|(?:%[0-9a-fA-F][0-9a-fA-F]))+.*";
		String rexExHTTPExtract = "http[s]?://(?:[a-zA-Z]|[0-9]|[$-_@.&+]|[!*\\(\\),]|(?:%[0-9a-fA-F][0-9a-fA-F]))+";
		// Host-like token: alphanumeric parts joined by '-' or '.', ending in a dot and two to
		// five letters. It is applied to the extracted URL to also record that URL's first
		// host-like part.
		String _URLRegExExtract = "[a-zA-Z0-9]+([\\-\\.]{1}[a-zA-Z0-9]+)*\\.[a-zA-Z]{2,5}";

		Pattern httpPattern = Pattern.compile(rexExHTTP);
		Pattern httpExtractPattern = Pattern.compile(rexExHTTPExtract);
		Pattern ipPattern = Pattern.compile(regExIP);
		Pattern ipExtractPattern = Pattern.compile(regExIPExtract);
		Pattern _URLExtractPatter = Pattern.compile(_URLRegExExtract);
		// Matchers start on an empty input and are reset with each line, so the patterns are
		// compiled once per call rather than once per line.
		Matcher httpMatcher = httpPattern.matcher("");
		Matcher httpExtractMatcher = httpExtractPattern.matcher("");
		Matcher ipMatcher = ipPattern.matcher("");
		Matcher ipExtractMatcher = ipExtractPattern.matcher("");
		Matcher _URLExtractMatcher = _URLExtractPatter.matcher("");

		String apiCallLine = null;
		String tmpPerm = null;
		// Live key view of the static table; this requires the table to be loaded, which the
		// constructor does before any instance exists.
		Set<String> apiCalls = apiCallsWithPermissions.keySet();
		while ((line = reader.readLine()) != null)
		{
			// Set by any line, even one with no finding, so the result only tells whether the
			// reader had any line at all.
			returnValue = true;

			// We search for const-string lines
			if (line.contains("const-string"))
			{
				// First search the array for dangerous strings
				for (String string : dangerousAPICalls.strings)
				{
					// Plain substring test, so a listed string also matches inside a longer
					// literal or elsewhere on the line.
					if (line.contains(string))
					{
						this.usedPotentiallyDangerousCalls.features.add(string);
					}
				}

				// Second check if this is a URL or IP address
				httpMatcher.reset(line);
				ipMatcher.reset(line);
				// The matches() patterns are wrapped in .*, so they test for the pattern anywhere
				// in the line. The Extract matchers then locate its first occurrence.
				if (httpMatcher.matches())
				{
					httpExtractMatcher.reset(line);
					if (httpExtractMatcher.find())
					{
						// Both the full URL and, below, its first host-like part are stored, so
						// one literal can add two entries to usedURLs.
						this.usedURLs.features.add(httpExtractMatcher.group(0));

						_URLExtractMatcher.reset(httpExtractMatcher.group(0));
						if (_URLExtractMatcher.find())
						{
							this.usedURLs.features.add(_URLExtractMatcher.group(0));
						}
					}
				}
				// Tested independently of the URL branch, so a URL with a dotted-quad host is
				// stored there as a URL and here again as a bare address.
				if (ipMatcher.matches())
				{
					ipExtractMatcher.reset(line);
					if (ipExtractMatcher.find())
					{
						this.usedURLs.features.add(ipExtractMatcher.group(0));
					}
				}
			}

			// Now check the api calls
			if (line.contains("invoke-"))
			{
				// Dangerous calls include the !s entries from the list file, so those strings also
				// count when they appear on an invoke line.
				for (String string : dangerousAPICalls.calls)
				{
					if (line.contains(string))
					{
						this.usedPotentiallyDangerousCalls.features.add(string);
					}
				}
				// Gives the key form with '/' between class and method; the table's keys must be
				// written in that form for the lookup to hit.
				apiCallLine = extractAPICallFromDexDumpLine(line);
				// A null result, from a line the cuts inside the extraction can't handle, skips
				// the lookup.
				if (apiCallLine != null || "".equals(apiCallLine))
				{
					// Only API calls listed in the mapping are recorded
					if (apiCalls.contains(apiCallLine))
					{
						// Get the API call with the signature
						this.usedResponsibleAPICalls.features.add(changeDexDumpAPICall(line));

						// If the API call needs a permission, record it
						tmpPerm = apiCallsWithPermissions.get(apiCallLine);
						// A key mapped to null, which comes from a one-token table line, records
						// the call but adds no permission.
						if (tmpPerm != null)
						{
							this.usedPermissions.features.add(tmpPerm);
						}
					}
				}
			}
		}
		// Reached only when every line was read; an IOException from readLine propagates before
		// the reader is closed.
		reader.close();

		return returnValue;
	}

	/**
	 * Runs the same checks as the loop body of setFromDexDump on a single line, and also writes
	 * each hit to the Android log at error level; it always returns true. The matchers are reset
	 * with the line here, so the caller decides which patterns they hold. With the patterns of
	 * setFromDexDump, both methods record the same features.
	 */
	public boolean setFromDexDump2(String line, Matcher httpMatcher, Matcher ipMatcher,
			Matcher httpExtractMatcher, Matcher _URLExtractMatcher, Matcher ipExtractMatcher)
			throws IOException, InterruptedException
	{
		Set<String> apiCalls = apiCallsWithPermissions.keySet();
		boolean returnValue = true;
		String apiCallLine = null;
		String tmpPerm = null;
		// We search for const-string lines
		if (line.contains("const-string"))
		{
			// First search the array for dangerous strings
			for (String string : dangerousAPICalls.strings)
			{
				if (line.contains(string))
				{
					this.usedPotentiallyDangerousCalls.features.add(string);

					Log.e("POTENDANGER A", string);
				}
			}

			// Second check if this is a URL or IP address
			httpMatcher.reset(line);
			ipMatcher.reset(line);
			if (httpMatcher.matches())
			{
				httpExtractMatcher.reset(line);
				if (httpExtractMatcher.find())
				{
					this.usedURLs.features.add(httpExtractMatcher.group(0));

					Log.e("POTENDANGER B", httpExtractMatcher.group(0));
					_URLExtractMatcher.reset(httpExtractMatcher.group(0));
					if (_URLExtractMatcher.find())
					{
						Log.e("POTENDANGER D", _URLExtractMatcher.group(0));
						this.usedURLs.features.add(_URLExtractMatcher.group(0));
					}
				}
			}
			if (ipMatcher.matches())
			{
				ipExtractMatcher.reset(line);
				if (ipExtractMatcher.find())
				{
					Log.e("POTENDANGER E", ipExtractMatcher.group(0));
					this.usedURLs.features.add(ipExtractMatcher.group(0));
				}
			}
		}

		// Now check the api calls
		if (line.contains("invoke-"))
		{
			for (String string : dangerousAPICalls.calls)
			{
				if (line.contains(string))
				{
					Log.e("POTENDANGER F", string);
					this.usedPotentiallyDangerousCalls.features.add(string);
				}
			}

			apiCallLine = extractAPICallFromDexDumpLine(line);
			if (apiCallLine != null || "".equals(apiCallLine))
			{
				// Only API calls listed in the mapping are recorded
				if (apiCalls.contains(apiCallLine))
				{
					// Get the API call with the signature
					this.usedResponsibleAPICalls.features.add(changeDexDumpAPICall(line));
					// changeDexDumpAPICall runs a second time only for the log message and yields
					// the same string as the line above.
					Log.e("POTENDANGER F", changeDexDumpAPICall(line));

					// If the API call needs a permission, record it
					tmpPerm = apiCallsWithPermissions.get(apiCallLine);
					if (tmpPerm != null)
					{
						Log.e("POTENDANGER G", tmpPerm);
						this.usedPermissions.features.add(tmpPerm);
					}
				}
			}
		}
		return returnValue;
	}

	/**
	 * Takes the called method of a dexdump invoke line, cuts off the
	 * signature after ':' and replaces each ';' together with the following
	 * character by '/'.<br/>
	 * E.g. {v5}, Landroid/hardware/Camera;.release:()V gives
	 * Landroid/hardware/Camera/release
	 * 
	 * @param dexDumpAPICall
	 * @return the shortened API call or null if the line couldn't be cut
	 */
	private String extractAPICallFromDexDumpLine(String dexDumpAPICall)
	{
		String startCut = null;
		String calledMethod = null;
		String transform = null;
		// The +3 skips '}', ',' and the following space; when '},' is absent, indexOf gives -1 and
		// the cut starts at index 2. The end drops the line's last character, which lies after ':'
		// in the signature. With no ':' left, substring(0, -1) throws and null is returned.
		// replaceAll reads ';.' as a regex, so ';' and whatever single character follows it become
		// '/', here the '.' before the method name.
		try
		{
			// calledMethod;<signature>
			startCut = dexDumpAPICall.substring(dexDumpAPICall.indexOf("},") + 3, dexDumpAPICall.length() - 1);
			// only the called method
			calledMethod = startCut.substring(0, startCut.indexOf(':'));
			// replace the separator between class and method
			transform = calledMethod.replaceAll(";.", "/");

			return transform;
		}
		catch (java.lang.StringIndexOutOfBoundsException e)
		{
			// The stack trace is printed and the null below tells the caller the line couldn't be
			// cut.
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * Takes the called method of a dexdump invoke line, cuts off the
	 * signature after ':' and replaces each ';' together with the following
	 * character by ';->'.<br/>
	 * E.g. {v5}, Landroid/hardware/Camera;.release:()V gives
	 * Landroid/hardware/Camera;->release
	 * 
	 * @param dexDumpAPICall
	 * @return the API call or null if the line couldn't be cut
	 */
	private String changeDexDumpAPICall(String dexDumpAPICall)
	{
		String startCut = null;
		String calledMethod = null;
		String transform = null;
		// Uses the same cuts as extractAPICallFromDexDumpLine, so a line that passed there also
		// gives a non-null result here. Only the replacement differs, giving the Class;->method
		// form that usedResponsibleAPICalls stores and that api_call model lines are compared
		// with.
		try
		{
			// calledMethod;<signature>
			startCut = dexDumpAPICall.substring(dexDumpAPICall.indexOf("},") + 3, dexDumpAPICall.length() - 1);
			// only the called method
			calledMethod = startCut.substring(0, startCut.indexOf(':'));
			// replace the separator between class and method
			transform = calledMethod.replaceAll(";.", ";->");

			return transform;
		}
		catch (java.lang.StringIndexOutOfBoundsException e)
		{
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * Fills a HashMap with a mapping between API calls and their
	 * permissions.<br/>
	 * Each line is either "apiCall;permission" or only "apiCall" (no
	 * permission).
	 * 
	 * @param apiCallsWithPermissionsStream
	 * @throws IOException
	 */
	public void extractAPICallsFromFile(InputStream apiCallsWithPermissionsStream) throws IOException
	{
		// Replaces the static table, so the mapping changes for every instance, including ones
		// already handed out.
		apiCallsWithPermissions = new HashMap<String, String>();
		BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(apiCallsWithPermissionsStream));
		String line = null;
		String[] tokens = null;

		while ((line = bufferedReader.readLine()) != null)
		{
			// split drops trailing empty tokens, so "call;" gives one token and maps to null.
			// Lines with three or more tokens are skipped, and a repeated call keeps the
			// permission from its last line.
			tokens = line.split(";");
			Log.e("tokens", line);
			// we have a api call with permission
			if (tokens.length == 2)
			{
				apiCallsWithPermissions.put(tokens[0], tokens[1]);
			}
			// or only a api call
			else if (tokens.length == 1)
			{
				apiCallsWithPermissions.put(tokens[0], null);
			}
		}
		bufferedReader.close();
	}

	/**
	 * Blank lines and lines starting with '#' are skipped. A line starting with !s goes, without
	 * those two characters, into both strings and calls, and any other line goes into calls as it
	 * stands. The previous lists are replaced, not merged.
	 */
	public void extractDangerousAPICallsFromFile(InputStream dangerAPICallsStream) throws IOException
	{
		dangerousAPICalls = new DangerousAPICalls();
		BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(dangerAPICallsStream));
		String line = null;
		HashSet<String> calls = dangerousAPICalls.getCalls();
		HashSet<String> strings = dangerousAPICalls.getStrings();
		String sub = null;

		while ((line = bufferedReader.readLine()) != null)
		{
			if ("".equals(line) || line.startsWith("#"))
			{
				continue;
			}

			// we have a const-string api call
			if (line.startsWith("!s"))
			{
				sub = line.substring(2, line.length());
				strings.add(sub);
				calls.add(sub);
			}
			else
			{
				calls.add(line);
			}

		}
		bufferedReader.close();
	}

	/**
	 * Prints the aapt output of the AndroidManifest and, if it isn't null or
	 * empty, adds the permissions, intents etc. found in it.
	 * 
	 * @param out
	 */
	public void setFromAaptAndroidManifestXML(String out)
	{
		// The whole dump goes to stderr before the null check, so a null argument prints as the
		// text null.
		System.err.println(out);
		if (out != null && !"".equals(out))
		{
			aaptOutToFeatures(out);
		}
	}

	/**
	 * @param aaptAndroidManifestResult
	 */
	private void aaptOutToFeatures(String aaptAndroidManifestResult)
	{
		// get permissions lines, activity lines, intents

		for (String strLine : aaptAndroidManifestResult.split("\n"))
		{
			/* E: ... */
			if (strLine.trim().startsWith(NODE))
			{
				// Element lines move first to fourth to the current place in the tree, and
				// attribute lines add their quoted value to the set chosen by that place. Nesting
				// comes from which element was seen last, not from indentation. Each test is
				// contains() on the whole line, so activity-alias must be tested before activity
				// and meta-data before data, or the shorter name would match first.
				if (strLine.contains(NODE_MANIFEST))
				{
					System.err.println("line manifest");
				}
				else if (strLine.contains(NODE_APPLICATION))
				{
					// Component elements don't change first, so it stays application inside them;
					// permission and feature attributes are collected only while first names those
					// elements.
					first = NODE_APPLICATION;
				}
				else if (strLine.contains(NODE_ACTIVITY_ALIAS))
				{
					second = NODE_ACTIVITY_ALIAS;
					third = null;
					System.err.println("line alias");
				}
				else if (strLine.contains(NODE_ACTIVITY))
				{
					second = NODE_ACTIVITY;
					third = null;
					System.err.println("line activity");
				}
				else if (strLine.contains(NODE_SERVICE))
				{
					second = NODE_SERVICE;
					third = null;
					System.err.println("line service");
				}
				else if (strLine.contains(NODE_RECEIVER))
				{
					second = NODE_RECEIVER;
					third = null;
					System.err.println("line reciever");
				}
				else if (strLine.contains(NODE_PROVIDER))
				{
					second = NODE_PROVIDER;
					third = null;
					System.err.println("line provider");
				}
				else if (strLine.contains(NODE_INTENT))
				{
					third = NODE_INTENT;
					fourth = null;
					System.err.println("line intent");
				}
				else if (strLine.contains(NODE_ACTION))
				{
					fourth = NODE_ACTION;
					System.err.println("line actionr");
				}
				else if (strLine.contains(NODE_CATEGORY))
				{
					fourth = NODE_CATEGORY;
					System.err.println("line category");
				}
				else if (strLine.contains(NODE_USES_SDK))
				{
					first = NODE_USES_SDK;
					System.err.println("line uses SDK");
				}
				else if (strLine.contains(NODE_INSTRUMENTATION))
				{
					first = NODE_INSTRUMENTATION;
					System.err.println("line instrumentation");
				}
				else if (strLine.contains(NODE_USES_LIBRARY))
				{
					second = NODE_USES_LIBRARY;
					third = null;
					System.err.println("line uses library");
				}
				else if (strLine.contains(NODE_SUPPORTS_SCREENS))
				{
					first = NODE_SUPPORTS_SCREENS;
					System.err.println("line support screen");
				}
				else if (strLine.contains(NODE_USES_FEATURE))
				{
					first = NODE_USES_FEATURE;
					System.err.println("line uses feature");
				}
				else if (strLine.contains(NODE_USES_CONFIGURATION))
				{
					first = NODE_USES_CONFIGURATION;
				}
				else if (strLine.contains(NODE_USES_PERMISSION))
				{
					first = NODE_USES_PERMISSION;
				}
				else if (strLine.contains(NODE_META_DATA))
				{
					// meta-data sets third, so its name attributes fail the intent-filter branch
					// and fall through to the set of the enclosing component, such as
					// requestedActivites.
					third = NODE_META_DATA;
				}
				else if (strLine.contains(NODE_DATA))
				{
					fourth = NODE_DATA;
				}
			}

			/* A: ... */
			else if (strLine.trim().startsWith(ATTRIBUTE) && strLine.contains(ATTRIBUTE_NAME))
			{
				// == compares identity; this works because these fields only ever take the
				// constants above or null. first is tested before second, so uses-permission and
				// uses-feature take any name attribute while first holds them.
				if (first == NODE_USES_PERMISSION)
				{
					requestedPermissions.features.add(cutOfRaw(strLine));
				}
				else if (first == NODE_USES_FEATURE)
				{
					requestedHardwareSoftwareFeatures.features.add(cutOfRaw(strLine));
				}
				else if ((second == NODE_RECEIVER || second == NODE_SERVICE || second == NODE_ACTIVITY_ALIAS || second == NODE_ACTIVITY)
						&& third == NODE_INTENT && (fourth == NODE_ACTION || fourth == NODE_CATEGORY))
				{
					// Checked on the whole attribute line, so the text may sit in the name or in
					// the raw value.
					if (strLine.contains("android.net"))
					{
						this.usedNetworks.features.add(cutOfRaw(strLine));
					}
					else
					{
						requestedIntents.features.add(cutOfRaw(strLine));
					}
				}
				else if (second == NODE_ACTIVITY)
				{
					// Reached for an activity's own name and for named children not caught above,
					// since second stays set until the next component element.
					requestedActivites.features.add(cutOfRaw(strLine));
				}
				else if (second == NODE_SERVICE)
				{
					requestedServices.features.add(cutOfRaw(strLine));
				}
				else if (second == NODE_PROVIDER)
				{
					requestedContentProvider.features.add(cutOfRaw(strLine));
				}
				else if (second == NODE_RECEIVER)
				{
					requestedBroadcastReceiver.features.add(cutOfRaw(strLine));
				}
			}
		}
	}

	/**
	 * lastIndexOf makes the cut end at the final quote of the line, so quotes inside the value are
	 * kept.
	 */
	private String cutOfRaw(String line)
	{
		// A: android:name="android.intent.action.MAIN"
		// (Raw: "android.intent.action.MAIN")
		// gives the text inside Raw: "...", here android.intent.action.MAIN
		return line.substring(line.indexOf(RAW) + RAW.length(), line.lastIndexOf('"'));
	}

	/**
	 * Each getter returns the category object itself, whose set is live, so changes made by a
	 * caller show up in later analysis and reports.
	 */
	public RequestedHardwareSoftwareFeatures getRequestedHardwareSoftwareFeatures()
	{
		return requestedHardwareSoftwareFeatures;
	}

	public RequestedPermissions getRequestedPermissions()
	{
		return requestedPermissions;
	}

	public RequestedIntents getRequestedIntents()
	{
		return requestedIntents;
	}

	public RequestedActivites getRequestedActivites()
	{
		return requestedActivites;
	}

	public RequestedServices getRequestedServices()
	{
		return requestedServices;
	}

	public RequestedContentProvider getRequestedContentProvider()
	{
		return requestedContentProvider;
	}

	public RequestedBroadcastReceiver getRequestedBroadcastReceiver()
	{
		return requestedBroadcastReceiver;
	}

	public UsedResponsibleAPICalls getUsedResponsibleAPICalls()
	{
		return usedResponsibleAPICalls;
	}

	public UsedPermissions getUsedPermissions()
	{
		return usedPermissions;
	}

	public UsedPotentiallyDangerousCalls getUsedPotentiallyDangerousCalls()
	{
		return usedPotentiallyDangerousCalls;
	}

	public UsedNetworks getUsedNetworks()
	{
		return usedNetworks;
	}

	public UsedURLs getUsedURLs()
	{
		return usedURLs;
	}

	/**
	 * 
	 * @return a string with the selected features
	 */
	public String getDetailedResultsAsString(ArrayList<String> features, String appName)
	{
		// A section is written only when features holds its exact heading, such as "Requested
		// Activites" with that spelling. Sections always follow this fixed order whatever the
		// order of the list. Entries within a section follow HashSet iteration order, which is
		// unspecified.
		StringBuilder strBuilder = new StringBuilder();

		strBuilder.append("---------------------------------------------\n");
		strBuilder.append("---------------------------------------------\n");
		strBuilder.append(appName + "\n");
		strBuilder.append("---------------------------------------------\n");
		strBuilder.append("---------------------------------------------\n\n\n");

		if (features.contains("Requested hardware- / software- features"))
		{
			strBuilder.append("---------------------------------------------\n");
			strBuilder.append("Requested hardware- / software- features: " + requestedHardwareSoftwareFeatures.features.size() + "\n");
			strBuilder.append("---------------------------------------------\n");

			for (String string : requestedHardwareSoftwareFeatures.features)
			{
				strBuilder.append(string);
				strBuilder.append("\n");
			}
			strBuilder.append("\n");
		}

		if (features.contains("Requested permissions"))
		{
			strBuilder.append("---------------------------------------------\n");
			strBuilder.append("Requested permissions: " + requestedPermissions.features.size() + "\n");
			strBuilder.append("---------------------------------------------\n");

			for (String string : requestedPermissions.features)
			{
				strBuilder.append(string);
				strBuilder.append("\n");
			}
			strBuilder.append("\n");
		}

		if (features.contains("Requested Intents"))
		{
			strBuilder.append("---------------------------------------------\n");
			strBuilder.append("Requested Intents: " + requestedIntents.features.size() + "\n");
			strBuilder.append("---------------------------------------------\n");

			for (String string : requestedIntents.features)
			{
				strBuilder.append(string);
				strBuilder.append("\n");
			}
			strBuilder.append("\n");
		}

		if (features.contains("Requested Activites"))
		{
			strBuilder.append("---------------------------------------------\n");
			strBuilder.append("Requested Activites: " + requestedActivites.features.size() + "\n");
			strBuilder.append("---------------------------------------------\n");

			for (String string : requestedActivites.features)
			{
				strBuilder.append(string);
				strBuilder.append("\n");
			}
			strBuilder.append("\n");
		}

		if (features.contains("Requested Services"))
		{
			strBuilder.append("---------------------------------------------\n");
			strBuilder.append("Requested Services: " + requestedServices.features.size() + "\n");
			strBuilder.append("---------------------------------------------\n");

			for (String string : requestedServices.features)
			{
				strBuilder.append(string);
				strBuilder.append("\n");
			}
			strBuilder.append("\n");
		}

		if (features.contains("Requested ContentProvider"))
		{
			strBuilder.append("---------------------------------------------\n");
			strBuilder.append("Requested ContentProvider: " + requestedContentProvider.features.size() + "\n");
			strBuilder.append("---------------------------------------------\n");

			for (String string : requestedContentProvider.features)
			{
				strBuilder.append(string);
				strBuilder.append("\n");
			}
			strBuilder.append("\n");
		}

		if (features.contains("Requested BroadcastReceiver"))
		{
			strBuilder.append("---------------------------------------------\n");
			strBuilder.append("Requested BroadcastReceiver: " + requestedBroadcastReceiver.features.size() + "\n");
			strBuilder.append("---------------------------------------------\n");

			for (String string : requestedBroadcastReceiver.features)
			{
				strBuilder.append(string);
				strBuilder.append("\n");
			}
			strBuilder.append("\n");
		}

		if (features.contains("Used API Calls"))
		{
			strBuilder.append("---------------------------------------------\n");
			strBuilder.append("Used API Calls: " + usedResponsibleAPICalls.features.size() + "\n");
			strBuilder.append("---------------------------------------------\n");

			for (String string : usedResponsibleAPICalls.features)
			{
				strBuilder.append(string);
				strBuilder.append("\n");
			}
			strBuilder.append("\n");
		}

		if (features.contains("Used permissions"))
		{
			strBuilder.append("---------------------------------------------\n");
			strBuilder.append("Used permissions: " + usedPermissions.features.size() + "\n");
			strBuilder.append("---------------------------------------------\n");

			for (String string : usedPermissions.features)
			{
				strBuilder.append(string);
				strBuilder.append("\n");
			}
			strBuilder.append("\n");
		}

		if (features.contains("Used Dangerous Calls"))
		{
			strBuilder.append("---------------------------------------------\n");
			strBuilder.append("Used Dangerous Calls: " + usedPotentiallyDangerousCalls.features.size() + "\n");
			strBuilder.append("---------------------------------------------\n");

			for (String string : usedPotentiallyDangerousCalls.features)
			{
				strBuilder.append(string);
				strBuilder.append("\n");
			}
			strBuilder.append("\n");
		}

		if (features.contains("Used Networks"))
		{
			strBuilder.append("---------------------------------------------\n");
			strBuilder.append("Used Networks: " + usedNetworks.features.size() + "\n");
			strBuilder.append("---------------------------------------------\n");

			for (String string : usedNetworks.features)
			{
				strBuilder.append(string);
				strBuilder.append("\n");
			}
			strBuilder.append("\n");
		}

		if (features.contains("Used URLs"))
		{
			strBuilder.append("---------------------------------------------\n");
			strBuilder.append("Used URLs: " + usedURLs.features.size() + "\n");
			strBuilder.append("---------------------------------------------\n");

			for (String string : usedURLs.features)
			{
				strBuilder.append(string);
				strBuilder.append("\n");
			}
			strBuilder.append("\n");
		}

		return strBuilder.toString();
	}

	/**
	 * Clears only the static reference: existing holders keep the old object and its sets. The
	 * static tables stay loaded until the next two-stream getInstance reads them again.
	 */
	public void reset()
	{
		instance = null;
	}

	/**
	 * Get the score for this application. If no feature of the model matches
	 * a feature of this application the score will be NaN
	 * 
	 * @throws IOException
	 * @throws NumberFormatException
	 */
	public double analyze(InputStream modelInputStream) throws IOException, NumberFormatException
	{
		BufferedReader bufferedReader = null;
		String line = null;
		double score = 0;
		// A new vector on each call, so getTopTenFeatures always works from the latest analysis
		// only.
		appVector = new Vector<Double>();

		bufferedReader = new BufferedReader(new InputStreamReader(modelInputStream));

		// Each model line is read as prefix, "::", feature, then a value after the last comma. For
		// example, "permission::android.permission.CAMERA,1.5" adds 1.5 when the manifest
		// requested that permission. Lines with other prefixes are skipped without being parsed.
		while ((line = bufferedReader.readLine()) != null)
		{

			// ---------- A --------------------------------------------
			if (line.startsWith("feature"))
			{
				if (this.requestedHardwareSoftwareFeatures.features.contains(getFeature(line)))
				{
					appVector.add(getFeatureValue(line));
				}
				continue;
			}

			// ---------- I --------------------------------------------
			else if (line.startsWith("intent"))
			{
				if (this.requestedIntents.features.contains(getFeature(line)))
				{
					appVector.add(getFeatureValue(line));
				}
				continue;
			}

			// ---------- AA --------------------------------------------
			else if (line.startsWith("activity"))
			{
				if (this.requestedActivites.features.contains(getFeature(line)))
				{
					appVector.add(getFeatureValue(line));
				}
				continue;
			}

			// ---------- P --------------------------------------------
			else if (line.startsWith("permission"))
			{
				if (this.requestedPermissions.features.contains(getFeature(line)))
				{
					appVector.add(getFeatureValue(line));
				}
				continue;
			}

			// ---------- RP --------------------------------------------
			else if (line.startsWith("real_permission"))
			{
				// startsWith is a prefix test, but real_permission doesn't start with permission,
				// nor api_call with call, so the order of these tests doesn't change which branch
				// a line takes.
				if (this.usedPermissions.features.contains(getFeature(line)))
				{
					appVector.add(getFeatureValue(line));
				}
				continue;
			}

			// ---------- S/R--------------------------------------------
			else if (line.startsWith("service_receiver"))
			{
				// One name is looked up in both receivers and services, so a name present in both
				// sets adds its value twice.
				if (this.requestedBroadcastReceiver.features.contains(getFeature(line)))
				{
					appVector.add(getFeatureValue(line));
				}
				if (this.requestedServices.features.contains(getFeature(line)))
				{
					appVector.add(getFeatureValue(line));
				}
				continue;
			}

			// ---------- CP --------------------------------------------
			else if (line.startsWith("provider"))
			{
				if (this.requestedContentProvider.features.contains(getFeature(line)))
				{
					appVector.add(getFeatureValue(line));
				}
				continue;
			}

			// ---------- APIC --------------------------------------------
			if (line.startsWith("api_call"))
			{
				// Compared with the Class;->method form stored from the dexdump. This branch has
				// no continue, but nothing follows the chain inside the loop, so the result is the
				// same.
				if (this.usedResponsibleAPICalls.features.contains(getFeature(line)))
				{
					appVector.add(getFeatureValue(line));
				}
			}

			// ---------- PDC --------------------------------------------
			else if (line.startsWith("call"))
			{
				if (this.usedPotentiallyDangerousCalls.features.contains(getFeature(line)))
				{
					appVector.add(getFeatureValue(line));
				}
				continue;
			}

			// ---------- URL --------------------------------------------
			else if (line.startsWith("url"))
			{
				if (this.usedURLs.features.contains(getFeature(line)))
				{
					appVector.add(getFeatureValue(line));
				}
				continue;
			}

			// ---------- N ----------------------------
			else if (line.startsWith("network"))
			{
				if (this.usedNetworks.features.contains(getFeature(line)))
				{
					appVector.add(getFeatureValue(line));
				}
				continue;
			}
		}

		// Values are summed as they are, e.g. matched values 0.5 and -1.5 give -1.0, while no
		// match at all gives NaN instead of 0.
		if (appVector.size() == 0)
		{
			score = Double.NaN;
		}
		else
		{
			for (Double dbl : appVector)
			{
				score += dbl;
			}
			// The stream is closed only in this branch; when nothing matched, it is left open for
			// the caller.
			modelInputStream.close();
		}

		return score;
	}

	/**
	 * Get the features of the model that this application has, with their
	 * values, sorted. If {@link #analyze(InputStream)} wasn't called, null is
	 * returned!
	 * 
	 * @param modelInputStream
	 * @return
	 * @throws IOException
	 */
	public ArrayList<Feature> getTopTenFeatures(InputStream modelInputStream) throws IOException
	{
		ArrayList<Feature> featuresFromModel = null;
		BufferedReader bufferedReader = null;
		String line = null;
		boolean delete;
		ArrayList<Feature> deleteThisFeatures = null;

		// A null appVector means analyze hasn't run on this instance.
		if (appVector != null)
		{
			featuresFromModel = new ArrayList<Feature>();
			deleteThisFeatures = new ArrayList<Feature>();

			// Sort vector from smallest to largest value
			Collections.sort(appVector);

			// Create a pair of the feature with its value
			bufferedReader = new BufferedReader(new InputStreamReader(modelInputStream));
			// The model is read again from the new stream. Each line whose value equals any value
			// in appVector is paired by value alone, across all prefixes, so lines for features
			// the app lacks can join when their values coincide; the loop below removes those.
			// Every line's value is parsed here, so text after a line's last comma that isn't a
			// number throws NumberFormatException.
			while ((line = bufferedReader.readLine()) != null)
			{
				if (appVector.contains(getFeatureValue(line)))
				{
					featuresFromModel.add(new Feature(getFeature(line), getFeatureValue(line)));
				}
			}

			// Delete all features which this application doesn't have
			for (Feature feature : featuresFromModel)
			{

				// A pair stays if its name is in any of the twelve sets, whatever prefix it had in
				// the model.
				delete = true;
				if (this.requestedActivites.features.contains(feature.getFeature()))
				{
					delete = false;
				}
				else if (this.requestedBroadcastReceiver.features.contains(feature.getFeature()))
				{
					delete = false;
				}
				else if (this.requestedContentProvider.features.contains(feature.getFeature()))
				{
					delete = false;
				}
				else if (this.requestedHardwareSoftwareFeatures.features.contains(feature.getFeature()))
				{
					delete = false;
				}
				else if (this.requestedIntents.features.contains(feature.getFeature()))
				{
					delete = false;
				}
				else if (this.requestedPermissions.features.contains(feature.getFeature()))
				{
					delete = false;
				}
				else if (this.requestedServices.features.contains(feature.getFeature()))
				{
					delete = false;
				}
				else if (this.usedNetworks.features.contains(feature.getFeature()))
				{
					delete = false;
				}
				else if (this.usedPermissions.features.contains(feature.getFeature()))
				{
					delete = false;
				}
				else if (this.usedPotentiallyDangerousCalls.features.contains(feature.getFeature()))
				{
					delete = false;
				}
				else if (this.usedResponsibleAPICalls.features.contains(feature.getFeature()))
				{
					delete = false;
				}
				else if (this.usedURLs.features.contains(feature.getFeature()))
				{
					delete = false;
				}

				if (delete)
				{
					deleteThisFeatures.add(feature);
				}
			}
			// Removal happens after the loop, because removing from the list while iterating it
			// would throw ConcurrentModificationException.
			featuresFromModel.removeAll(deleteThisFeatures);

			// order the features
			Collections.sort(featuresFromModel);

			// Every remaining pair is returned, with no count limit applied here, in the natural
			// order defined by Feature.
			return featuresFromModel;
		}
		else
		{
			return null;
		}
	}

	/**
	 * Extracts a (e.g. url) feature from a line of the model <br>
	 * <br>
	 * 
	 * I.e. we need the substring between :: and the first comma
	 * 
	 * @param line
	 * @return
	 */
	private String getFeature(String line)
	{
		// "x::a,b,2.0" gives "a". Without "::" the start becomes 1, and without ',' the end is -1,
		// so substring throws. A comma before "::" also throws.
		int start = line.indexOf("::") + 2;
		int end = line.indexOf(',');
		return line.substring(start, end);
	}

	private double getFeatureValue(String line) throws NumberFormatException
	{
		// Takes the text after the last comma, so "x::a,b,2.0" gives 2.0. Without a comma, the
		// whole line is parsed. The rethrown exception adds the unparsable text to the message.
		int start = line.lastIndexOf(',') + 1;
		int end = line.length();
		try
		{
			return Double.parseDouble(line.substring(start, end));
		}
		catch (NumberFormatException e)
		{
			throw new NumberFormatException(e.getMessage() + "\n Can't parse double from model:\n" + line.substring(start, end));
		}
	}

	/**
	 * Holds one category's names as a HashSet, so each name counts once. The subclasses add
	 * nothing and only give each category its own type. They are inner classes, so their instances
	 * belong to a FeatureAnalyzer.
	 */
	public abstract class AbstractFeature
	{
		protected HashSet<String>	features	= null;

		public AbstractFeature()
		{
			this.features = new HashSet<String>();
		}

		/**
		 * Returns the set itself rather than a copy, so callers can change what analyze and the
		 * report see.
		 */
		public HashSet<String> getFeatures()
		{
			return features;
		}
	}

	public class RequestedHardwareSoftwareFeatures extends AbstractFeature
	{
		public RequestedHardwareSoftwareFeatures()
		{
			super();
		}
	}

	/**
	 * Names from uses-permission elements in the manifest dump.
	 */
	public class RequestedPermissions extends AbstractFeature
	{
		public RequestedPermissions()
		{
			super();
		}
	}

	/**
	 * Action and category names under a component's intent-filter, except those whose line
	 * contains android.net.
	 */
	public class RequestedIntents extends AbstractFeature
	{
		public RequestedIntents()
		{
			super();
		}
	}

	public class RequestedActivites extends AbstractFeature
	{
		public RequestedActivites()
		{
			super();
		}
	}

	public class RequestedServices extends AbstractFeature
	{
		public RequestedServices()
		{
			super();
		}
	}

	public class RequestedContentProvider extends AbstractFeature
	{
		public RequestedContentProvider()
		{
			super();
		}
	}

	public class RequestedBroadcastReceiver extends AbstractFeature
	{
		public RequestedBroadcastReceiver()
		{
			super();
		}
	}

	/**
	 * Calls in the Class;->method form, recorded only when the call is a key of the API-call
	 * table.
	 */
	public class UsedResponsibleAPICalls extends AbstractFeature
	{
		public UsedResponsibleAPICalls()
		{
			super();
		}
	}

	/**
	 * Permissions looked up from the table for the calls found in the dexdump, not taken from the
	 * manifest.
	 */
	public class UsedPermissions extends AbstractFeature
	{
		public UsedPermissions()
		{
			super();
		}
	}

	/**
	 * Dangerous strings and calls as written in the list file, not the text of the matched line.
	 */
	public class UsedPotentiallyDangerousCalls extends AbstractFeature
	{
		public UsedPotentiallyDangerousCalls()
		{
			super();
		}
	}

	/**
	 * Filled from manifest intent-filter action or category lines containing android.net, not from
	 * the dexdump.
	 */
	public class UsedNetworks extends AbstractFeature
	{
		public UsedNetworks()
		{
			super();
		}
	}

	/**
	 * Full URLs, their first host-like parts and bare dotted-quad addresses found in const-string
	 * lines.
	 */
	public class UsedURLs extends AbstractFeature
	{
		public UsedURLs()
		{
			super();
		}
	}

}
