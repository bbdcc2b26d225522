package com.zalvarex.cloud.radarscanview;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.widget.Toast;

import com.ais.backrun.MainService;
import com.aiscould.sample.AppProcessActivity;
import com.nononsenseapps.filepicker.AbstractFilePickerFragment;
import com.zalvarex.speedboster.R;

import org.dalmetix.locker.ui.AppsFragment2;

import java.util.List;

/**
 * Launcher: the toolbar and five tabs (Boost, Clean, App Lock, Quick and Deep APK scan). On create
 * it starts the services the tabs read from and counts the launch for the rating prompt.
 */
public class MainActivity extends AppCompatActivity implements AbstractFilePickerFragment.OnFilePickedListener {

	ViewPager viewPager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mpant_activity_main);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

		final Fragment[] tabs = { new OneFragment(), new TwoFragment(), new AppsFragment2(),
				new QuickApkFragment(), new DeepApkFragment() };
		final int[] titles = { R.string.tab_boost, R.string.tab_clean, R.string.tab_app_lock,
				R.string.tab_quick_scan, R.string.tab_deep_scan };
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				return tabs[position];
			}

			@Override
			public int getCount() {
				return tabs.length;
			}

			@Override
			public CharSequence getPageTitle(int position) {
				return getString(titles[position]);
			}
		});
		((TabLayout) findViewById(R.id.tabs)).setupWithViewPager(viewPager);

		// OneFragment binds to ServiceReader with flag 0, so it is started here.
		startService(new Intent(this, ServiceReader.class));
		startService(new Intent(this, MPScreenOnOffService.class));
		AppRater.app_launched(this);
	}

	/**
	 * Takes the file picked in the Quick or Deep APK tab, whichever is showing. The Quick tab runs
	 * the quick scan on the APK's package; the Deep tab opens AppProcessActivity for it with the
	 * extras the lists' deep scan passes. A file that is not an APK gets a short message.
	 */
	@Override
	public void onFilePicked(Uri file) {
		String path = file.getPath();
		PackageInfo info = getPackageManager().getPackageArchiveInfo(path, 0);
		if (info == null) {
			Toast.makeText(this, "Not an APK file", Toast.LENGTH_SHORT).show();
		} else if (((FragmentPagerAdapter) viewPager.getAdapter()).getItem(viewPager.getCurrentItem()) instanceof QuickApkFragment) {
			new MainService.QuickScan(this, null, null).execute(info.packageName);
		} else {
			// The label of an archive is read from the file itself.
			info.applicationInfo.sourceDir = path;
			info.applicationInfo.publicSourceDir = path;
			Intent i = new Intent(getApplicationContext(), AppProcessActivity.class);
			i.putExtra("package_label", info.applicationInfo.loadLabel(getPackageManager()).toString());
			i.putExtra("package_file_path", path);
			i.putExtra("package_name", info.packageName);
			i.putExtra("decompiler", PreferenceManager.getDefaultSharedPreferences(this).getString("decompiler", "jadx"));
			i.putExtra("type", "apk");
			startActivity(i);
		}
	}

	/**
	 * Neither picker allows more than one file, so only onFilePicked is called.
	 */
	@Override
	public void onFilesPicked(List<Uri> files) {
	}

	/**
	 * Cancelling leaves the picker in its tab: nothing to do.
	 */
	@Override
	public void onCancelled() {
	}
}
