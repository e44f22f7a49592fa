/*
 * Drives the data import and export screen, opened from the home menu, against rows seeded through
 * Steps. Export writes items and uses as plain text with one value per line: a version line, then
 * six lines a record. Item fields run _id, name1, narabi, name2, bunrui, delf, and use fields run
 * _id, m_id, sthi, kihi, edhi, delf. Import reads the same text back from the two text boxes or
 * from item.txt and use.txt, and the final message reports the outcome of each box on its own.
 * Actions that change data ask first, and confirm() answers that dialog with OK.
 */
package com.valnoto.android.tsukaikirinlite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.widget.EditText;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DataIOTest {

	/**
	 * Ordered by _id so a dump taken before and after a round trip compares equal as text.
	 */
	private static final String ITEMS = "SELECT * FROM useupm ORDER BY _id";
	private static final String USES = "SELECT * FROM useupt ORDER BY _id";
	/**
	 * Version 1, then Soap (reading s, second name Lemon, Bath, shown) and Old (reading o, Attic,
	 * hidden); the empty line is Old's empty name2.
	 */
	private static final String ITEM_TEXT = "1\n1\nSoap\ns\nLemon\nBath\n0\n2\nOld\no\n\nAttic\n1\n";
	/**
	 * Version 1, then use 1 with its target 2026-01-20 written before its end 2026-01-11, and uses
	 * 2 and 3 whose empty end and target dates become empty lines; use 3 is hidden.
	 */
	private static final String USE_TEXT = "1\n1\n1\n2026-01-01\n2026-01-20\n2026-01-11\n0\n"
			+ "2\n2\n2026-02-01\n\n\n0\n3\n1\n2026-03-01\n\n\n1\n";

	/**
	 * Opens the data screen through the home options menu and builds it with the intent the menu
	 * started.
	 */
	private static DataIOActivity fromMenu(MainActivity main) {
		shadowOf(main).clickMenuItem(R.id.menu_dataIO);
		return Steps.follow(main, DataIOActivity.class);
	}

	/**
	 * Two items and three uses, with a hidden item and a hidden use, so an export has to carry
	 * delf values and empty fields.
	 */
	private static MainActivity stored() {
		MainActivity main = Steps.home();
		Steps.item(main, 1, "Soap", "Lemon", "s", "Bath", 0);
		Steps.item(main, 2, "Old", "", "o", "Attic", 1);
		Steps.use(main, 1, 1, "2026-01-01", "2026-01-11", "2026-01-20", 0);
		Steps.use(main, 2, 2, "2026-02-01", "", "", 0);
		Steps.use(main, 3, 1, "2026-03-01", "", "", 1);
		return main;
	}

	private static String box(DataIOActivity io, int id) {
		return ((EditText) io.findViewById(id)).getText().toString();
	}

	/** Answers a confirm dialog with OK and returns the message shown after it. */
	private static String confirm() {
		Steps.press(Steps.dialog(), DialogInterface.BUTTON_POSITIVE);
		return Steps.message(Steps.dialog());
	}

	/**
	 * The app folder on external storage that the storage export writes item.txt and use.txt into.
	 */
	private static File dir(DataIOActivity io) {
		return new File(Environment.getExternalStorageDirectory(),
				"Android/data/" + io.getPackageName());
	}

	@Test
	public void exportToTextWritesSixLinesARecord() {
		DataIOActivity io = fromMenu(stored());
		io.btnExportTEClick(null);
		assertEquals(ITEM_TEXT, box(io, R.id.txtItem));
		assertEquals(USE_TEXT, box(io, R.id.txtUse));
	}

	@Test
	public void importFromTextRoundTripsIntoAnEmptiedDatabase() {
		MainActivity main = stored();
		String items = Steps.rows(main, ITEMS);
		String uses = Steps.rows(main, USES);
		DataIOActivity io = fromMenu(main);
		io.btnExportTEClick(null);
		// alldel shows its Done notice without asking first and leaves both tables empty.
		io.alldel(null);
		assertEquals("Done.", Steps.message(Steps.dialog()));
		// Joining both dumps checks both tables in one assertion.
		assertEquals("", Steps.rows(main, ITEMS) + Steps.rows(main, USES));

		io.btnImportClick(null);
		assertEquals("Add the data to the database. Is that OK?", Steps.message(Steps.dialog()));
		assertEquals("Items imported. Uses imported.", confirm());
		// Import keeps the exported _id values, so the restored tables match the saved dumps row
		// for row.
		assertEquals(items, Steps.rows(main, ITEMS));
		assertEquals(uses, Steps.rows(main, USES));
	}

	@Test
	public void importResultsNameEachBoxsOutcome() {
		MainActivity main = Steps.home();
		Steps.item(main, 2, "Old", "", "o", "Attic", 0);
		Steps.use(main, 3, 2, "2026-03-01", "", "", 0);
		DataIOActivity io = fromMenu(main);

		io.btnImportClick(null);
		// With both boxes empty the notice comes instead of the confirm dialog, so confirm() is
		// not used here.
		assertEquals("both empty: no confirm", "There is no data.", Steps.message(Steps.dialog()));

		// Item 2 and use 3 already exist, so each box hits a duplicate id partway through.
		Steps.type(io, R.id.txtItem, ITEM_TEXT);
		Steps.type(io, R.id.txtUse, USE_TEXT);
		io.btnImportClick(null);
		assertEquals("an existing id fails the box", "Items failed. Uses failed.", confirm());
		// Item 1 was read before the clash on item 2 and is gone again, so each box imports as a
		// single unit.
		assertEquals("its earlier rows roll back", "2|Old||o|Attic|0\n", Steps.rows(main, ITEMS));
		assertEquals("3|2|2026-03-01|||0\n", Steps.rows(main, USES));

		Steps.type(io, R.id.txtItem, "1\n7\nTea\nt\n\nFood\n0\n");
		Steps.type(io, R.id.txtUse, "");
		io.btnImportClick(null);
		// An empty box is reported as empty, not failed, and does not stop the other box.
		assertEquals("Items imported. Uses empty.", confirm());
		Steps.type(io, R.id.txtItem, "");
		// Use 9 points at item 7, imported by the previous step.
		Steps.type(io, R.id.txtUse, "1\n9\n7\n2026-04-01\n\n\n0\n");
		io.btnImportClick(null);
		assertEquals("Items empty. Uses imported.", confirm());
		// The use box still holds use 9, which now exists, so both boxes fail; item 8 under
		// version 2 is not stored.
		Steps.type(io, R.id.txtItem, "2\n8\nRice\nr\n\nFood\n0\n");
		io.btnImportClick(null);
		assertEquals("an unknown version fails", "Items failed. Uses failed.", confirm());
		assertEquals("2\n7\n", Steps.rows(main, "SELECT _id FROM useupm ORDER BY _id"));
	}

	@Test
	public void importStopsAtTheItemCap() {
		MainActivity main = Steps.home();
		for (int i = 1; i <= 28; i++) {
			Steps.item(main, i, "n" + i, "", "n", "c", i % 2);
		}
		DataIOActivity io = fromMenu(main);
		// 28 stored items plus three more would make 31; the whole box rolls back, so neither 29
		// nor 30 stays.
		Steps.type(io, R.id.txtItem, "1\n29\nA\na\n\nc\n0\n30\nB\nb\n\nc\n0\n31\nC\nc\n\nc\n0\n");
		io.btnImportClick(null);
		assertEquals("Items failed. Uses empty.", confirm());
		// The cap notice is followed by the result dialog, so every shown dialog is searched
		// rather than only the latest one.
		boolean capShown = false;
		for (android.app.Dialog d : ShadowDialog.getShownDialogs()) {
			capShown |= d instanceof AlertDialog
					&& "This version holds at most 30 items.".equals(Steps.message((AlertDialog) d));
		}
		assertTrue(capShown);
		assertEquals("28\n", Steps.rows(main, "SELECT COUNT(*) FROM useupm"));

		// Two items bring the total to exactly 30, which is still allowed.
		Steps.type(io, R.id.txtItem, "1\n29\nA\na\n\nc\n0\n30\nB\nb\n\nc\n0\n");
		io.btnImportClick(null);
		assertEquals("up to the cap", "Items imported. Uses empty.", confirm());
	}

	@Test
	public void storageExportAndImportRoundTrip() throws Exception {
		// Robolectric reports external storage as mounted only from this call on.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		MainActivity main = stored();
		String items = Steps.rows(main, ITEMS);
		String uses = Steps.rows(main, USES);
		DataIOActivity io = fromMenu(main);

		io.btnExportSDClick(null);
		assertEquals("Write the data to external storage. Is that OK?",
				Steps.message(Steps.dialog()));
		assertEquals("Done.", confirm());
		// The files hold exactly the text the text-box export produced, read back as UTF-8.
		assertEquals(ITEM_TEXT, new String(Files.readAllBytes(new File(dir(io), "item.txt").toPath()),
				StandardCharsets.UTF_8));
		assertEquals(USE_TEXT, new String(Files.readAllBytes(new File(dir(io), "use.txt").toPath()),
				StandardCharsets.UTF_8));

		io.alldel(null);
		io.btnImportSDClick(null);
		assertEquals("Items imported. Uses imported.", confirm());
		assertEquals(items, Steps.rows(main, ITEMS));
		assertEquals(uses, Steps.rows(main, USES));

		io.alldel(null);
		// With use.txt removed only the use side fails, and items still import.
		assertTrue(new File(dir(io), "use.txt").delete());
		io.btnImportSDClick(null);
		assertEquals("a missing file fails", "Items imported. Uses failed.", confirm());
	}

	@Test
	public void storageExportNeedsMountedStorage() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		DataIOActivity io = fromMenu(stored());
		io.btnExportSDClick(null);
		// Storage is checked only after the confirm is answered, so OK leads to the unavailable
		// notice.
		assertEquals("External storage is not available.", confirm());
		// Nothing is created under the storage root when storage is missing.
		assertFalse(new File(Environment.getExternalStorageDirectory(), "Android").exists());
	}

	@Test
	public void deleteHiddenDataKeepsVisibleRows() {
		MainActivity main = stored();
		// Use 4 belongs to visible item 1 and is itself visible.
		Steps.use(main, 4, 1, "2026-04-01", "", "", 0);
		DataIOActivity io = fromMenu(main);
		io.btnDeleteClick(null);
		assertEquals("Delete hidden items and records. Is that OK?", Steps.message(Steps.dialog()));
		assertEquals("Done.", confirm());
		// Hidden item 2 goes, together with visible use 2 that points at it and hidden use 3; uses
		// 1 and 4 stay.
		assertEquals("1|Soap|Lemon|s|Bath|0\n", Steps.rows(main, ITEMS));
		assertEquals("1\n4\n", Steps.rows(main, "SELECT _id FROM useupt ORDER BY _id"));
	}
}
