package com.zalvarex.speedboster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.zalvarex.speedboster.model.UserDetials;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;

/**
 * The preferences that CloudApplication opens on create, and the helpers that read and write them.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudApplicationTest {

	@Test
	public void userDetailsAreSavedAndReadBack() {
		UserDetials details = UserDetials.getInstance();
		details.setFirstName("Ann");
		details.setEmail("ann@example.org");
		details.saveObj();

		UserDetials stored = new Gson().fromJson(CloudApplication.getClassObj("userdetails"), UserDetials.class);
		assertEquals("Ann", stored.getFirstName());
		assertEquals("ann@example.org", stored.getEmail());
		assertTrue(CloudApplication.checkSPKey("userdetails"));
	}

	@Test
	public void mapsAreSavedAsOneJsonValue() {
		HashMap<String, Integer> sizes = new HashMap<>();
		sizes.put("cache", 12);
		sizes.put("apps", 3);
		CloudApplication.saveMapInSP(sizes, "sizes");
		assertEquals(sizes, CloudApplication.getMapInSP("sizes"));

		// A missing key, or a value that is not a number, gives what could be read: nothing here.
		assertTrue(CloudApplication.getMapInSP("absent").isEmpty());
		CloudApplication.saveStringValueInSP("broken", "{\"a\":\"x\"}");
		assertTrue(CloudApplication.getMapInSP("broken").isEmpty());
	}
}
