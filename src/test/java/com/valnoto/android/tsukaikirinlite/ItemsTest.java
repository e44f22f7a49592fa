/*
 * Exercises the item screens: adding and editing an item, the item list with its category spinner,
 * search box and hidden toggle, and the buttons that move from an item to a new use. Each test
 * seeds rows through Steps, drives the activities through their click handlers and opens each
 * started screen with Steps.follow. When an editor finishes, Steps.giveBack hands its result to
 * the list so the list reloads. Assertions read either the stored useupm rows or the list rows as
 * the adapter draws them.
 */
package com.valnoto.android.tsukaikirinlite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ItemsTest {

	/** Each row of the list as "reading|name1|name2|category", as the rows show them. */
	private static String shown(ItemListActivity list) {
		// The reading view shows only the first letter of narabi ("soap" shows as "s"), and the
		// name2 view also carries the history line when the item has ended uses.
		return Steps.shown((ListView) list.findViewById(R.id.listItem), R.id.txtNarabi,
				R.id.txtName1, R.id.txtName2, R.id.txtBunrui);
	}

	private static ItemAddActivity addFromHome(MainActivity main) {
		main.btnAddItemClick(null);
		return Steps.follow(main, ItemAddActivity.class);
	}

	private static ItemListActivity listFromHome(MainActivity main) {
		main.btnItemListClick(null);
		return Steps.follow(main, ItemListActivity.class);
	}

	private static void fill(ItemAddActivity add, String name1, String name2, String narabi,
			String bunrui) {
		Steps.type(add, R.id.edtName1, name1);
		Steps.type(add, R.id.edtName2, name2);
		Steps.type(add, R.id.edtNarabi, narabi);
		Steps.type(add, R.id.edtBunrui, bunrui);
	}

	/**
	 * Selects the entry whose label equals bunrui, then idles so the selection listener reloads
	 * the list; an unknown label leaves the selection as it was.
	 */
	private static void selectCategory(Activity a, String bunrui) {
		Spinner sp = (Spinner) a.findViewById(R.id.spnBunSort);
		for (int i = 0; i < sp.getCount(); i++) {
			if (bunrui.equals(sp.getItemAtPosition(i))) {
				sp.setSelection(i);
			}
		}
		Steps.idle();
	}

	@Test
	public void addItemSavesWithNextIdAndCancelSavesNothing() {
		MainActivity main = Steps.home();

		ItemAddActivity add = addFromHome(main);
		fill(add, "Milk", "Low fat", "m", "Food");
		// With reading m and first name Milk the button leaves mMilk, the reading followed by
		// name1.
		add.btnName2NarabiClick(null);
		assertEquals("mMilk", Steps.text(add, R.id.edtNarabi));
		// No id is typed: the first item saved gets 1 and the next gets 2.
		add.btnDoneClick(null);
		assertTrue(add.isFinishing());

		add = addFromHome(main);
		fill(add, "Tea", "", "t", "");
		add.btnBunruiClick(null);
		AlertDialog d = Steps.dialog();
		// The category picker offers categories already stored, and Food comes from Milk.
		assertEquals("Food", d.getListView().getAdapter().getItem(0));
		shadowOf(d).clickOnItem(0);
		assertEquals("Food", Steps.text(add, R.id.edtBunrui));
		add.btnDoneClick(null);

		add = addFromHome(main);
		fill(add, "Soap", "", "s", "Bath");
		// Cancel finishes with RESULT_CANCELED and stores nothing, so only Milk and Tea remain.
		add.cancelAddItem(null);
		assertEquals(Activity.RESULT_CANCELED, shadowOf(add).getResultCode());

		assertEquals("1|Milk|Low fat|mMilk|Food|0\n2|Tea||t|Food|0\n",
				Steps.rows(main, "SELECT * FROM useupm ORDER BY _id"));
	}

	@Test
	public void categoryButtonOffersNoneWithoutVisibleCategories() {
		MainActivity main = Steps.home();
		// The only stored category belongs to a hidden item.
		Steps.item(main, 1, "Old", "", "o", "Bath", 1);
		ItemAddActivity add = addFromHome(main);
		add.btnBunruiClick(null);
		AlertDialog d = Steps.dialog();
		// Categories of hidden items are not offered, so the single entry left is "none", which
		// fills the box when chosen.
		assertEquals(1, d.getListView().getAdapter().getCount());
		shadowOf(d).clickOnItem(0);
		assertEquals("none", Steps.text(add, R.id.edtBunrui));
	}

	@Test
	public void itemCapStopsAddingAtThirtyItemsHiddenIncluded() {
		MainActivity main = Steps.home();
		// Odd i gives delf 1, so roughly half of the 29 items are hidden and still count toward
		// the cap.
		for (int i = 1; i <= 29; i++) {
			Steps.item(main, i, "n" + i, "", "n", "c", i % 2);
		}
		ItemAddActivity add = addFromHome(main);
		// Below 30 items the add screen opens without a dialog.
		assertNull("29 items: no limit message", Steps.dialog());
		fill(add, "Last", "", "l", "c");
		add.btnDoneClick(null);

		add = addFromHome(main);
		// At 30 items the screen opens straight into a notice naming the cap; OK closes it as
		// cancelled and adds no row.
		AlertDialog d = Steps.dialog();
		assertTrue(Steps.message(d), Steps.message(d).contains("30"));
		Steps.press(d, DialogInterface.BUTTON_POSITIVE);
		assertTrue(add.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(add).getResultCode());
		assertEquals("30\n", Steps.rows(main, "SELECT COUNT(*) FROM useupm"));
	}

	@Test
	public void itemListOrdersFiltersAndShowsHistory() {
		MainActivity main = Steps.home();
		Steps.item(main, 1, "Tea", "Green", "tea", "Food", 0);
		Steps.item(main, 2, "Soap", "", "soap", "Bath", 0);
		Steps.item(main, 3, "Bread", "", "bread", "Food", 0);
		Steps.item(main, 4, "Gone", "", "gone", "Attic", 1);
		// Tea's ended uses last 10 and 5 days, an average of 7.5 that shows truncated as 7; the
		// open use 3 is not counted.
		Steps.use(main, 1, 1, "2026-01-01", "2026-01-11", "", 0);
		Steps.use(main, 2, 1, "2026-02-01", "2026-02-06", "", 0);
		Steps.use(main, 3, 1, "2026-03-01", "", "", 0);

		ItemListActivity list = listFromHome(main);
		// Rows sort by category, then reading: Bath's Soap comes first, then Food's bread before
		// tea, and hidden Gone is left out.
		assertEquals("s|Soap||Bath\nb|Bread||Food\nt|Tea|Green\n2 times, average 7 days|Food\n",
				shown(list));

		Spinner sp = (Spinner) list.findViewById(R.id.spnBunSort);
		// Attic is missing because its only item is hidden.
		assertEquals("All, Bath, Food", sp.getItemAtPosition(0) + ", " + sp.getItemAtPosition(1)
				+ ", " + sp.getItemAtPosition(2));
		selectCategory(list, "Food");
		assertEquals("b|Bread||Food\nt|Tea|Green\n2 times, average 7 days|Food\n", shown(list));
		// "een" matches only Tea's second name, Green, so the search covers name2.
		Steps.type(list, R.id.txtItemFindWord, "een");
		assertEquals("t|Tea|Green\n2 times, average 7 days|Food\n", shown(list));

		// The toggle shows hidden items only, while the Food filter and the search word still
		// apply, so nothing matches until both are cleared.
		shadowOf(list).clickMenuItem(R.id.menu_hideonoff);
		assertEquals("hidden items only", "", shown(list));
		Steps.type(list, R.id.txtItemFindWord, "");
		selectCategory(list, "All");
		assertEquals("g|Gone||Attic\n", shown(list));
		shadowOf(list).clickMenuItem(R.id.menu_hideonoff);
		// Toggling again brings back the three visible items.
		assertEquals(3, ((ListView) list.findViewById(R.id.listItem)).getCount());
	}

	@Test
	public void itemListRestoresCategoryAndSearchWord() {
		MainActivity main = Steps.home();
		Steps.item(main, 1, "Tea", "", "t", "Food", 0);
		Steps.item(main, 2, "Rice", "", "r", "Food", 0);
		Steps.item(main, 3, "Soap", "", "s", "Bath", 0);
		ItemListActivity list = listFromHome(main);
		selectCategory(list, "Food");
		Steps.type(list, R.id.txtItemFindWord, "Ri");
		// Back keeps the category and the word, and the reopened list applies both.
		list.btnBackClick(null);

		list = listFromHome(main);
		assertEquals("Food", ((Spinner) list.findViewById(R.id.spnBunSort)).getSelectedItem());
		assertEquals("Ri", Steps.text(list, R.id.txtItemFindWord));
		assertEquals("r|Rice||Food\n", shown(list));
	}

	@Test
	public void editItemUpdatesRowAndListReselectsIt() {
		MainActivity main = Steps.home();
		Steps.item(main, 1, "Soap", "", "s", "Bath", 0);
		Steps.item(main, 2, "Tea", "Black", "t", "Food", 0);
		ItemListActivity list = listFromHome(main);
		ListView lv = (ListView) list.findViewById(R.id.listItem);

		// Row 1 is Tea, since Bath sorts before Food.
		shadowOf(lv).performItemClick(1);
		list.btnEditClick(null);
		ItemAddActivity edit = Steps.follow(list, ItemAddActivity.class);
		assertEquals("Tea|Black|t|Food", Steps.text(edit, R.id.edtName1) + "|" + Steps.text(edit, R.id.edtName2)
				+ "|" + Steps.text(edit, R.id.edtNarabi) + "|" + Steps.text(edit, R.id.edtBunrui));
		assertFalse(((CheckBox) edit.findViewById(R.id.chkHide)).isChecked());
		Steps.type(edit, R.id.edtName1, "Chai");
		edit.btnDoneClick(null);
		// The result makes the list reload, and the renamed row stays checked at position 1.
		Steps.giveBack(list, edit);
		assertEquals("s|Soap||Bath\nt|Chai|Black|Food\n", shown(list));
		assertEquals(1, lv.getCheckedItemPosition());

		// A long press on row 0 opens the editor for Soap directly, with no separate select and
		// edit steps.
		lv.getOnItemLongClickListener().onItemLongClick(lv, null, 0, 0);
		edit = Steps.follow(list, ItemAddActivity.class);
		assertEquals("Soap", Steps.text(edit, R.id.edtName1));
		((CheckBox) edit.findViewById(R.id.chkHide)).setChecked(true);
		edit.btnDoneClick(null);
		Steps.giveBack(list, edit);
		// Hiding Soap drops it from the list but keeps its stored row with delf 1.
		assertEquals("t|Chai|Black|Food\n", shown(list));
		assertEquals("1|Soap||s|Bath|1\n2|Chai|Black|t|Food|0\n",
				Steps.rows(main, "SELECT * FROM useupm ORDER BY _id"));
	}

	@Test
	public void doneAndAddUseOpensUseAddWithTheNewItem() {
		MainActivity main = Steps.home();
		Steps.item(main, 1, "Apple", "", "a", "A", 0);
		ItemAddActivity add = addFromHome(main);
		fill(add, "Zinc", "", "z", "Z");
		// The new item is saved first and gets id 2, and the use screen opens with it selected.
		add.btnDoneAndUseAddClick(null);
		UseAddActivity use = Steps.follow(add, UseAddActivity.class);
		ItemListItem picked = (ItemListItem) ((Spinner) use.findViewById(R.id.spnItem)).getSelectedItem();
		assertEquals(2, picked.getMid());
		assertEquals("Zinc", picked.getName1());
	}

	@Test
	public void doneAndAddUseOnAHiddenItemOnlyShowsTheNotice() {
		MainActivity main = Steps.home();
		ItemAddActivity add = addFromHome(main);
		fill(add, "Zinc", "", "z", "Z");
		((CheckBox) add.findViewById(R.id.chkHide)).setChecked(true);
		// A hidden item cannot take a use, so the button only shows the notice: no screen starts,
		// the add screen stays open and the item is not saved.
		add.btnDoneAndUseAddClick(null);
		assertEquals("A hidden item cannot get a use record.", Steps.message(Steps.dialog()));
		assertNull(shadowOf(add).getNextStartedActivity());
		assertFalse(add.isFinishing());
		assertEquals("", Steps.rows(main, "SELECT * FROM useupm"));
	}

	@Test
	public void addUseFromItemListTakesTheSelectedItem() {
		MainActivity main = Steps.home();
		ItemListActivity list = listFromHome(main);
		list.btnAddUseClick(null);
		// With no items the list blocks the jump to the use screen.
		assertEquals("There are no items. Add an item first.", Steps.message(Steps.dialog()));
		assertNull(shadowOf(list).getNextStartedActivity());
		list.btnBackClick(null);

		Steps.item(main, 1, "Soap", "", "s", "Bath", 0);
		Steps.item(main, 2, "Tea", "", "t", "Food", 0);
		list = listFromHome(main);
		// Row 1 is Tea, because Bath sorts before Food.
		shadowOf((ListView) list.findViewById(R.id.listItem)).performItemClick(1);
		list.btnAddUseClick(null);
		UseAddActivity use = Steps.follow(list, UseAddActivity.class);
		ItemListItem picked = (ItemListItem) ((Spinner) use.findViewById(R.id.spnItem)).getSelectedItem();
		assertEquals("Tea", picked.getName1());
	}
}
