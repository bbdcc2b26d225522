/*
 * Checks the values the model classes derive rather than store: Security's score from its
 * protection flags, and AutoBackupSettings folding staged message counts and dates into the
 * committed ones. Also covers reverting contact progress, FreeUpSpace totalling its counts, and
 * GalleryModel surviving a Parcel round trip. Each test builds a plain model, sets fields through
 * setters and reads the derived getters.
 */
package com.zalvarex.speedboster.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The rules the models compute: the security score, the staged backup counts, the media total and
 * the gallery item's parcel form.
 */
@RunWith(RobolectricTestRunner.class)
public class ModelsTest {

	@Test
	public void securityScoreWeighsEachProtection() {
		Security security = new Security();
		security.setmSiren(true);
		security.setmLocate(true);
		security.setmAppAdmin(true);
		// Three of the eight protection flags set give a score of 28.
		assertEquals(28, security.ismStatus());

		security.setmLockwithText(true);
		security.setmCapture(true);
		security.setmSimChangeAlert(true);
		security.setmRemoteWipe(true);
		security.setmProtectAppLaunch(true);
		// With all eight flags set, the score reaches 100.
		assertEquals(100, security.ismStatus());
	}

	@Test
	public void backupSettingsFoldStagedMessagesAndRevertContacts() {
		AutoBackupSettings settings = new AutoBackupSettings();
		settings.setmCloudMessageCount(3);
		settings.setmCloudMessageCountPro(2);
		settings.setmMessagesSyncDate(100L);
		settings.setmMessageSyncDateProgress(200L);
		// Staged values are folded in: the count becomes 3 + 2 = 5, the date takes the staged 200,
		// and both staged fields are reset to 0.
		settings.setMessagesData();
		assertEquals(5, settings.getmCloudMessageCount());
		assertEquals(200L, settings.getmMessagesSyncDate());
		assertEquals(0, settings.getmCloudMessageCountPro());
		assertEquals(0L, settings.getmMessageSyncDateProgress());

		// With nothing staged, the committed date stays.
		settings.setMessagesData();
		// A second fold with the staged count and date at 0 leaves the committed date at 200
		// rather than overwriting it with 0.
		assertEquals(200L, settings.getmMessagesSyncDate());

		settings.setTotal_contacts(10);
		settings.setProgress_contact_count(4);
		// revertCount subtracts the in-progress count from the total: 10 - 4 = 6.
		settings.revertCount();
		assertEquals(6, settings.getTotal_contacts());
	}

	@Test
	public void freeUpSpaceTotalIsTheSumOfTheCounts() {
		FreeUpSpace space = new FreeUpSpace();
		space.setmImageCount(3);
		space.setmVideosCount(2);
		space.setmFilesCount(1);
		space.setmMusicCount(4);
		// The stored total of 99 is ignored, because the getter returns the sum of the four
		// counts: 3 + 2 + 1 + 4 = 10.
		space.setmTotalCount(99);
		assertEquals(10, space.getmTotalCount());
	}

	@Test
	public void galleryModelTravelsThroughAParcel() {
		GalleryModel item = new GalleryModel(7, true);
		item.setUnique_id("id1");
		item.setImage_uri("content://images/1");
		item.setLatitude("48.1");
		item.setLongitude("11.5");
		item.setTime_in_millis("1700000000000");
		item.setDate("2026-12-17");
		item.setSection(2);
		item.setSelected(true);
		item.setSynced(1);
		item.setServerUri("s3://bucket/1");
		item.setDownload(1);
		item.setHide(1);
		item.setSize(2048);

		// The model is written into a Parcel and read back through CREATOR, just as Android does
		// when it passes the object between components.
		Parcel parcel = Parcel.obtain();
		item.writeToParcel(parcel, 0);
		// Resetting the position to 0 is needed before reading, because writing leaves the
		// position at the end of the data.
		parcel.setDataPosition(0);
		GalleryModel copy = (GalleryModel) GalleryModel.CREATOR.createFromParcel(parcel);
		parcel.recycle();

		assertEquals("id1", copy.getUnique_id());
		assertEquals("content://images/1", copy.getImage_uri());
		assertEquals("48.1", copy.getLatitude());
		assertEquals("11.5", copy.getLongitude());
		assertEquals("2026-12-17", copy.getDate());
		assertEquals(2, copy.getSection());
		assertTrue(copy.isSelected());
		assertEquals(1, copy.getSynced());
		assertEquals("s3://bucket/1", copy.getServerUri());
		assertEquals(1, copy.getDownload());
		assertEquals(1, copy.getHide());
		// Equal by time alone; size and the resource fields are not parcelled.
		assertEquals(item, copy);
		// Size is not written to the parcel, so the copy keeps the default 0 instead of 2048.
		assertEquals(0, copy.getSize());
		assertFalse(copy.isResource());

		GalleryModel other = new GalleryModel();
		other.setTime_in_millis("1");
		// A different time string alone makes the models unequal.
		assertNotEquals(item, other);
	}
}
