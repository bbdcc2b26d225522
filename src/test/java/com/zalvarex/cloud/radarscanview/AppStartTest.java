/*
 * Starts the app the way the launcher does and checks what CloudApplication and MainActivity set
 * up. It checks the application singleton and its preferences, the five tab titles in order, and
 * the two services started during launch. A real ServiceReader binder is registered first so
 * MainActivity's bind connects, and the sticky battery broadcast supplies the temperature. Finally
 * it prints the action bar title and the visible texts of the pager.
 */
package com.zalvarex.cloud.radarscanview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import android.content.ComponentName;
import android.content.Intent;
import android.os.BatteryManager;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalvarex.speedboster.CloudApplication;
import com.zalvarex.speedboster.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's start: the launcher opens with its five tabs after CloudApplication has run, and
 * starts the services that nothing else starts. Prints what the first screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

	@Test
	public void launcherOpensWithFiveTabs() {
		// Every phone has the sticky battery broadcast that the Boost tab reads.
		RuntimeEnvironment.getApplication().sendStickyBroadcast(
				new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_TEMPERATURE, 312));
		// The bind finds ServiceReader running, as MainActivity starts it on the phone.
		ServiceReader reader = Robolectric.buildService(ServiceReader.class).create().get();
		// Registering the binder of a created ServiceReader makes bindService deliver it to
		// MainActivity's connection.
		Shadows.shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
				new ComponentName(RuntimeEnvironment.getApplication(), ServiceReader.class), reader.onBind(null));
		// The launch intent comes from the package manager for the app's own package, so the
		// activity starts with the launcher's intent rather than an empty one.
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.zalvarex.speedboster");
		AppCompatActivity activity = (AppCompatActivity) Robolectric
				.buildActivity(MainActivity.class, launch).setup().get();

		// The Robolectric application is the instance CloudApplication keeps, which shows its
		// onCreate ran before the activity.
		assertSame(RuntimeEnvironment.getApplication(), CloudApplication.getInstance());
		assertNotNull(CloudApplication.prefs);

		TabLayout tabs = (TabLayout) activity.findViewById(R.id.tabs);
		List<String> titles = new ArrayList<>();
		for (int i = 0; i < tabs.getTabCount(); i++) {
			titles.add(String.valueOf(tabs.getTabAt(i).getText()));
		}
		assertEquals("[Boost, Clean, App Lock, Quick APK scan, Deep APK scan]", titles.toString());

		ShadowApplication app = Shadows.shadowOf(RuntimeEnvironment.getApplication());
		// Started services are popped in the order they were started: ServiceReader first, then
		// MPScreenOnOffService.
		assertEquals(ServiceReader.class.getName(), app.getNextStartedService().getComponent().getClassName());
		assertEquals(MPScreenOnOffService.class.getName(), app.getNextStartedService().getComponent().getClassName());

		System.out.println("Screen: " + activity.getSupportActionBar().getTitle());
		System.out.println("Tabs: " + titles);
		// Idling runs the posted work, so the printed texts are the ones the first screen settles
		// on.
		ShadowLooper.idleMainLooper();
		printTexts(activity.findViewById(R.id.viewpager));
	}

	/**
	 * Walks the tree depth first, skipping any view that is not VISIBLE together with all its
	 * children, and prints each non-empty TextView text indented by two spaces; buttons are
	 * TextViews too, so their labels print as well.
	 */
	private static void printTexts(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
