package com.zalvarex.cloud.radarscanview;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Samples /proc/meminfo and /proc/stat every second while it runs and keeps the newest samples
 * first. OneFragment binds to it and reads the first entry of each list.
 */
public class ServiceReader extends Service {

	private static final int INTERVAL = 1000;
	/**
	 * A minute of samples at one a second.
	 */
	private static final int MAX_SAMPLES = 60;

	/**
	 * The files sampled. Since Android 8 apps may not read /proc/stat, and then no CPU sample is
	 * kept.
	 */
	File memFile = new File("/proc/meminfo");
	File statFile = new File("/proc/stat");
	private final IBinder mBinder = new ServiceReaderDataBinder();
	private final Handler mHandler = new Handler();
	private final List<String> memUsed = new ArrayList<String>();
	private final List<Float> cpuTotalP = new ArrayList<Float>();
	private int memTotal;
	/**
	 * Counters of the previous /proc/stat reading. They start at 0, so the first CPU sample is the
	 * use since boot.
	 */
	private long lastTotal, lastIdle;

	private final Runnable readRunnable = new Runnable() {
		@Override
		public void run() {
			read();
			mHandler.postDelayed(this, INTERVAL);
		}
	};

	public class ServiceReaderDataBinder extends Binder {
		public ServiceReader getService() {
			return ServiceReader.this;
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// The first sample is taken at once, so a bind right after creation finds values.
		readRunnable.run();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	@Override
	public void onDestroy() {
		mHandler.removeCallbacks(readRunnable);
		super.onDestroy();
	}

	/**
	 * Used memory is MemTotal less MemFree, Buffers and Cached. CPU use is the share of non-idle
	 * ticks (idle and iowait count as idle) since the previous reading. A file that cannot be read
	 * adds no sample.
	 */
	private void read() {
		try {
			int total = 0, free = 0;
			BufferedReader reader = new BufferedReader(new FileReader(memFile));
			try {
				String line;
				while ((line = reader.readLine()) != null) {
					String[] f = line.split("\\s+");
					if (f[0].equals("MemTotal:")) {
						total = Integer.parseInt(f[1]);
					} else if (f[0].equals("MemFree:") || f[0].equals("Buffers:") || f[0].equals("Cached:")) {
						free += Integer.parseInt(f[1]);
					}
				}
			} finally {
				reader.close();
			}
			if (total > 0) {
				memTotal = total;
				addFirst(memUsed, String.valueOf(total - free));
			}
		} catch (IOException e) {
		}

		try {
			BufferedReader reader = new BufferedReader(new FileReader(statFile));
			String[] f;
			try {
				// "cpu  user nice system idle iowait irq softirq steal ..."
				f = reader.readLine().split("\\s+");
			} finally {
				reader.close();
			}
			long total = 0;
			for (int i = 1; i < f.length && i <= 8; i++) {
				total += Long.parseLong(f[i]);
			}
			long idle = Long.parseLong(f[4]) + Long.parseLong(f[5]);
			if (total > lastTotal) {
				long busy = (total - lastTotal) - (idle - lastIdle);
				addFirst(cpuTotalP, busy * 100f / (total - lastTotal));
			}
			lastTotal = total;
			lastIdle = idle;
		} catch (IOException e) {
		}
	}

	private static <T> void addFirst(List<T> samples, T value) {
		samples.add(0, value);
		if (samples.size() > MAX_SAMPLES) {
			samples.remove(MAX_SAMPLES);
		}
	}

	/**
	 * Used memory in kB, newest first.
	 */
	public List<String> getMemUsed() {
		return memUsed;
	}

	/**
	 * Total memory in kB, or 0 before /proc/meminfo was read.
	 */
	public int getMemTotal() {
		return memTotal;
	}

	/**
	 * CPU use in percent, newest first.
	 */
	public List<Float> getCPUTotalP() {
		return cpuTotalP;
	}
}
