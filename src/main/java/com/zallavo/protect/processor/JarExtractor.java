/*
 * Runs an analysis pass over a package file on its own background thread and formats a plain-text
 * report from a FeatureAnalyzer. extract broadcasts a start status and then spawns a worker
 * thread. That thread loads the ignore list from assets and calls apkToDex, which copies the
 * package into a fixed dex directory as file.apk. Depending on the type flag, apkToDex then either
 * runs the Aapt and DexDump analyses (start) or only broadcasts "start_activity" (start2). The
 * constructor copies shared state from ProcessService into inherited fields: paths, package name,
 * UI handler and exception handler. The static write helpers append a header, per-category feature
 * lists and a model score with its top features to a caller-supplied writer.
 */
package com.zallavo.protect.processor;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.zallavo.protect.utils.StringUtils;

import de.briravia.app_checker.analysisservice.Aapt;
import de.briravia.app_checker.analysisservice.DexDump;
import de.briravia.app_checker.feature.Feature;
import de.briravia.app_checker.feature.FeatureAnalyzer;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.nio.channels.FileChannel;
import java.util.ArrayList;

public class JarExtractor extends ProcessServiceHelper {

    /**
     * Class-name prefixes read from the asset list. The list is empty until loadIgnoredLibs runs
     * on the worker thread, so isIgnored returns false for every name before then.
     */
    private ArrayList<String> ignoredLibs;
    /**
     * Set to this instance by extract.
     */
    public JarExtractor je;
    Context context= null;

    /**
     * Copies the service's handler, paths, package name and exception handler into the helper's
     * fields, so later steps read them from this object rather than from the service. The ignore
     * list starts empty.
     */
    @SuppressWarnings("unchecked")

    public JarExtractor(ProcessService processService) {
        this.processService = processService;
        this.UIHandler = processService.UIHandler;
        this.packageFilePath = processService.packageFilePath;
        this.packageName = processService.packageName;
        this.exceptionHandler = processService.exceptionHandler;
        this.sourceOutputDir = processService.sourceOutputDir;
        this.javaSourceOutputDir = processService.javaSourceOutputDir;
        this.ignoredLibs = new ArrayList<String>();
        this.context = context;
    }

    /*
    * This function starts the thread <DEX TO JAR EXTRACTION>, which loads the ignored
    * libraries and then processes the package file.
    * */
    public void extract(final boolean type) {

        // With type true, "start_activity" is broadcast here and then again by start2 on the
        // worker thread.
        je = this;
        ThreadGroup tg = new ThreadGroup("DEX TO JAR EXTRACTION");

        // Broadcasting current status of process for Progressbar
        if(type)
            broadcastStatus("start_activity");
        else
            broadcastStatus("optimise_dex_start");

        Runnable runProcess = new Runnable() {

            public void run() {

                // Load libs that needs to be ignored.
                loadIgnoredLibs();

                // The ignore list is loaded first on the same thread, so it is complete before
                // apkToDex runs.
                apkToDex(type);


            }

        };

        // The stack size comes from the service. The Thread constructor treats it as a hint that
        // the platform may ignore.
        Thread t = new Thread(tg, runProcess , "DEX TO JAR EXTRACTION", processService.STACK_SIZE);
        t.setPriority(Thread.MAX_PRIORITY);
        // run catches nothing, so any exception from loading, copying or analysis ends the thread
        // and goes to the service's exception handler.
        t.setUncaughtExceptionHandler(exceptionHandler);

        // Start the thread
        t.start();

    }


    /**
     * Runs on the worker thread. It copies the package first, then dispatches on type, so both
     * branches see the copy when it succeeded.
     */
    public void apkToDex(boolean type){
        Log.e("APK to dex",this.packageFilePath);
        File packageFile = new File(this.packageFilePath);

        // copyFile requires this directory to exist already. It does not create it.
        File dir = new File("/data/data/com.AIS.cloudplus/dex");

        // Copy failures are discarded, so start or start2 still runs even if no file.apk was
        // written.
        try{
            copyFile(packageFile,dir);
        }catch (Exception e){
        }

        // false runs the full Aapt/DexDump analysis; true only broadcasts "start_activity" via
        // start2.
        if(type==false){
            Log.e("Starting", "start1");
            start("");
        }else{
            Log.e("Starting","start2");
            start2("");
        }

    }

    /*
    * This function starts the JavaExtraction.
    * */
    private void startJavaExtractor(){
        JavaExtractor javaExtractor= new JavaExtractor(processService);
        javaExtractor.extract();
    }

    /****************** helper functions starts here ********************/
    private void loadIgnoredLibs() {
        BufferedReader in = null;
        String ignoredList = "";
        // IGNORE_LIBS selects the full asset list; otherwise the basic list is used.
        if(processService.IGNORE_LIBS == true)
            ignoredList = "ignored.list";
        else
            ignoredList = "ignored_basic.list";

        try {
            in  = new BufferedReader(new InputStreamReader(processService.getAssets().open(ignoredList)));

            // Each line is trimmed, blank lines are skipped, and the rest are converted with
            // StringUtils.toClassName before being stored.
            String line = in.readLine();
            while(line != null) {
                line = line.trim();
                if(line.length() != 0)
                    ignoredLibs.add(StringUtils.toClassName(line));
                line = in.readLine();
            }
        }catch (IOException ex) {

        }
        finally {
            try {
                if(in != null)
                    in.close();
            }catch (IOException ex) {
                // Do nothing
            }
        }

    }

    /**
     * Prefix match against each stored entry, returning on the first hit. For example, an entry
     * "a.b" matches both "a.b.C" and "a.bc.D". An empty list always yields false.
     */
    private boolean isIgnored(String fileName) {
        for(String ignoredLib: ignoredLibs) {
            if(fileName.startsWith(ignoredLib))
                return true;
        }

        return false;
    }





    @SuppressWarnings("deprecation")
    private void start(String apk) {

        // As written, getOutputFile always builds a new File, so this path is taken and output
        // goes to out_file.txt under external storage.
        File outputFile = getOutputFile(apk);
        BufferedWriter writer = null;

        if(outputFile != null){
            try {
                // createNewFile returns false without error when the file exists, and FileWriter
                // then truncates it. A missing parent directory throws, and the method returns
                // before any analysis runs.
                outputFile.createNewFile();
                writer = new BufferedWriter(new FileWriter(outputFile));
            } catch (IOException e1) {
                System.err.println("Error creating output-file: " + outputFile.getAbsolutePath());
                System.err.println("Skipping ...");
                e1.printStackTrace();
                return;
            }
        } else{
            writer = new BufferedWriter(new OutputStreamWriter(System.out));
        }


        try {
            // apkToDex passes an empty string as apk, so Aapt receives "" while DexDump works from
            // the service.
            Aapt aapt = new Aapt(apk);
            DexDump dexdump = new DexDump(processService);

            // Aapt runs before DexDump; if it throws, DexDump is skipped and the catch blocks
            // below handle the exception.
            aapt.startAnalysis();
            dexdump.startAnalysis();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            System.err.println("Error while dealing with the output: ");
            e.printStackTrace();
        } catch (Exception e) {
            System.err.println("Problem while reading the native-tools...");
            e.printStackTrace();
        } finally {
            // The output file's writer is closed on every path; std-out stays open.
            try {
                if(outputFile != null)
                    writer.close();
            } catch (IOException e) {
                // Do nothing
            }
        }
    }

    /**
     * Performs no analysis and writes no file; it only reports the activity-start status.
     */
    private void start2(String apk){
        Log.e("inside","start2");
        broadcastStatus("start_activity");
    }

    /**
     * Writes the scores of the file-stream to the writer.
     *
     * @param writer The writer you want to write to.
     * @param featureAnalyzer The feature-analyzer.
     * @throws java.io.IOException
     * @throws java.io.FileNotFoundException
     */
    public static void writeModelStuffToFile(BufferedWriter writer, FeatureAnalyzer featureAnalyzer) throws FileNotFoundException, IOException {

        // The model is read from a fixed file inside the dex directory. A missing file throws
        // FileNotFoundException before anything is written.
        InputStream modelInputStream = new FileInputStream(new File("/data/data/com.AIS.cloudplus/dex/model"));
        //check time
        long startTime = System.currentTimeMillis();
        //write the score into the file
        double score;
        // Only the analyze call is timed, in milliseconds. For example, a start of 1000 and an end
        // of 1250 yields "model time: 250".
        long time;
        try {
            score = featureAnalyzer.analyze(modelInputStream);

            time = (System.currentTimeMillis()-startTime);
        } finally {
            modelInputStream.close();
        }
        writer.append("Score: " + score);
        writer.append("\n");
        writer.append("\n");
        writer.append("model time: " + time);
        writer.append("\n");

        // A second stream is opened on the same file because the first one was consumed and closed
        // by analyze.
        InputStream modelInputStream1 = new FileInputStream("/data/data/com.AIS.cloudplus/dex/model");
        ArrayList<Feature> list;
        try {
            list = featureAnalyzer.getTopTenFeatures(modelInputStream1);
        } finally {
            modelInputStream1.close();
        }
        writer.append("\n-----------------------------------------------------\n");
        writer.append("Explanation of score\n");
        writer.append("-----------------------------------------------------\n\n");
        // Each feature becomes one line of its score in parentheses followed directly by its name.
        // For example, score 0.5 and name "x" give "(0.5)x".
        for (Feature feature : list) {
            writer.append("(");
            writer.append(new Double(feature.getScore()).toString());
            writer.append(")");
            writer.append(feature.getFeature());
            writer.append("\n");
        }
        writer.append("\n\n");
    }

    /**
     * Appending a header to the output-file.
     *
     * @param writer the writer, that is responsible for the output-file
     * @param featureAnalyzer the feature-analyzer.
     * @throws java.io.IOException If the writer cannot write to the output.
     */
    private static void writeHeaderToFile(String apk, BufferedWriter writer, FeatureAnalyzer featureAnalyzer) throws IOException{
        System.out.println("Writing output to file: " + getOutputFile(apk) + ((getOutputFile(apk) == null) ? "std-out"
                : getOutputFile(apk)));
        writer.append("-----------------------------------------------------\n");
        writer.append("-----------------------------------------------------\n");
        // Only the last path segment is written, so "/sdcard/app.apk" gives "app.apk", and ""
        // gives an empty name.
        writer.append(new File(apk).getName());
        writer.append("\n-----------------------------------------------------\n");
        writer.append("-----------------------------------------------------\n\n");
    }

    /**
     * Appends the features to the output file.
     *
     * @param writer the writer, that is responsible for the output-file
     * @param featureAnalyzer featureAnalyzer the feature-analyzer.
     * @throws java.io.IOException If the writer cannot write to the output.
     */
    public static void writeFeaturesToFile(String apk, BufferedWriter writer, FeatureAnalyzer featureAnalyzer) throws IOException{
        // Writes twelve sections in a fixed order, each with a "----- Title -----" heading, one
        // feature per line and two blank lines after it. A category with no features still gets
        // its heading.
        writer.append("-----------------------------------------------------\n");
        writer.append("Features\n");
        writer.append("-----------------------------------------------------\n\n");

        //activities
        writer.append("----- ");
        writer.append("Activities");
        writer.append(" -----\n");
        for(String string : featureAnalyzer.getRequestedActivites().getFeatures()){
            writer.append(string);
            writer.append("\n");
        }
        writer.append("\n\n");

        //broadcast receivers
        writer.append("----- ");
        writer.append("BroadcastReceiver");
        writer.append(" -----\n");
        for(String string : featureAnalyzer.getRequestedBroadcastReceiver().getFeatures()){
            writer.append(string);
            writer.append("\n");
        }
        writer.append("\n\n");

        //content providers
        writer.append("----- ");
        writer.append("ContentProvider");
        writer.append(" -----\n");
        for(String string : featureAnalyzer.getRequestedContentProvider().getFeatures()){
            writer.append(string);
            writer.append("\n");
        }
        writer.append("\n\n");

        //hardware-software-features
        writer.append("----- ");
        writer.append("Hard- and Software-Features");
        writer.append(" -----\n");
        for(String string : featureAnalyzer.getRequestedHardwareSoftwareFeatures().getFeatures()){
            writer.append(string);
            writer.append("\n");
        }
        writer.append("\n\n");

        //intents
        writer.append("----- ");
        writer.append("Intents");
        writer.append(" -----\n");
        for(String string : featureAnalyzer.getRequestedIntents().getFeatures()){
            writer.append(string);
            writer.append("\n");
        }
        writer.append("\n\n");

        //permission
        writer.append("----- ");
        writer.append("Requested Permissions");
        writer.append(" -----\n");
        for(String string : featureAnalyzer.getRequestedPermissions().getFeatures()){
            writer.append(string);
            writer.append("\n");
        }
        writer.append("\n\n");

        //services
        writer.append("----- ");
        writer.append("Services");
        writer.append(" -----\n");
        for(String string : featureAnalyzer.getRequestedServices().getFeatures()){
            writer.append(string);
            writer.append("\n");
        }
        writer.append("\n\n");

        //used networks
        writer.append("----- ");
        writer.append("Used networks");
        writer.append(" -----\n");
        for(String string : featureAnalyzer.getUsedNetworks().getFeatures()){
            writer.append(string);
            writer.append("\n");
        }
        writer.append("\n\n");

        //used permissions
        writer.append("----- ");
        writer.append("Used Permissions");
        writer.append(" -----\n");
        for(String string : featureAnalyzer.getUsedPermissions().getFeatures()){
            writer.append(string);
            writer.append("\n");
        }
        writer.append("\n\n");

        //potentially dangerous calls
        writer.append("----- ");
        writer.append("Potentially Dangerous Calls");
        writer.append(" -----\n");
        for(String string : featureAnalyzer.getUsedPotentiallyDangerousCalls().getFeatures()){
            writer.append(string);
            writer.append("\n");
        }
        writer.append("\n\n");

        //responsible API calls
        writer.append("----- ");
        writer.append("Used Responsible API Calls");
        writer.append(" -----\n");
        for(String string : featureAnalyzer.getUsedResponsibleAPICalls().getFeatures()){
            writer.append(string);
            writer.append("\n");
        }
        writer.append("\n\n");


        //used urls
        writer.append("----- ");
        writer.append("Used URLs");
        writer.append(" -----\n");
        for(String string : featureAnalyzer.getUsedURLs().getFeatures()){
            writer.append(string);
            writer.append("\n");
        }
        writer.append("\n\n");
    }

    /**
     * Returns the file to write the output to.
     *
     * @return the file to write the output to.
     */
    private static File getOutputFile(String apk) {
        // The apk argument plays no part, so every call returns the same path.
        return new File(Environment.getExternalStorageDirectory().getAbsolutePath()
                + "/AISCloud/out_file.txt");
    }



    /**
     * Prints command-line help, then System.exit(1) ends the whole process, not just this thread.
     */
    private static void usage() {
        String help =
                "Help:\n" +
                        "java -jar <tools.jar> [-c <config file>] <path to *.apk or folder with *.apks in it.>\n" +
                        "\n" +
                        "Options:\n" +
                        "-c <path to config-file; Default: config.cfg in the same folder>\n";
        System.out.println(help);
        System.exit(1);
    }

    /**
     * Copies in to dir/file.apk and replaces any existing file.apk. The directory dir must already
     * exist. Both channels are closed even when the copy throws.
     */
    private void copyFile(File in, File dir) throws IOException {
        File target = new File(dir, "file.apk");
        FileChannel outChannel = null;
        FileChannel inChannel = null;
        try {
            // The target is opened, and so truncated, before the source, so a missing source
            // leaves an empty file.apk behind.
            outChannel = new FileOutputStream(target).getChannel();
            inChannel = new FileInputStream(in).getChannel();
            // The whole source is handed to the output channel in a single transferTo call,
            // starting at position 0.
            inChannel.transferTo(0, inChannel.size(), outChannel);
            inChannel.close();

        } finally {
            if (inChannel != null)
                inChannel.close();
            if (outChannel != null)
                outChannel.close();
        }
    }
}
