/*
 * Runs an analysis step and writes a plain-text report about an app. The constructor builds a
 * dexdump argument list, and startAnalysis broadcasts a status and stores a shell command without
 * running it. The static writers append report sections to a BufferedWriter that the caller owns
 * and must flush and close: the model verdict with its score, timing and top features, then every
 * feature category. ExecResult holds a command's exit code, its output lines, and regex matchers
 * for finding IP addresses, http(s) URLs and domain-like strings in those lines.
 */
package de.briravia.app_checker.analysisservice;

import android.os.Environment;

import com.zallavo.protect.processor.ProcessService;

import de.briravia.app_checker.feature.Feature;
import de.briravia.app_checker.feature.FeatureAnalyzer;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DexDump extends AbstractService {
    /**
     * Stays null until startAnalysis assigns it.
     */
    String sCommandString;
    ProcessService processService;
    OutputStream out;
    int iExitValue;

	/**
	 * 
	 * @param processService
	 *            : service used to report the analysis status
	 * @throws FileNotFoundException
	 */
	public DexDump(ProcessService processService) throws FileNotFoundException {
		// arguments is inherited from AbstractService, and each new instance replaces it with a
		// fresh three-element list.
		this.processService = processService;
		arguments = new ArrayList<String>();
		arguments.add("/data/data/com.AIS.cloudplus/dex/dexdump");
		arguments.add("-d");

        arguments.add("");
    }
    /**
	 * Reports the processing status and sets the dump command.
	 *
     * @throws IOException
     * @throws InterruptedException
     * @throws ServiceException
     */
	@Override
	public void startAnalysis() throws IOException, InterruptedException, ServiceException {
        // The status is broadcast before the command is set, so listeners hear about it even
        // though nothing has been executed yet.
        processService.broadcastStatus("optimising","Processing...");

		// Only stores the command string; nothing here runs the script.
		sCommandString = "sh /data/data/com.AIS.cloudplus/dex/operationdump.sh";  
	}
	
	/**
	 * Opens the model file twice, first to score and then to rank features, because the first
	 * stream is closed before the second read. A missing model file throws FileNotFoundException
	 * before anything is written, and if analyze throws, the stream is closed and the writer is
	 * left untouched.
	 */
	public static void writeModelStuffToFile(BufferedWriter writer, FeatureAnalyzer analyzer) throws FileNotFoundException, IOException{
        InputStream in = new FileInputStream(new File("/data/data/com.AIS.cloudplus/dex/model"));

        // Surround detection of the ML model with two functions to measure the needed time
        long startTime = System.currentTimeMillis();
        double score;
        long time;
        try {
            score = analyzer.analyze(in);
            // The measured time covers only analyze, not opening the file.
            time = System.currentTimeMillis() - startTime;
        } finally {
            // Close the model stream
            in.close();
        }
        // Scores above 2.0 or below -1.2 are considered malicious
        Boolean malware = false;
        // The bounds are strict: 2.0 and -1.2 give false, 2.5 and -1.5 give true, and 0.0 gives
        // false.
        if(score > 2.0 || score < -1.2){
            malware = true;
        }

        //Write the analysis results to the output file
        writer.append("Malware: " + malware.toString());
        writer.append("\n");
        writer.append("Score: "+score);
        writer.append("\n");
        writer.append("\n");

        writer.append("model time: "+time);
        writer.append("\n");

        // A new stream is needed because the first one has already been closed.
        InputStream modelStream = new FileInputStream("/data/data/com.AIS.cloudplus/dex/model");
        //Compute the top ten features
        ArrayList<Feature> topFeatures;
        try {
            topFeatures = analyzer.getTopTenFeatures(modelStream);
        } finally {
            modelStream.close();
        }
        writer.append("\n-----------------------------------------------------\n");
        writer.append("Explanation of score\n");
        writer.append("-----------------------------------------------------\n\n");

            // Each feature becomes one line with its score in parentheses and the name right after
            // it with no space, for example "(0.42)someFeature".
            for(Feature feat : topFeatures){
                writer.append("(");
                writer.append((new Double(feat.getScore())).toString());
                writer.append(")");
                writer.append(feat.getFeature());
                writer.append("\n");
            }


        writer.append("\n\n");

	}

	
    /**
     * Writes a framed block with the app label, package name and file path, read from the
     * processService fields, and logs the output path to standard output.
     */
    private void writeHeaderToFile(String apkFile, BufferedWriter writer, FeatureAnalyzer analyzer) throws IOException {
        System.out.println("Writing output to file: " + (getOutputFile(apkFile) != null ? getOutputFile(apkFile)
                : "std-out"));
        
        writer.append("-----------------------------------------------------\n");
        writer.append("App Name: " + processService.packageLabel + "\n");
        writer.append("Package Name: " + processService.packageName + "\n");
        writer.append("File Path:  " + processService.packageFilePath + "\n");
        writer.append("-----------------------------------------------------\n");


    }

    /**
     * Writes eleven sections in a fixed order, each a "----- Name -----" heading, one line per
     * feature string and two blank lines. A category with no features still gets its heading and
     * the blank lines.
     */
    public static void writeFeaturesToFile(String apkFile, BufferedWriter writer, FeatureAnalyzer analyzer) throws IOException {

    	
        writer.append("-----------------------------------------------------\n");
        writer.append("Features\n");
        writer.append("-----------------------------------------------------\n\n");

        writer.append("----- ");
        writer.append("Activities");
        writer.append(" -----\n");
        for (String feat : analyzer.getRequestedActivites().getFeatures()){
            writer.append(feat);
            writer.append("\n");
        }
        writer.append("\n\n");

        writer.append("----- ");
        writer.append("BroadcastReceiver");
        writer.append(" -----\n");
        for (String feat : analyzer.getRequestedBroadcastReceiver().getFeatures()){
            writer.append(feat);
            writer.append("\n");
        }
        writer.append("\n\n");

        writer.append("----- ");
        writer.append("ContentProvider");
        writer.append(" -----\n");
        for (String feat : analyzer.getRequestedContentProvider().getFeatures()){
            writer.append(feat);
            writer.append("\n");
        }
        writer.append("\n\n");

        writer.append("----- ");
        writer.append("Hard- and Software-Features");
        writer.append(" -----\n");
        for (String feat : analyzer.getRequestedHardwareSoftwareFeatures().getFeatures()){
            writer.append(feat);
            writer.append("\n");
        }
        writer.append("\n\n");

        writer.append("----- ");
        writer.append("Intents");
        writer.append(" -----\n");
        for (String feat : analyzer.getRequestedIntents().getFeatures()){
            writer.append(feat);
            writer.append("\n");
        }
        writer.append("\n\n");

        writer.append("----- ");
        writer.append("Requested Permissions");
        writer.append(" -----\n");
        for (String feat : analyzer.getRequestedPermissions().getFeatures()){
            writer.append(feat);
            writer.append("\n");
        }
        writer.append("\n\n");

        writer.append("----- ");
        writer.append("Services");
        writer.append(" -----\n");
        for (String feat : analyzer.getRequestedServices().getFeatures()){
            writer.append(feat);
            writer.append("\n");
        }
        writer.append("\n\n");

        writer.append("----- ");
        writer.append("Used networks");
        writer.append(" -----\n");
        for (String feat : analyzer.getUsedNetworks().getFeatures()){
            writer.append(feat);
            writer.append("\n");
        }
        writer.append("\n\n");

        writer.append("----- ");
        writer.append("Used Permissions");
        writer.append(" -----\n");
        for (String feat : analyzer.getUsedPermissions().getFeatures()){
            writer.append(feat);
            writer.append("\n");
        }
        writer.append("\n\n");

        writer.append("----- ");
        writer.append("Potentially Dangerous Calls");
        writer.append(" -----\n");
        for (String feat : analyzer.getUsedPotentiallyDangerousCalls().getFeatures()){
            writer.append(feat);
            writer.append("\n");
        }
        writer.append("\n\n");

        writer.append("----- ");
        writer.append("Used Responsible API Calls");
        writer.append(" -----\n");
        for (String feat : analyzer.getUsedResponsibleAPICalls().getFeatures()){
            writer.append(feat);
            writer.append("\n");
        }
        writer.append("\n\n");

        writer.append("----- ");
        writer.append("Used URLs");
        writer.append(" -----\n");
        for (String feat : analyzer.getUsedURLs().getFeatures()){
            writer.append(feat);
            writer.append("\n");
        }
        writer.append("\n\n");


    }
    /**
     * The returned path depends only on the external storage directory and never on apkFile.
     */
    private static File getOutputFile(String apkFile) {
        return new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/AISCloud/out_file.txt");
    }
    /**
     * Prints the command-line help and then ends the whole process with exit status 1.
     */
    private static void usage() {
        String usageStr = "Help:\njava -jar <tools.jar> [-c <config file>] <path to *.apk or folder with *.apks in it.>\n\nOptions:\n"
                + "-c <path to config-file; Default: config.cfg in the same folder>\n";
        System.out.println(usageStr);
        System.exit(1);
    }

    /**
     * As a non-static inner class it can only be created through a DexDump instance. It holds one
     * command's exit code and its output lines.
     */
    public class ExecResult {

        private int exitCode;
        /**
         * getLines returns this same list, so callers add output lines to it directly.
         */
        private final List<String> lines = new LinkedList<String>();

    	public String regExIP = ".*(?:[\\d]{1,3})\\.(?:[\\d]{1,3})\\.(?:[\\d]{1,3})\\.(?:[\\d]{1,3}).*";
		public String regExIPExtract = "(?:[\\d]{1,3})\\.(?:[\\d]{1,3})\\.(?:[\\d]{1,3})\\.(?:[\\d]{1,3})";
        public String rexExHTTP = ".*http[s]?://(?:[a-zA-Z]|[0-9]|[$-_@.&+]|[!*\\(\\),]|(?:%[0-9a-fA-F][0-9a-fA-F]))+.*";
        public String rexExHTTPExtract = "http[s]?://(?:[a-zA-Z]|[0-9]|[$-_@.&+]|[!*\\(\\),]|(?:%[0-9a-fA-F][0-9a-fA-F]))+";

        /**
         * Matches alphanumeric labels joined by a single hyphen or dot that end in a dot and 2 to
         * 5 letters, so "api.example.com" matches.
         */
        public String _URLRegExExtract = "[a-zA-Z0-9]+([\\-\\.]{1}[a-zA-Z0-9]+)*\\.[a-zA-Z]{2,5}";

		public Pattern httpPattern = Pattern.compile(rexExHTTP);
		public Pattern httpExtractPattern = Pattern.compile(rexExHTTPExtract);
		public Pattern ipPattern = Pattern.compile(regExIP);
                public Pattern	ipExtractPattern = Pattern.compile(regExIPExtract);
                public Pattern	_URLExtractPatter = Pattern.compile(_URLRegExExtract);

                /**
                 * Each matcher starts on empty input and keeps its own state, so it must be given
                 * the text with reset(input) before calling matches() or find().
                 */
                public Matcher httpMatcher = httpPattern.matcher("");
		public Matcher httpExtractMatcher = httpExtractPattern.matcher("");
                public Matcher ipMatcher = ipPattern.matcher("");
		public Matcher ipExtractMatcher = ipExtractPattern.matcher("");
                public Matcher _URLExtractMatcher = _URLExtractPatter.matcher("");

        public int getExitCode() {
            return exitCode;
        }

        public void setExitCode(int exitCode) {
            this.exitCode = exitCode;
        }

        public List<String> getLines() {
            return lines;
        }
    }
    

}
