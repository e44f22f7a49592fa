/*
 * Checks the home screen: the summary label it rebuilds when the window gains focus, and the
 * buttons and menu entry that start each of the other screens. The summary helper builds the
 * expected label from its twelve counts, so each test states only the numbers.
 */
package com.valnoto.android.tsukaikirinlite;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	private static String label(MainActivity main) {
		// The label is rebuilt on focus, so rows inserted after setup appear only after this call.
		main.onWindowFocusChanged(true);
		return Steps.text(main, R.id.label);
	}

	private static String summary(int mMie, int tMie, int act, int gire, int gireP, int end,
			int endP, int settei, int tassei, int tasseiP, int mKaku, int tKaku) {
		return "Summary\n\nItems shown: " + mMie + "\nRecords shown: " + tMie
				+ "\n\nIn use: " + act + "\nPast target: " + gire + "\nPast target %: " + gireP
				+ "\n\nEnded: " + end + "\nEnded %: " + endP
				+ "\n\nEnded with a target: " + settei + "\nTarget met: " + tassei
				+ "\nTarget met %: " + tasseiP
				+ "\n\nItems hidden: " + mKaku + "\nRecords hidden: " + tKaku + "\n";
	}

	@Test
	public void summaryCountsStoredRows() {
		MainActivity main = Steps.home();
		Steps.item(main, 1, "Soap", "", "s", "Bath", 0);
		Steps.item(main, 2, "Tea", "", "t", "Food", 0);
		Steps.use(main, 1, 1, "2026-01-01", "2026-01-10", "2026-01-20", 0);
		Steps.use(main, 2, 2, "2026-02-01", "", "", 0);
		Steps.use(main, 3, 2, "2026-03-01", "", "", 0);

		// Use 1 has ended: 1 of 3 records truncates to 33%, and its end 01-10 falls before its
		// target 01-20, so 1 of 1 met is 100%.
		assertEquals(summary(2, 3, 2, 0, 0, 1, 33, 1, 1, 100, 0, 0), label(main));
	}

	@Test
	public void summaryRatesTruncateAndSkipHiddenRows() {
		MainActivity main = Steps.home();
		// An empty database gives 0 for each count and rate.
		assertEquals("no rows: every rate stays 0", summary(0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0),
				label(main));

		Steps.item(main, 1, "Soap", "", "s", "Bath", 0);
		Steps.item(main, 2, "Old", "", "o", "Bath", 1);
		Steps.use(main, 1, 1, "2026-01-01", "2026-01-10", "2026-01-05", 0); // target missed
		Steps.use(main, 2, 1, "2026-01-01", "2026-01-10", "", 0); // ended, no target
		Steps.use(main, 3, 1, Steps.day(-10), "", Steps.day(-2), 0); // past target
		Steps.use(main, 4, 1, Steps.day(-10), "", Steps.day(5), 0);
		Steps.use(main, 5, 1, Steps.day(-10), "", Steps.day(5), 0);
		Steps.use(main, 6, 1, "2026-01-01", "2026-01-10", "2026-01-20", 1); // hidden

		// Shown are 1 item and 5 records, with use 6 hidden. Uses 3 to 5 are in use and use 3 is
		// past its target, so 1 of 3 truncates to 33. Ended is 2 of 5, or 40. Only use 1 ended
		// with a target, and it missed, so met is 0.
		assertEquals(summary(1, 5, 3, 1, 33, 2, 40, 1, 0, 0, 1, 1), label(main));
	}

	@Test
	public void buttonsAndMenuOpenTheirScreens() {
		MainActivity main = Steps.home();
		Steps.item(main, 1, "Soap", "", "s", "Bath", 0);

		main.btnUseListClick(null);
		Steps.follow(main, UseListActivity.class);
		main.btnItemListClick(null);
		Steps.follow(main, ItemListActivity.class);
		main.btnAddUseClick(null);
		Steps.follow(main, UseAddActivity.class);
		main.btnAddItemClick(null);
		Steps.follow(main, ItemAddActivity.class);
		shadowOf(main).clickMenuItem(R.id.menu_dataIO);
		Steps.follow(main, DataIOActivity.class);
	}
}
