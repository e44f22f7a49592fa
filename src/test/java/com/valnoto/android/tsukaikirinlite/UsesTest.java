/*
 * Exercises the use-record screens: adding and editing a use with its date pickers, the share
 * prompt when a use first gets an end date, and the use list with its sorting, colours, filters
 * and hidden and ended views. Tests seed items and uses through Steps, many with dates relative to
 * today from Steps.day, so elapsed and remaining days stay the same whenever the test runs. The
 * list is checked through the texts, backgrounds and text sizes of the rows the adapter draws, and
 * saves through the stored useupt rows.
 */
package com.valnoto.android.tsukaikirinlite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class UsesTest {

	/**
	 * Start, end and target dates as the add screen shows them.
	 */
	private static String dates(Activity a) {
		return Steps.text(a, R.id.txtSthi) + "|" + Steps.text(a, R.id.txtEdhi) + "|"
				+ Steps.text(a, R.id.txtKihi);
	}

	private static UseAddActivity addFromHome(MainActivity main) {
		main.btnAddUseClick(null);
		return Steps.follow(main, UseAddActivity.class);
	}

	private static UseListActivity listFromHome(MainActivity main) {
		main.btnUseListClick(null);
		return Steps.follow(main, UseListActivity.class);
	}

	/**
	 * Idling lets the spinner's selection listener run before the next step.
	 */
	private static void pick(UseAddActivity use, int position) {
		((Spinner) use.findViewById(R.id.spnItem)).setSelection(position);
		Steps.idle();
	}

	private static DatePickerDialog picker() {
		return (DatePickerDialog) Steps.dialog();
	}

	/**
	 * Builds row i afresh from the adapter, so the colours and sizes read are the ones the adapter
	 * sets for that row.
	 */
	private static View row(UseListActivity list, int i) {
		ListView lv = (ListView) list.findViewById(R.id.useList);
		return lv.getAdapter().getView(i, null, lv);
	}

	/** Each row as "left|name|note|right", as the rows show them. */
	private static String shown(UseListActivity list) {
		return Steps.shown((ListView) list.findViewById(R.id.useList), R.id.tvKehi, R.id.tvName,
				R.id.tvBiko, R.id.tvZahi);
	}

	/**
	 * The background must be a ColorDrawable, or the cast fails.
	 */
	private static int color(View v, int id) {
		return ((ColorDrawable) v.findViewById(id).getBackground()).getColor();
	}

	private static int res(Activity a, int id) {
		return a.getResources().getColor(id);
	}

	@Test
	public void addUseSavesPickedAndErasedDates() {
		MainActivity main = Steps.home();
		Steps.item(main, 1, "Soap", "", "s", "Bath", 0);
		Steps.item(main, 2, "Tea", "", "t", "Food", 0);
		Steps.item(main, 3, "Old", "", "o", "Attic", 1);

		UseAddActivity use = addFromHome(main);
		// Hidden Old is not offered.
		assertEquals("visible items only", 2, ((Spinner) use.findViewById(R.id.spnItem)).getCount());
		// A new use starts today, with no end and no target.
		assertEquals(Steps.day(0) + "|none|none", dates(use));
		// Position 1 is Tea, stored below as m_id 2.
		pick(use, 1);
		use.btnKihiClick(null);
		DatePickerDialog dp = picker();
		// DatePickerDialog counts months from 0, so this sets 2027-01-05.
		dp.updateDate(2027, 0, 5);
		Steps.press(dp, DialogInterface.BUTTON_POSITIVE);
		use.btnSthiClick(null);
		dp = picker();
		dp.updateDate(2020, 1, 1);
		// Cancelling the start picker after moving it leaves today in place.
		Steps.press(dp, DialogInterface.BUTTON_NEGATIVE);
		assertEquals("cancel keeps the date", Steps.day(0) + "|none|2027-01-05", dates(use));
		use.btnUseDoneClick(null);
		assertTrue(use.isFinishing());

		use = addFromHome(main);
		// Erasing the start date stores an empty sthi; the item stays at position 0, Soap.
		use.btnSthiEraseClick(null);
		use.btnUseDoneClick(null);

		assertEquals("1|2|" + Steps.day(0) + "||2027-01-05|0\n2|1||||0\n",
				Steps.rows(main, "SELECT * FROM useupt ORDER BY _id"));
		// Refreshes the summary, where both stored uses are open.
		main.onWindowFocusChanged(true);
		assertTrue(Steps.text(main, R.id.label).contains("In use: 2\n"));
	}

	@Test
	public void addUseWithoutItemsShowsNoticeAndCloses() {
		MainActivity main = Steps.home();
		// The only item is hidden, so there is nothing to pick.
		Steps.item(main, 1, "Old", "", "o", "Attic", 1);
		UseAddActivity use = addFromHome(main);
		AlertDialog d = Steps.dialog();
		assertEquals("There are no items to use. Add an item first.", Steps.message(d));
		// OK closes the add screen.
		Steps.press(d, DialogInterface.BUTTON_POSITIVE);
		assertTrue(use.isFinishing());
	}

	private static void setEnd(UseAddActivity use, int y, int m, int d) {
		use.btnEdhiClick(null);
		DatePickerDialog dp = picker();
		dp.updateDate(y, m, d);
		Steps.press(dp, DialogInterface.BUTTON_POSITIVE);
	}

	@Test
	public void endingAUseOffersToShareItOnce() {
		MainActivity main = Steps.home();
		Steps.item(main, 1, "Tea", "Green", "t", "Food", 0);
		Steps.use(main, 1, 1, "2026-01-01", "", "", 0);
		Steps.use(main, 2, 1, "2026-02-01", "", "", 0);
		UseListActivity list = listFromHome(main);

		// The edit button opens use 1, the top row in the default order of most days elapsed.
		list.btnEditUseClick(null);
		UseAddActivity use = Steps.follow(list, UseAddActivity.class);
		setEnd(use, 2026, 0, 11);
		use.btnUseDoneClick(null);
		// Giving an end to a use that had none holds the screen open on a share prompt.
		assertFalse(use.isFinishing());
		AlertDialog d = Steps.dialog();
		assertEquals("Share that this is used up?", Steps.message(d));
		Steps.press(d, DialogInterface.BUTTON_POSITIVE);
		Intent chooser = shadowOf(use).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("text/plain", share.getType());
		// 2026-01-01 to 2026-01-11 is 10 days, and Tea's second name goes in brackets.
		assertEquals("Used up Tea(Green) in 10 days. #useuplog",
				share.getStringExtra(Intent.EXTRA_TEXT));
		assertTrue(use.isFinishing());
		Steps.giveBack(list, use);

		// Use 1 has ended and left the list, so edit now opens use 2.
		list.btnEditUseClick(null);
		use = Steps.follow(list, UseAddActivity.class);
		setEnd(use, 2026, 1, 4);
		use.btnUseDoneClick(null);
		Steps.press(Steps.dialog(), DialogInterface.BUTTON_NEGATIVE);
		assertTrue(use.isFinishing());
		assertNull("No shares nothing", shadowOf(use).getNextStartedActivity());
		Steps.giveBack(list, use);

		// Switches to ended rows; use 1 already had an end, so its new end is saved without a
		// prompt.
		shadowOf(list).clickMenuItem(R.id.menu_edonoff);
		list.btnEditUseClick(null);
		use = Steps.follow(list, UseAddActivity.class);
		setEnd(use, 2026, 1, 5);
		use.btnUseDoneClick(null);
		assertTrue("already ended: no prompt", use.isFinishing());
		assertEquals("1|1|2026-01-01|2026-02-05||0\n2|1|2026-02-01|2026-02-04||0\n",
				Steps.rows(main, "SELECT * FROM useupt ORDER BY _id"));
	}

	@Test
	public void editUseFromListFillsFieldsAndReselectsTheRow() {
		MainActivity main = Steps.home();
		Steps.item(main, 1, "Soap", "", "s", "Bath", 0);
		Steps.item(main, 2, "Tea", "", "t", "Food", 0);
		// Row 0 is use 1 at 9 days elapsed, and row 1 is use 2 at 5 days.
		Steps.use(main, 1, 1, Steps.day(-9), "", "", 0);
		Steps.use(main, 2, 2, Steps.day(-5), "", Steps.day(3), 0);
		UseListActivity list = listFromHome(main);
		ListView lv = (ListView) list.findViewById(R.id.useList);

		lv.getOnItemLongClickListener().onItemLongClick(lv, null, 1, 0);
		UseAddActivity use = Steps.follow(list, UseAddActivity.class);
		ItemListItem item = (ItemListItem) ((Spinner) use.findViewById(R.id.spnItem)).getSelectedItem();
		assertEquals("Tea", item.getName1());
		assertEquals(Steps.day(-5) + "|none|" + Steps.day(3), dates(use));
		assertFalse(((CheckBox) use.findViewById(R.id.chkHide)).isChecked());
		// The target is erased and the item switched to Soap before saving.
		use.btnKihiEraseClick(null);
		pick(use, 0);
		use.btnUseDoneClick(null);
		Steps.giveBack(list, use);

		assertEquals("2|1|" + Steps.day(-5) + "|||0\n", Steps.rows(main,
				"SELECT * FROM useupt WHERE _id = 2"));
		// The list reloads, keeps row 1 checked and now shows Soap twice, with "-" for the missing
		// target.
		assertEquals(1, lv.getCheckedItemPosition());
		assertEquals("9|Soap||-\n5|Soap||-\n", shown(list));
	}

	@Test
	public void useListShowsDaysAndSortsBothWays() {
		MainActivity main = Steps.home();
		Steps.item(main, 1, "Soap", "Lemon", "s", "Bath", 0);
		Steps.item(main, 2, "Tea", "", "t", "Food", 0);
		Steps.item(main, 3, "Old", "", "o", "Attic", 1);
		// Soap's ended uses last 10 and 4 days, an average of 7; use 5 belongs to hidden Old and
		// is left out.
		Steps.use(main, 1, 1, "2026-01-01", "2026-01-11", "", 0);
		Steps.use(main, 2, 1, "2026-02-01", "2026-02-05", "", 0);
		Steps.use(main, 3, 1, Steps.day(-3), "", Steps.day(7), 0);
		Steps.use(main, 4, 2, Steps.day(-8), "", Steps.day(2), 0);
		Steps.use(main, 5, 3, Steps.day(-1), "", "", 0);
		UseListActivity list = listFromHome(main);
		Button kehi = (Button) list.findViewById(R.id.btnKehiSort);
		Button zahi = (Button) list.findViewById(R.id.btnZahiSort);

		// The left shows days elapsed and the right shows days left to the target: Soap 3 and 7,
		// Tea 8 and 2.
		String soap = "3|Soap|Lemon\n2 times, average 7 days|7\n";
		String tea = "8|Tea||2\n";
		assertEquals("elapsed, most first", tea + soap, shown(list));
		// The arrow marks the active sort column, and the other button's label stays empty.
		assertEquals("\u25b2|", kehi.getText() + "|" + zahi.getText());
		// Pressing the active column again reverses its order and flips the arrow.
		list.btnKehiSortClick(null);
		assertEquals(soap + tea, shown(list));
		assertEquals("\u25bc|", kehi.getText() + "|" + zahi.getText());
		// Switching to days left starts with the fewest first and clears the elapsed button.
		list.btnZahiSortClick(null);
		assertEquals("days left, fewest first", tea + soap, shown(list));
		assertEquals("|\u25b2", kehi.getText() + "|" + zahi.getText());
		list.btnZahiSortClick(null);
		assertEquals(soap + tea, shown(list));
		assertEquals("|\u25bc", kehi.getText() + "|" + zahi.getText());
	}

	@Test
	public void useListColoursFollowTheTenPercentScales() {
		MainActivity main = Steps.home();
		// Readings a and b keep the two items in a fixed order in pickers.
		Steps.item(main, 1, "Soap", "", "a", "Bath", 0);
		Steps.item(main, 2, "Tea", "", "b", "Bath", 0);
		Steps.use(main, 1, 1, "2026-01-01", "2026-01-11", "", 0); // Soap lasts 10 days
		Steps.use(main, 2, 1, Steps.day(-3), "", Steps.day(7), 0); // 30% of both
		Steps.use(main, 3, 1, Steps.day(-12), "", Steps.day(-1), 0); // past both
		Steps.use(main, 4, 1, Steps.day(-10), "", Steps.day(0), 0); // exactly on both
		Steps.use(main, 5, 2, Steps.day(-20), "", "", 0); // no history, no target
		UseListActivity list = listFromHome(main);

		// Rows run by most days elapsed: Tea at 20, use 3 at 12, use 4 at 10, use 2 at 3.
		View noHistory = row(list, 0);
		// Tea has no ended use, so there is no average and the left gets the NU colour; with no
		// target the right stays white and shows "-".
		assertEquals(res(list, R.color.kehigradNU), color(noHistory, R.id.llLeft));
		assertEquals(Color.WHITE, color(noHistory, R.id.llRight));
		assertEquals("-", Steps.text(noHistory, R.id.tvZahi));
		View past = row(list, 1);
		// 12 days against a 10-day average, and a target one day gone, give the G colours with
		// white text.
		assertEquals(res(list, R.color.kehigradG), color(past, R.id.llLeft));
		assertEquals(Color.WHITE, ((TextView) past.findViewById(R.id.tvKehi)).getCurrentTextColor());
		assertEquals(res(list, R.color.zahigradG), color(past, R.id.llRight));
		assertEquals(Color.WHITE, ((TextView) past.findViewById(R.id.tvZahi)).getCurrentTextColor());
		View due = row(list, 2);
		// 10 of 10 days, and a target due today after a 10-day span, give step 10 on both sides.
		assertEquals(res(list, R.color.kehigrad10), color(due, R.id.llLeft));
		assertEquals(res(list, R.color.zahigrad10), color(due, R.id.llRight));
		View third = row(list, 3);
		// 3 of 10 days against the average, and 3 of the 10 days from start to target, give step 3
		// on both sides.
		assertEquals(res(list, R.color.kehigrad3), color(third, R.id.llLeft));
		assertEquals(res(list, R.color.zahigrad3), color(third, R.id.llRight));
	}

	@Test
	@Config(qualifiers = "xhdpi")
	public void useListFiltersRestoreAndMenusSwitchRows() {
		MainActivity main = Steps.home();
		Steps.item(main, 1, "Soap", "", "s", "Bath", 0);
		Steps.item(main, 2, "Tea", "Green", "t", "Food", 0);
		Steps.item(main, 3, "Rice", "", "r", "Food", 0);
		Steps.use(main, 1, 1, Steps.day(-1), "", "", 0);
		Steps.use(main, 2, 2, Steps.day(-2), "", "", 0);
		Steps.use(main, 3, 3, Steps.day(-3), "", "", 0);
		Steps.use(main, 4, 2, Steps.day(-4), "", "", 1);
		Steps.use(main, 5, 2, "2026-01-01", "2026-01-11", "2026-01-20", 0);
		Steps.use(main, 6, 3, "2026-01-01", "2026-01-11", "2026-01-05", 0);
		UseListActivity list = listFromHome(main);
		// Only uses 1 to 3 are visible and open; use 4 is hidden, and uses 5 and 6 have ended.
		assertEquals(3, ((ListView) list.findViewById(R.id.useList)).getCount());

		Spinner sp = (Spinner) list.findViewById(R.id.spnBunSort);
		assertEquals("All", sp.getItemAtPosition(0));
		// Position 2 is Food, after All and Bath.
		sp.setSelection(2);
		Steps.idle();
		Steps.type(list, R.id.txtUseFindWord, "gre");
		list.btnZahiSortClick(null);
		// The days-left sort, the category and the word are all kept across Back and reopening.
		assertEquals("Food", sp.getSelectedItem());
		assertEquals(1, ((ListView) list.findViewById(R.id.useList)).getCount());
		list.btnBackClick(null);

		list = listFromHome(main);
		assertEquals("Food", ((Spinner) list.findViewById(R.id.spnBunSort)).getSelectedItem());
		assertEquals("gre", Steps.text(list, R.id.txtUseFindWord));
		assertEquals("|\u25b2", ((Button) list.findViewById(R.id.btnKehiSort)).getText() + "|"
				+ ((Button) list.findViewById(R.id.btnZahiSort)).getText());
		String shown = shown(list);
		// Tea's one ended use of 10 days gives the history line, and with no target the right
		// shows "-".
		assertTrue(shown, shown.startsWith("2|Tea|Green\n1 times, average 10 days|-\n"));

		Steps.type(list, R.id.txtUseFindWord, "");
		// The hidden view shows only use 4, still filtered to Food.
		shadowOf(list).clickMenuItem(R.id.menu_hideonoff);
		assertEquals("4|Tea|Green\n1 times, average 10 days|-\n", shown(list));
		shadowOf(list).clickMenuItem(R.id.menu_hideonoff);
		// Ended rows show start over end on the left, this use's length under the history, and the
		// target with Met or Missed on the right: Rice ended after its 01-05 target, and Tea
		// before its 01-20 target.
		shadowOf(list).clickMenuItem(R.id.menu_edonoff);
		assertEquals("2026\n01-01\n\u2193\n2026\n01-11|Rice|\n1 times, average 10 days\nThis time 10 days"
				+ "|2026\n01-05\n\nMissed\n"
				+ "2026\n01-01\n\u2193\n2026\n01-11|Tea|Green\n1 times, average 10 days\nThis time 10 days"
				+ "|2026\n01-20\n\nMet\n", shown(list));
		// Ended rows draw both side texts at the nano size, and the sizes are compared exactly.
		float nano = list.getResources().getDimension(R.dimen.text_size_nano);
		View ended = row(list, 0);
		assertEquals("ended rows in small text", nano,
				((TextView) ended.findViewById(R.id.tvKehi)).getTextSize(), 0);
		assertEquals(nano, ((TextView) ended.findViewById(R.id.tvZahi)).getTextSize(), 0);
	}
}
