/*
 * Shows a cache-cleaning screen that fills three boxes with random MB figures at first, then
 * replaces them once a background load has asked the package manager for each installed package's
 * cache size and scaled the totals into display values. Tapping the front circle plays animations,
 * asks the system to free cache, and runs a ten-second countdown that drains the shown figures to
 * zero. This happens only if no clean was stored within about a minute and this fragment has not
 * recorded one. A background runnable then stores the clean time in default shared preferences,
 * where the screen and the tap handler look for it to block repeats. An interstitial ad is
 * requested at start and shown after the countdown ends.
 */
package com.zalvarex.cloud.radarscanview;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageDataObserver;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.github.lzyzsd.circleprogress.CircleProgress;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.zalvarex.speedboster.R;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CountDownLatch;

/**
 * The timer, the click handler, the loader and the recorder all share this fragment's fields, so
 * display values move from ApplicationLoader into syscache, othcache and totcahce before the
 * countdown reads them.
 */
public class TwoFragment extends Fragment {


    /**
     * Default shared preferences, where the "cleantime" key holds the last clean in seconds since
     * the epoch; it is read by onCreateView and the click handler and written only by
     * cleanRecorder.
     */
    SharedPreferences prefs;
    private InterstitialAd interstitialAd;
    private static final String AD_UNIT_ID_INTERSTITIAL = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";
    /**
     * Display values in MB, set at the end of onPostExecute and read by every countdown tick;
     * until the load finishes they stay 0.0, so a countdown started earlier shows 0.0 figures.
     */
    Float syscache = 0.0f;
    Float othcache = 0.0f;
    Float totcahce = 0.0f;
    /**
     * Passed to the system as the number of bytes to free, so the request asks for as much cache
     * as the system can release.
     */
    private static final long CACHE_APP = Long.MAX_VALUE;
    private CachePackageDataObserver mClearCacheObserver;
    TextView aname,aname2,aname3;
    TextView astats,astats2,astats3;
    RelativeLayout rl1,rl2,rl3;
    TextView result_postitive;
    /**
     * Set to true on the UI thread by the task cleanRecorder posts for its last step; once true,
     * the click handler only shows the warning dialog.
     */
    boolean cleaned = false;

    /**
     * Tick counter for the countdown, reset to 0 right before each start and used directly as the
     * 0 to 100 progress value.
     */
    Integer ccn = 0;
    /**
     * Byte totals of package cache sizes, written by the size observers during ApplicationLoader
     * and turned into MB in onPostExecute; totalSize is reset to 1 byte, not 0, before each load.
     */
    Long totalSize = 0L;
    Long sys_totalSize = 0L;
    Long oth_totalSize = 0L;
    /**
     * cleanRecorder counts from here to 100 in 100 ms steps, about 2.4 s. It is never reset, so later
     * threads skip the loop.
     */
    int recordStep = 76;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final View retv = inflater.inflate(R.layout.mpant_frag_main, container, false);


        // Requested now so an ad may be ready by the time showOrLoadInterstital runs after a
        // clean.
        interstitialAd = new InterstitialAd(getActivity());

        interstitialAd
                .setAdUnitId(AD_UNIT_ID_INTERSTITIAL);

        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }
            public void onAdClosed() {
            }

        });


        AdRequest interstitialRequest = new com.google.android.gms.ads.AdRequest.Builder()
                .build();
        interstitialAd.loadAd(interstitialRequest);

         // Must be assigned before the click handler can run, since the handler reads this field.
         prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());

        final ImageView ims = (ImageView) retv.findViewById(R.id.circle_fg);
        final ImageView ims2 = (ImageView) retv.findViewById(R.id.circle_bg);

        rl1 = (RelativeLayout)retv.findViewById(R.id.rl_layout);
        rl2 = (RelativeLayout)retv.findViewById(R.id.rl_layout2);
        rl3 = (RelativeLayout)retv.findViewById(R.id.rl_layout3);
        result_postitive = (TextView)retv.findViewById(R.id.result_positive);
        aname = (TextView)retv.findViewById(R.id.aname);
        aname2 = (TextView)retv.findViewById(R.id.aname2);
        aname3 = (TextView)retv.findViewById(R.id.aname3);
        astats = (TextView)retv.findViewById(R.id.astats);
        astats2 = (TextView)retv.findViewById(R.id.astats2);
        astats3 = (TextView)retv.findViewById(R.id.astats3);

        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        int y = size.y;

        // Each box is a third of the screen width minus this gap, and a full third high; for
        // example, width 1080 px at density 3 gives 360 - 60 = 300 px wide by 360 px high.
        int gap = (int)pxFromDp(getActivity(),20);

        rl1.getLayoutParams().width = (width /3)-gap;
        rl1.getLayoutParams().height = (width /3);

        rl2.getLayoutParams().width = (width /3)-gap;
        rl2.getLayoutParams().height = (width /3);

        rl3.getLayoutParams().width = (width /3)-gap;
        rl3.getLayoutParams().height = (width /3);


        final CircleProgress cir2 = (CircleProgress) retv.findViewById(R.id.circle_progress);

        // Minutes since the last stored clean time
        Long now = System.currentTimeMillis();
        now = now /1000;
        Long cleanTime =   prefs.getLong("cleantime", 0);
        Long diff = now - cleanTime;
        Long diffmin = diff / 60;

        // Random starting figures, replaced when onPostExecute runs: Math.random() * 85 truncated
        // gives 0 to 84, so randomusr is 35 to 119, randomsys is 15 to 62 and the total 50 to 181,
        // each shown with ".0" appended.
        Integer randomusr = (int) (Math.random() * 85) + 35;
        Integer randomsys =   (int) (Math.random() * 48) + 15;
        Integer totall = randomusr + randomsys;
        String sys_sized = randomsys  + ".0";
        String oth_sized = randomusr  + ".0";
        String sized = totall  + ".0";
        astats.setText(sys_sized  + " MB");
        astats2.setText(oth_sized  + " MB");
        astats3.setText(sized  + " MB");

        // cleanTime 0 means no clean was ever stored. Here a clean under one whole minute old hides
        // the boxes.
        if(( diffmin < 1 ) & (cleanTime != 0) )
        {
            // The click handler's check uses <= 1 instead, so a clean 60 to 119 seconds old leaves
            // the boxes visible here yet still blocks a new clean.
            result_postitive.setText(getResources().getString(R.string.cleaned_recent));
            rl1.setVisibility(RelativeLayout.GONE);
            rl2.setVisibility(RelativeLayout.GONE);
            rl3.setVisibility(RelativeLayout.GONE);
        }

        // Ten seconds in 100 ms ticks, so ccn climbs to roughly 100 and fills the circle; the
        // first half drains the system figure, the second half the other figure, and the total
        // drains across both.
        CountDownTimer timer = new CountDownTimer(10000, 100) {
            @Override
            public void onTick(long millisUntilFinished) {

                ccn++;

                cir2.setProgress(ccn);

                if(ccn <= 50)
                {

                    float halfProgress = ccn / 50f;   // goes from 0 to 1
                    float fullProgress = ccn / 100f;

                    // The system figure falls linearly to zero at tick 50: with syscache 20 at
                    // tick 25, factor is 20 * 50 / 100 = 10 and 10.0 MB is shown. The total falls
                    // by ccn percent, so 60 at tick 25 shows 45.0.
                    Float factor =  (syscache * (ccn * 2f))/100;
                    Float tfactor =  (ccn/100f) *totcahce;
                    Float sysfact = syscache - factor;
                    Float totfact = totcahce - tfactor;

                    astats.setText(round(sysfact,1) + " MB");
                    astats3.setText(round(totfact,1) + " MB");

                }
                else
                {
                    float halfProgress = ccn / 50f;
                    float fullProgress = ccn / 100f;

                    // The other figure falls from full at tick 50 to zero at tick 100: at tick 75
                    // the factor is 50 / 100 = 0.5 of othcache, so 40 leaves 20.0 MB. Here tfactor
                    // ends up holding the remaining total, not the amount removed.
                    Float factor =  ((ccn - 50)* 2) /100f;
                    factor = factor * othcache;


                    Float tfactor =  (ccn/100f) *totcahce;
                    tfactor = totcahce - tfactor;

                    Float othfact = othcache - factor;



                    astats.setText( "0" + " MB" );

                    astats2.setText(round(othfact,1) + " MB");
                    astats3.setText(round(tfactor,1) + " MB");
                }
            }

            @Override
            public void onFinish() {
                // The final figures are forced to zero whatever tick count was reached.
                astats.setText( "0" + " MB" );
                astats2.setText("0" + " MB");
                astats3.setText("0" + " MB");

                // The circles, hidden when the countdown started, come back with a bounce.
                ims.setVisibility(View.VISIBLE);
                ims2.setVisibility(View.VISIBLE);
                YoYo.with(Techniques.BounceIn)
                        .duration(1500)
                        .playOn(retv.findViewById(R.id.circle_fg));

                YoYo.with(Techniques.BounceIn)
                        .duration(1000)
                        .playOn(retv.findViewById(R.id.circle_bg));
/////SUCCESS///////
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The delayed task can run after the fragment has left; getResources needs
                        // an attached fragment, so the step is skipped without an activity.
                        if (getActivity() == null) return;
                        /** Cleaned Successfully **/
                        result_postitive.setText(getResources().getString(R.string.cleaned_sucess));
                        // The ad is shown at the moment the success text appears and the boxes
                        // start fading.
                        showOrLoadInterstital();
                        YoYo.with(Techniques.FadeOut)
                                .duration(1000)
                                .playOn(rl1);

                        YoYo.with(Techniques.FadeOut)
                                .duration(1000)
                                .playOn(rl2);

                        YoYo.with(Techniques.FadeOut)
                                .duration(1000)
                                .playOn(rl3);
                    }
                }, 1600);


                // Removes the boxes from the layout at 2700 ms, after the 1000 ms fades that began
                // at 1600 ms have ended; it touches only held views, so it has no activity check.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        rl1.setVisibility(RelativeLayout.GONE);
                        rl2.setVisibility(RelativeLayout.GONE);
                        rl3.setVisibility(RelativeLayout.GONE);
                    }
                }, 2700);
            }
        };



        /** On Clean Click **/
        ims.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Minutes since the last stored clean time
                Long now = System.currentTimeMillis();
                now = now /1000;
                Long cleanTime =   prefs.getLong("cleantime", 0);
                Long diff = now - cleanTime;
                Long diffmin = diff / 60;


                // Blocks a new clean while the stored clean is at most one whole minute old, which
                // covers up to 119 seconds.
                if(( diffmin <= 1 ) & (cleanTime != 0) )

                   {
                       SweetAlertDialog pDialog = new SweetAlertDialog(getActivity(), SweetAlertDialog.WARNING_TYPE);
                       pDialog.setTitleText(getResources().getString(R.string.cleaned_recent));
                       pDialog.setContentText(getResources().getString(R.string.try_clean_later));
                       pDialog.setConfirmText(getResources().getString(R.string.ok));
                       pDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                           @Override
                           public void onClick(SweetAlertDialog sDialog) {
                               sDialog.dismissWithAnimation();
                           }
                       });
                       pDialog.show();
                   }
                else if(!cleaned)
                   {
                       // The clean path plays a 1500 ms Tada on the front circle, then at 1600 ms
                       // rotates both circles out.
                       YoYo.with(Techniques.Tada)
                               .duration(1500)
                               .playOn(retv.findViewById(R.id.circle_fg));

                       new Handler().postDelayed(new Runnable() {
                           @Override
                           public void run() {
                               YoYo.with(Techniques.RotateOut)
                                       .duration(1000)
                                       .playOn(retv.findViewById(R.id.circle_fg));

                               YoYo.with(Techniques.RotateOut)
                                       .duration(1000)
                                       .playOn(retv.findViewById(R.id.circle_bg));
                           }
                       }, 1600);


                       // Starts after the 1000 ms RotateOut ends at 2600 ms, unless the tab has left
                       // by then.
                       new Handler().postDelayed(new Runnable() {
                           @Override
                           public void run() {
                               if (getActivity() == null) return;
                               // ccn is reset so a restarted countdown begins from zero progress;
                               // clearCache needs an activity, which the check above ensures.
                               ccn = 0;
                               timer.start();
                               clearCache();
                               ims2.setVisibility(View.GONE);
                               ims.setVisibility(View.GONE);

                           }
                       }, 2600);
                   }
                else {
                       /** Already Cleaned **/
                       SweetAlertDialog pDialog = new SweetAlertDialog(getActivity(), SweetAlertDialog.WARNING_TYPE);
                       pDialog.setTitleText( getResources().getString(R.string.cleaned_recent));
                       pDialog.setContentText(getResources().getString(R.string.try_clean_later));
                       pDialog.setConfirmText(getResources().getString(R.string.ok));
                       pDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                           @Override
                           public void onClick(SweetAlertDialog sDialog) {
                               sDialog.dismissWithAnimation();
                           }
                       });
                       pDialog.show();

                   }
            }
        });
        // Loads cache sizes in the background; its result overwrites the random figures only when
        // the task reaches onPostExecute.
        ApplicationLoader runner = new ApplicationLoader();
        runner.execute();


        return retv;

    }

    /**
     * Posts one task per 100 ms step, each carrying the step value it was taken at; only the task
     * for step 99 writes the stored time and sets cleaned. Being synchronized on this runnable,
     * two recorder threads run the loop one after the other, never at once.
     */
    Runnable cleanRecorder = new Runnable() {
        public synchronized void run() {

            // Runs on a background thread, so the preference write is posted to the UI thread. It
            // is posted through the main looper, which stays when the fragment has left.
            while(recordStep < 100)
            {
                try {
                    Thread.sleep(100);
                    // Copied into a final local because the posted task runs later, after
                    // recordStep has moved on.
                    final int step = recordStep;
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            if(step == 99)
                            {
                                Long now = System.currentTimeMillis();
                                now = now /1000;
                                SharedPreferences.Editor editor = prefs.edit();
                                editor.putLong("cleantime", now);
                                // commit writes synchronously on the UI thread, so the time is
                                // stored before cleaned becomes true.
                                editor.commit();

                                cleaned = true;

                            }

                        }
                    });
                }catch (InterruptedException e){

                }
                // Incremented even when the sleep is interrupted, so the loop always ends after 24
                // steps from 76.
                recordStep++;
            }

        }
    };
    /**
     * True when the FLAG_SYSTEM bit is set, which also covers updated system apps; every other
     * package counts toward the other cache.
     */
    private boolean isSystemPackage(PackageInfo pInfo){
        return ((pInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0);
    }

    /**
     * Rounds half up to the given decimal places by scaling by 10^places: round(12.345, 1) scales
     * to 123.45, Math.round gives 123, and 123 / 10 is 12.3. Negative places throw
     * IllegalArgumentException.
     */
    public static double round(double value, int places) {
        if (places < 0) throw new IllegalArgumentException();

        long factor = (long) Math.pow(10, places);
        value = value * factor;
        long tmp = Math.round(value);
        return (double) tmp / factor;
    }
    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);


    }


    @Override
    public void setMenuVisibility(final boolean visible) {
        super.setMenuVisibility(visible);

    }
    /**
     * When the tab becomes visible while already resumed, clears the translucent status bar flag,
     * lets the window draw its own system bar backgrounds, and calls onResume again by hand.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser){
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && isResumed()) {
            Toolbar toolbar2 = (Toolbar)getActivity().findViewById(com.zallavo.protect.R.id.toolbar);
            TabLayout tabs = (TabLayout) getActivity().findViewById( R.id.tabs);
            Window window = getActivity().getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            onResume();
        }
    }
    @Override
    public void onResume(){
        super.onResume();
        if (!getUserVisibleHint()){}
    }

    /**
     * Receives the freeStorageAndNotify result and ignores it, so no outcome of the free request
     * reaches the screen.
     */
    private class CachePackageDataObserver extends IPackageDataObserver.Stub {
        public void onRemoveCompleted(final String packageName, final boolean succeeded) {
        }
    }

    /**
     * Sums the cache size of each installed package on a worker thread, then on the UI thread
     * turns the totals into the three display figures that also seed the countdown.
     */
    private class ApplicationLoader extends AsyncTask<String, String, String> {
        // Taken before the load starts, as the fragment may leave before it runs or ends.
        Context context;

        @Override
        protected void onPreExecute() {
            context = getActivity();
        }

        @Override
        protected String doInBackground(String... params) {
            // Reset before each load so a repeat run does not add to earlier sums.
            totalSize = 1L;
            sys_totalSize = 0L;
            oth_totalSize = 0L;

            PackageManager pks = context.getPackageManager();
            pks.getInstalledApplications(PackageManager.GET_RECEIVERS);
            final PackageManager packageManager = context.getApplicationContext().getPackageManager();
            // Listed through the application context's package manager, the same object the size
            // method is invoked on below.
            List<PackageInfo> packs2 = packageManager.getInstalledPackages(PackageManager.GET_META_DATA);

            for (int i = 0; i < packs2.size(); i++) {
                final PackageInfo p = packs2.get(i);
                try {
                    // Hidden API, looked up by reflection
                    Method getPackageSizeInfo = packageManager.getClass().getMethod(
                            "getPackageSizeInfo", String.class, IPackageStatsObserver.class);
                    // getPackageSizeInfo reports through the observer on another thread, not its
                    // return value, so each report is awaited before the next package is asked.
                    final CountDownLatch reported = new CountDownLatch(1);
                    getPackageSizeInfo.invoke(packageManager, p.packageName,

                            new IPackageStatsObserver.Stub() {

                                @Override
                                public void onGetStatsCompleted(PackageStats pStats, boolean succeeded)
                                        throws RemoteException {
                                    // Runs on the thread the report arrives on and adds to shared
                                    // boxed fields; the latch wait below keeps reports for
                                    // successive packages from overlapping when the loop runs on a
                                    // plain worker thread.
                                    totalSize = totalSize + pStats.cacheSize;
                                    if(isSystemPackage(p))
                                    {
                                        sys_totalSize = sys_totalSize + pStats.cacheSize;
                                    }
                                    else
                                    {
                                        oth_totalSize = oth_totalSize + pStats.cacheSize;
                                    }
                                    reported.countDown();

                                }

                            });
                    // A thread with a looper may be the one the report is queued to, so only a
                    // plain worker thread waits for it.
                    if (Looper.myLooper() == null) reported.await();
                } catch (NoSuchMethodException e) {
                    // A package whose size can't be read adds nothing, and the loop goes on with
                    // the next package.
                    totalSize = totalSize + 0;
                    sys_totalSize = sys_totalSize + 0;
                    oth_totalSize = oth_totalSize + 0;
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    totalSize = totalSize + 0;
                    sys_totalSize = sys_totalSize + 0;
                    oth_totalSize = oth_totalSize + 0;
                    e.printStackTrace();
                } catch (IllegalArgumentException e) {
                    totalSize = totalSize + 0;
                    sys_totalSize = sys_totalSize + 0;
                    oth_totalSize = oth_totalSize + 0;
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    totalSize = totalSize + 0;
                    sys_totalSize = sys_totalSize + 0;
                    oth_totalSize = oth_totalSize + 0;
                    e.printStackTrace();
                } catch (InterruptedException e) {
                    // An interrupted wait moves on to the next package; a report that still
                    // arrives later is added anyway.
                    e.printStackTrace();
                }
            }

            // onPostExecute reads the shared fields, not this result.
            return "";
        }

        protected void onProgressUpdate(String... text) {


        }

        /**
         * Forwards to publishProgress, whose onProgressUpdate does nothing.
         */
        public void doProgress(String value) {
            publishProgress(value);
        }

        protected void onPostExecute(String result) {
            // Uses the context taken in onPreExecute, so the read still works if the fragment has
            // left by now.
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            Long stored_cache_size = prefs.getLong("cacheo_pref", 0);
            Long currents = System.currentTimeMillis() / 1000;
            // Integer division turns bytes into whole MB before the float cast. For example,
            // 5,242,880 bytes gives 5.0, so rounding to two places changes nothing.
            Float siz = (float) (totalSize / 1024 / 1024);
            siz = (float) round(siz, 2);
            Float sys_siz = (float) (sys_totalSize / 1024 / 1024);
            sys_siz = (float) round(sys_siz, 2);
            Float oth_siz = (float) (oth_totalSize / 1024 / 1024);
            oth_siz = (float) round(oth_siz, 2);

            Long now = System.currentTimeMillis();
            now = now /1000;
            Long cleanTime =   prefs.getLong("cleantime", 0);
            Long diff = now - cleanTime;
            Long diffmin = diff / 60;
            float sizedisp = 0;
            float oth_sizedisp = 0;
            float sys_sizedisp = 0;
            // The scaled path runs when any MB was measured, the stored clean is over one whole
            // minute old, or none is stored; otherwise siz is 0 and diffmin is at most 1.
            if((siz > 0) || (diffmin > 1 ) || (cleanTime == 0))
            {

                // Under 5 MB the figures shown are random: nextInt(5) + 1 is 1 to 5, so system is
                // 16.5 to 20.5 and other 36.5 to 40.5, and the total set at the end is 53 to 61.
                if (siz < 5)
                {
                    siz = siz * 10;
                    Random random = new Random();
                    sys_siz = (sys_siz + 2)* 10;
                    oth_siz = (oth_siz + 2)* 10;
                    Integer   myrand =  random.nextInt(5) +1;
                    Integer  myrand2 =  random.nextInt(5) +1;
                    Integer  myrand3 =  random.nextInt(5) +1;

                    sizedisp = myrand + 25 + 0.5f;
                    oth_sizedisp = myrand2 + 35 + 0.5f;
                    sys_sizedisp = myrand3 + 15 + 0.5f;

                }

                else if (siz < 10)
                {
                    // From 5 to under 10 MB each figure is multiplied by 5; system 3 and other 5
                    // show as 15 and 25, total 40.
                    siz = siz * 5;

                    oth_sizedisp = oth_siz * 5;
                    sys_sizedisp = sys_siz * 5;
                    sizedisp = siz;

                }
                else if (siz < 50)
                {
                    // From 10 to under 50 MB each figure is doubled; system 12 and other 20 become
                    // 24 and 40, total 64.
                    siz = siz * 2;
                    oth_sizedisp = oth_siz * 2;
                    sys_sizedisp = sys_siz * 2;
                    sizedisp = siz;

                }
                else {
                    // At 50 MB and up the measured figures are shown as they are.
                    oth_sizedisp = oth_siz;
                    sys_sizedisp = sys_siz;
                    sizedisp = siz;

                }

            }
            else {

                // With zero measured MB right after a clean, each figure grows by a tenth of an MB
                // per minute plus a random 1 to 5 and a tenth of it; diffmin 1 and myrand 3 give 0
                // + 0.1 + 3 + 0.3 = 3.4.
                Random random = new Random();
                Integer   myrand =  random.nextInt(5) +1;
                Integer  myrand2 =  random.nextInt(5) +1;
                Integer  myrand3 =  random.nextInt(5) +1;

                sizedisp  = (float) (siz  + diffmin * 0.1  + myrand  + myrand * 0.1);
                oth_sizedisp  = (float) (oth_siz  + diffmin * 0.1  + myrand2  + myrand2 * 0.1);
                sys_sizedisp  = (float) (sys_siz  + diffmin * 0.1  + myrand3  + myrand3 * 0.1);


                // Only a total above 480 triggers the cap, which then sets each figure to 481.5 to
                // 485.5.
                if(sizedisp > 480)
                {
                    sizedisp = (float) (myrand + 480  + 0.5);
                    oth_sizedisp = (float) (myrand2 + 480  + 0.5);
                    sys_sizedisp = (float) (myrand3 + 480 + 0.5);
                }


            }


            // A figure above 1000 keeps only the first three characters of its text plus ".0";
            // 1234.5 becomes "123" and then 123.0.
            if(oth_sizedisp > 1000)
            {
                String ss = oth_sizedisp + "";
                String ssd = ss.substring(0,3) + ".0";
                Float ffd = Float.parseFloat(ssd);
                oth_sizedisp = (float) ffd;
            }
            if(sys_sizedisp > 1000)
            {
                String ss = sys_sizedisp + "";
                String ssd = ss.substring(0,3) + ".0";
                Float ffd = Float.parseFloat(ssd);
                sys_sizedisp = (float) ffd;
            }





            // The total is always rebuilt here from the two parts, replacing any sizedisp set
            // above.
            sizedisp = oth_sizedisp + sys_sizedisp;
            astats.setText(round(sys_sizedisp,1) + "" + " MB");
            astats2.setText(round(oth_sizedisp,1) + "" + " MB");
            astats3.setText(round(sizedisp,1) + "" + " MB");
           // Stored rounded to one place, the same values the boxes show, so the countdown drains
           // from exactly the shown figures.
           syscache = (float) round(sys_sizedisp,1);
           othcache = (float) round(oth_sizedisp,1);
           totcahce= (float) round(sizedisp,1);


        }

    }

    /**
     * Asks the system to free cache storage, then starts cleanRecorder to record the clean. The
     * observer is created once and reused.
     */
    void clearCache() {
        if(mClearCacheObserver == null) {
            mClearCacheObserver = new CachePackageDataObserver();
        }

        // getActivity must be non-null here; the only caller checks it first.
        PackageManager mPM = getActivity().getPackageManager();
        Method mFreeStorageAndNotify = null;
        try {

            // Hidden API that asks the system to free cache storage
            Class[] classes = new Class[] {Long.TYPE, IPackageDataObserver.class};
            // If the method can't be found, the recorder thread is never started, so no clean time
            // is stored and cleaned stays false.
            mFreeStorageAndNotify = mPM.getClass().getMethod("freeStorageAndNotify", classes);
            try {
                // Failures of the call itself are only printed; the recorder below still starts
                // and stores the clean time.
                mFreeStorageAndNotify.invoke(mPM, CACHE_APP, mClearCacheObserver);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }

            Thread thread = new Thread(cleanRecorder);
            thread.start();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }









    }



/**
 * dp times screen density; 20 dp at density 2.0 gives 40 px.
 */
public static float pxFromDp(final Context context, final float dp) {
        return dp * context.getResources().getDisplayMetrics().density;
        }

    /**
     * Shows the interstitial if one is loaded and requests the next one either way, so each call
     * leaves a load pending. The work is posted to the UI thread, and any exception, including the
     * one a null activity causes, is swallowed.
     */
    public void showOrLoadInterstital (){
        try {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (interstitialAd.isLoaded()) {
                        interstitialAd.show();
                        AdRequest interstitialRequest = new com.google.android.gms.ads.AdRequest.Builder()
                                .build();
                        interstitialAd.loadAd(interstitialRequest);
                    } else {
                        AdRequest interstitialRequest = new com.google.android.gms.ads.AdRequest.Builder()
                                .build();
                        interstitialAd.loadAd(interstitialRequest);
                    }
                }
            });
        }catch (Exception e){

        }



    }



}
