/*
 * Checks the four guide rows. Row 0 starts InstallationActivity. Rows 1 to 3 start
 * S3SettingActivity, whose title must match the row text and whose web view must load that row's
 * page.
 */
package com.quarivel.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** UseElectricBoxActivity's guides: the installation screen, and each module's page in S3SettingActivity. */
@RunWith(RobolectricTestRunner.class)
public class GuideJobTest {

	@Test
	public void guidesOpenTheirScreens() {
		UseElectricBoxActivity a = Robolectric.buildActivity(UseElectricBoxActivity.class).setup().get();
		ListView list = a.findViewById(R.id.lv_useBox);
		assertEquals(4, list.getCount());
		list.performItemClick(null, 0, 0);
		assertEquals(InstallationActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		// Pages in row order for rows 1 to 3, indexed by row - 1.
		String[] pages = {"guide-s3-t30s.html", "guide-s3-t30.html", "guide-s3.html"};
		for (int row = 1; row <= 3; row++) {
			list.performItemClick(null, row, row);
			S3SettingActivity page = Robolectric.buildActivity(S3SettingActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
			assertEquals(list.getAdapter().getItem(row), ((TextView) page.findViewById(R.id.title)).getText().toString());
			// Only the page file name is checked, not the base of the loaded URL.
			assertTrue(shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl().endsWith("/" + pages[row - 1]));
		}
	}
}
