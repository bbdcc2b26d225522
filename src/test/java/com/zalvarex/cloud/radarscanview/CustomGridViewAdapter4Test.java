/*
 * Checks how CustomGridViewAdapter4 fills a grid cell from an Item3 list: each title is shortened
 * to at most 16 characters plus three dots, and the lock marker shows only for the first item. The
 * test builds two items, asks the adapter for a fresh view of each, and then reuses the first
 * item's view for the second item.
 */
package com.zalvarex.cloud.radarscanview;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.zalvarex.speedboster.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

/**
 * A grid cell: the title cut at 16 characters, and the lock marker only on locked apps.
 */
@RunWith(RobolectricTestRunner.class)
public class CustomGridViewAdapter4Test {

	@Test
	public void cellShowsShortTitleAndLockMarker() {
		// The Activity supplies the context that the adapter inflates mpant_grid_item with.
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		ArrayList<Item3> items = new ArrayList<>();
		// This title has 20 letters, so the cell keeps the first 16 and appends "...". The fourth
		// argument is the one flag that differs from the second item.
		items.add(new Item3(new ColorDrawable(), "ABCDEFGHIJKLMNOPQRST", 6, true, 0));
		items.add(new Item3(new ColorDrawable(), "Short name", 2, false, 1));
		CustomGridViewAdapter4 adapter = new CustomGridViewAdapter4(activity, R.layout.mpant_grid_item, items);
		GridView grid = new GridView(activity);

		// Passing null as the old view makes the adapter inflate a new cell rather than reuse one.
		View locked = adapter.getView(0, null, grid);
		assertEquals("ABCDEFGHIJKLMNOP...", ((TextView) locked.findViewById(R.id.item_text)).getText().toString());
		assertEquals(View.VISIBLE, locked.findViewById(R.id.lockimage).getVisibility());

		// "Short name" is under 16 characters, so it is shown unchanged.
		View open = adapter.getView(1, null, grid);
		assertEquals("Short name", ((TextView) open.findViewById(R.id.item_text)).getText().toString());
		assertEquals(View.GONE, open.findViewById(R.id.lockimage).getVisibility());
		// A cell that showed a locked app shows an unlocked one without the marker.
		assertEquals(View.GONE, adapter.getView(1, locked, grid).findViewById(R.id.lockimage).getVisibility());
	}
}
