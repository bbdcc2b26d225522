/*
 * Shows a boost screen with a gauge, two clickable panels and a circle button, plus two status
 * lines. One line shows the battery temperature, read once when the view is created; the other
 * shows CPU and RAM figures, read once from ServiceReader when the fragment binds to it. Tapping
 * the circle plays animations, then starts a 9-second timer that swings the gauge each second.
 * When the timer finishes, RunningProcessActivity opens and an interstitial ad is shown or
 * reloaded. Tapping either panel opens BoostListActivity after one second. Binding happens in
 * onStart and ends in onStop.
 */
package com.zalvarex.cloud.radarscanview;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Point;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.ntt.customgaugeview.library.GaugeView;
import com.zalvarex.speedboster.R;

import java.util.List;
import java.util.Random;

public class OneFragment extends Fragment {
	private InterstitialAd interstitialAd;
	private static final String AD_UNIT_ID_INTERSTITIAL = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";
	private boolean orientationChanged;
	private boolean settingsShown;
	ListView list;
	 ServiceReader mSR;	
	 ImageView circleFront;
	 LinearLayout rl_full;
	 LinearLayout rl_full2;
	TextView astats_full;
	TextView astats_full2;
	private boolean memUsed;
	private boolean memFree;
	private boolean memAvailable;
	private boolean threshold;
	private boolean cpuTotal;
	private boolean cpuAM;
	private boolean cached;
	private boolean canvasLocked;
	List<String> mem;
	List<Float> cpu;
	private String[] _animationList = { "fade", "flipHorizontal",
			"flipVertical", "disappearTopLeft", "appearTopLeft",
			"appearBottomRight", "disappearBottomRight", "unzoom" };
	/**
	 * Gauge value for the next tick; the timer toggles it between 4800 and 20, and it is not reset
	 * between timer runs.
	 */
	Integer target = 4800;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		final View retv = inflater.inflate(R.layout.mpant_fragnew,
				container, false);
		ImageView ims = (ImageView) retv.findViewById(R.id.circle_fg);
		// ims and circleFront refer to the same circle_fg view; circleFront is kept as a field so
		// onResume can reset its image.
		circleFront = (ImageView) retv.findViewById(R.id.circle_fg);

		ImageView ims2 = (ImageView) retv.findViewById(R.id.circle_fg2);
		final GaugeView gaugeView = (GaugeView) retv.findViewById(R.id.gauge_view);
		gaugeView.setShowRangeValues(true);

gaugeView.setTargetValue(0f);

Random r = new Random();
		rl_full = (LinearLayout) retv.findViewById(R.id.rl_layout_full);
		rl_full2 = (LinearLayout) retv.findViewById(R.id.rl_layout_full2);
		Display display = getActivity().getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		int width = size.x;
		int y = size.y;
		interstitialAd = new InterstitialAd(getActivity());
		interstitialAd
				.setAdUnitId(AD_UNIT_ID_INTERSTITIAL);
		interstitialAd.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {

			}

			@Override
			public void onAdClosed() {

			}
		});
		// Request for Ads
		AdRequest adRequest = new AdRequest.Builder()
				.build();

		// Load ads into Interstitial Ads
		interstitialAd.loadAd(adRequest);
		int gap = (int) pxFromDp(getActivity(), 20);
		// For example, at density 2.0 the gap is 40 px, so on a 1080 px wide screen each panel
		// is 960 px wide and 360 - 120 = 240 px tall.
		rl_full.getLayoutParams().height = (width / 3) - (gap + gap + gap);
		rl_full.getLayoutParams().width = width - (gap + gap + gap);
		rl_full2.getLayoutParams().height = (width / 3) - (gap + gap + gap);
		rl_full2.getLayoutParams().width = width - (gap + gap + gap);
		rl_full2.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
			
				YoYo.with(Techniques.Pulse)
						.duration(900)
						.playOn(rl_full2);
				
			}
			});
		rl_full.setOnClickListener(new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			YoYo.with(Techniques.Pulse)
					.duration(900)
					.playOn(rl_full);
		
	}});
		// Opens BoostListActivity one second after the tap; the null check returns early if the
		// fragment has been detached during the delay.
		rl_full.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						if (getActivity() == null) {
							return;
						}
						Intent ins = new Intent(getActivity(),
								BoostListActivity.class);
						startActivity(ins);
						getActivity()
								.overridePendingTransition(
										R.anim.mpant_animation_enter,
										R.anim.mpant_animation_leave);
					}
				}, 1000);
			}
		});
		// Same delayed launch as the other panel, with the same detachment check.
		rl_full2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						if (getActivity() == null) {
							return;
						}
						Intent ins = new Intent(getActivity(),
								BoostListActivity.class);
						startActivity(ins);
						getActivity()
								.overridePendingTransition(
										R.anim.mpant_animation_enter,
										R.anim.mpant_animation_leave);
					}
				}, 1000);
			}
		});
	

		// Counts down 9 seconds with a tick each second. Each tick sets the gauge to the current
		// target and then flips target, so the needle alternates between 4800 and 20.
		CountDownTimer timer = new CountDownTimer(9000, 1000) {

			@Override
			public void onTick(long millisUntilFinished) {
				gaugeView.setTargetValue(target);
				if (target == 4800) {
					target = 20;
				} else if (target == 20) {
					target = 4800;
				}
			}

			@Override
			public void onFinish() {
				// On finish both circles reappear with the finished image. After 1.8 s
				// RunningProcessActivity opens and the interstitial is requested.
				ims.setImageResource(R.drawable.mpant_boost_cir_finish);
				ims.setVisibility(View.VISIBLE);
				ims2.setVisibility(View.VISIBLE);
				YoYo.with(Techniques.BounceIn)
						.duration(1500)
						.playOn(retv.findViewById(R.id.circle_fg));
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						if (getActivity() == null) {
							return;
						}

						Intent ins = new Intent(getActivity(),
								RunningProcessActivity.class);
						startActivity(ins);
						getActivity()
								.overridePendingTransition(
										R.anim.mpant_animation_enter,
										R.anim.mpant_animation_leave);
						showOrLoadInterstital();
					}
				}, 1800);

			}

		};
		
	
		Context context = this.getActivity();
		IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
		// Registering a null receiver for the sticky ACTION_BATTERY_CHANGED broadcast returns the
		// last battery intent without subscribing to later updates.
		Intent batteryStatus = context.registerReceiver(null, filter);
		// The temperature extra is in tenths of a degree Celsius, e.g. 315 gives 31.5, which
		// formats as 88.70 in Fahrenheit.
		int temp = batteryStatus.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0); 
		float celsius =  (float) temp/10;
		float fahrenheit =  celsius * 9.0f / 5.0f + 32;
		String celsiusText = String.valueOf(celsius);
		String fahrenheitText = String.format("%.2f", fahrenheit);
		astats_full = (TextView) retv.findViewById(R.id.astats_full);
		astats_full2 = (TextView) retv.findViewById(R.id.astats_full2);
	

		astats_full.setText(
				getResources().getString(R.string.current_temp)
						+ " " + celsiusText + "° C");

		// Tapping the circle plays Tada for 1.5 s and RotateOut at 1.6 s. At 2.6 s it hides both
		// circles and starts the timer.
		ims.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				YoYo.with(Techniques.Tada)
						.duration(1500)
						.playOn(retv.findViewById(R.id.circle_fg));
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {

						YoYo.with(Techniques.RotateOut)
								.duration(1000)
								.playOn(retv.findViewById(R.id.circle_fg));

					}
				}, 1600);
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						timer.start();
						ims2.setVisibility(View.GONE);
						ims.setVisibility(View.GONE);
					}
				}, 2600);

			}
		});
		return retv;
	}

	/**
	 * Reads one snapshot of memory and CPU when the connection is made; later readings are not
	 * pushed through this connection.
	 */
	private ServiceConnection mServiceConnection = new ServiceConnection() {

		@SuppressLint("NewApi")
		@Override
		
		public void onServiceConnected(ComponentName className, IBinder service) {
			mSR = ((ServiceReader.ServiceReaderDataBinder) service)
					.getService();
			mem = mSR.getMemUsed();

			cpu = mSR.getCPUTotalP();
			// The stats line is written only when both lists have at least one entry; otherwise it
			// keeps the text from the layout.
			if (mem.size() > 0 & cpu.size() > 0) {
				// For example, a reading of 1500 against a total of 4000 gives 37.5, shown as
				// RAM 62.5%. The first entry must parse as an int.
				Float memUsedPercent = (float) (Integer.parseInt(mem.get(0)) * 100)
						/ mSR.getMemTotal();
				Float memFreePercent = 100f - memUsedPercent;
				// CPU is shown as 100 minus the first reading, e.g. 23.4 gives 76.6. Both figures
				// are rounded to two places.
				Float cpuIdlePercent = (100f - cpu.get(0));
				double cpu_usage =round(cpuIdlePercent, 2);

				double mem_usage = round(memFreePercent, 2);
				astats_full2.setText("CPU: " + cpu_usage
						+ "%, RAM: " + mem_usage + "%");
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName className) {
			mSR = null;
		}
	};

	@Override
	public void onStart() {
		super.onStart();
		// Flags of 0 omit BIND_AUTO_CREATE, so the connection succeeds only if ServiceReader is
		// already running.
		getActivity().bindService(
				new Intent(getActivity(), ServiceReader.class),
				mServiceConnection, 0);
	}

	@Override
	public void onStop() {
		super.onStop();
		// Pairs with the bind in onStart, so the connection exists only while the fragment is
		// started.
		getActivity().unbindService(mServiceConnection);
	}

	private void switchParameter(boolean draw, LinearLayout labelRow) {

		if (mSR == null) {
			return;
		}

	}

	@Override
	public void onViewStateRestored(Bundle inState) {
		super.onViewStateRestored(inState);
		if (inState != null) {

		}
	}

	@Override
	public void setMenuVisibility(boolean v) {
		super.setMenuVisibility(v);
		if (v) {

		}
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);


			// A fragment that becomes visible while already resumed runs onResume again to reset
			// its circle image.
			if (isVisibleToUser && isResumed()) {
				onResume();
			}
		

	}

	@Override
	public void onResume() {
		super.onResume();
		// Resets circle_fg to the front image, replacing the finished image set by the timer's
		// onFinish when the user returns.
		circleFront.setImageResource(R.drawable.mpant_boost_cir_front);
		
		if (getUserVisibleHint()) {

		}
	}

	/**
	 * For example, 20 dp at density 3.0 is 60 px.
	 */
	public static float pxFromDp(final Context context, final float dp) {
		return dp * context.getResources().getDisplayMetrics().density;
	}

	/**
	 * For example, round(37.456, 2) scales to 3745.6, rounds to 3746 and returns 37.46. Negative
	 * places throw.
	 */
	public static double round(double value, int places) {
		if (places < 0)
			throw new IllegalArgumentException();

		long factor = (long) Math.pow(10, places);
		value = value * factor;
		long tmp = Math.round(value);
		return (double) tmp / factor;
	}

	/**
	 * Shows the interstitial if one is loaded and then requests the next one; otherwise it only
	 * requests one, so a later call can show it. If the fragment is detached, getActivity returns
	 * null and the catch absorbs the resulting exception.
	 */
	public void showOrLoadInterstital() {
		try {
			getActivity().runOnUiThread(new Runnable() {
				public void run() {
					if (interstitialAd.isLoaded()) {
						interstitialAd.show();
						AdRequest adRequest = new AdRequest.Builder()
								.build();
						interstitialAd.loadAd(adRequest);
					} else {
						AdRequest adRequest = new AdRequest.Builder()
								.build();
						interstitialAd.loadAd(adRequest);
					}
				}
			});

		} catch (Exception ex) {

		}
	}

}
