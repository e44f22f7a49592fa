/*
 * Serves as the home screen. Four button handlers and one menu entry open UseListActivity,
 * ItemListActivity, UseAddActivity, ItemAddActivity and DataIOActivity with request codes 12 to
 * 16, passing "mode" = "Add" to the two add screens. Whenever window focus changes, such as on
 * coming back from one of those screens, it opens the database through UseUpDBHelper, builds a
 * text summary with makeSummary and shows it in the label view. makeSummary runs nine COUNT
 * queries over the useupt and useupm tables, split on delf and on whether edhi and kihi are empty,
 * and derives three truncated integer percentages from them.
 */
package com.valnoto.android.tsukaikirinlite;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

public class MainActivity extends Activity {

	private static String TAG = "UseUpDB Main:";

	public void btnUseListClick(View v) {
		int reqCode = 15;
		Intent intent = new Intent(this, UseListActivity.class);

		startActivityForResult(intent, reqCode);
	}

	public void btnItemListClick(View v) {
		int reqCode = 14;
		Intent intent = new Intent(this, ItemListActivity.class);

		startActivityForResult(intent, reqCode);
	}

	public void btnAddUseClick(View v) {
		int reqCode = 13;
		Intent intent = new Intent(this, UseAddActivity.class);
		intent.putExtra("mode", "Add");

		startActivityForResult(intent, reqCode);
	}

	public void btnAddItemClick(View v) {
		int reqCode = 12;
		Intent intent = new Intent(this, ItemAddActivity.class);
		intent.putExtra("mode", "Add");

		startActivityForResult(intent, reqCode);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// onWindowFocusChanged fires both on gaining and on losing focus, so the summary is
		// requeried each time, including when this screen loses focus to another.
		super.onWindowFocusChanged(hasFocus);
		String strOut = "";

		// A new helper and database handle are opened on each focus change and closed at the end
		// of this method.
		UseUpDBHelper uudh = new UseUpDBHelper(this);

		SQLiteDatabase db = uudh.getReadableDatabase();

		strOut = makeSummary(db);

		TextView tv = (TextView) findViewById(R.id.label);
		tv.setText(strOut);

		uudh.close();
		db.close();

	}

	// ホーム画面のラベル
	private String makeSummary(SQLiteDatabase db) {
		String strSummary = "";

		int intMMieken = 0;
		int intTMieken = 0;
		int intTActken = 0;
		int intTKigenGireken = 0;
		int intTKigenGireper_c = 0;
		int intTEndken = 0;
		int intTEndper_c = 0;
		int intTKigenSetteiken = 0;
		int intTKigenTasseiken = 0;
		int intTKigenTasseiper_c = 0;
		int intMKakuken = 0;
		int intTKakuken = 0;
		Cursor cs = null;

		// Each query returns a single COUNT row, so moveToNext lands on it. Each cursor is closed
		// before cs is reassigned, and the finally block closes whatever cursor cs last held if a
		// step throws.
		try {

			cs = db.query("useupt", new String[] { "COUNT(_id) AS C" },
							"delf = 0 AND edhi <> ''", null, null, null, null);
			cs.moveToNext();
			intTEndken = cs.getInt(0);
			cs.close();

			cs = db.query("useupt", new String[] { "COUNT(_id) AS C" },
					"delf = 0 AND edhi <> '' AND kihi <> ''", null, null,
					null, null);
			cs.moveToNext();
			intTKigenSetteiken = cs.getInt(0);
			cs.close();

			// julianday(kihi) - julianday(edhi) >= 0 counts ended rows whose edhi falls on or
			// before kihi; rows with an empty kihi are already excluded by the preceding
			// condition.
			cs = db.query("useupt", new String[] { "COUNT(_id) AS C" },
							"delf = 0 AND edhi <> '' AND kihi <> '' AND (julianday(kihi) - julianday(edhi)) >= 0",
							null, null, null, null);
			cs.moveToNext();
			intTKigenTasseiken = cs.getInt(0);
			cs.close();

			// julianday('') yields NULL in SQLite, so rows with an empty kihi drop out.
			// julianday('now') includes the current time of day, so a plain-date kihi counts only
			// once at least a full day has passed since its midnight.
			cs = db.query("useupt", new String[] { "COUNT(_id) AS C" },
						"delf = 0  AND edhi = '' AND (julianday(kihi) - julianday('now')) <= -1",
						 null, null, null, null);
			cs.moveToNext();
			intTKigenGireken = cs.getInt(0);
			cs.close();

			// delf splits both tables into 0 and 1 counts; the delf = 1 counts are reported on
			// their own lines and enter no percentage.
			cs = db.query("useupm", new String[] { "COUNT(_id) AS C" },
					"delf = 0", null, null, null, null);
			cs.moveToNext();
			intMMieken = cs.getInt(0);
			cs.close();

			cs = db.query("useupm", new String[] { "COUNT(_id) AS C" },
					"delf = 1", null, null, null, null);
			cs.moveToNext();
			intMKakuken = cs.getInt(0);
			cs.close();

			cs = db.query("useupt",
					new String[] { "COUNT(_id) AS C" }, "delf = 0", null, null,
					null, null);
			cs.moveToNext();
			intTMieken = cs.getInt(0);
			cs.close();

			cs = db.query("useupt",
					new String[] { "COUNT(_id) AS C" }, "delf = 1", null, null,
					null, null);
			cs.moveToNext();
			intTKakuken = cs.getInt(0);
			cs.close();

			cs = db.query("useupt",
					new String[] { "COUNT(_id) AS C" },
					"delf = 0 AND edhi = ''", null, null, null, null);
			cs.moveToNext();
			intTActken = cs.getInt(0);
			cs.close();

			// All three percentages stay 0 when useupt has no delf = 0 rows. Integer division
			// truncates: 7 ended rows out of 9 gives 700 / 9 = 77.
			if (intTMieken != 0) {

				intTEndper_c = intTEndken * 100 / intTMieken;

				if (intTEndken != 0) {
					if (intTKigenSetteiken != 0) {
						// The rows counted in intTKigenTasseiken meet every condition of
						// intTKigenSetteiken's query plus one more, so this percentage lies
						// between 0 and 100.
						intTKigenTasseiper_c = intTKigenTasseiken * 100
								/ intTKigenSetteiken;
					}
				}

				if (intTKigenGireken != 0) {
					// The expired query's condition (delf = 0 AND edhi = '' plus a kihi test)
					// narrows the active query's condition. So a nonzero expired count implies a
					// nonzero intTActken divisor within one call.
					intTKigenGireper_c = intTKigenGireken * 100 / intTActken;
				}

			}
		} finally {
			if (cs != null) {
				cs.close();
			}
		}

		// Each string-resource label is followed by a space and its number. Blank lines separate
		// the useupm and useupt totals, the active and expiry counts, the ending counts, the
		// kihi-based counts, and the delf = 1 counts.
		strSummary = strSummary
				+ getResources().getString(R.string.mainSummaryTitle)
				+ "\n\n"
				+ getResources().getString(R.string.mainSummaryMMieken) + " "
				+ String.valueOf(intMMieken) + "\n"
				+ getResources().getString(R.string.mainSummaryTMieken) + " "
				+ String.valueOf(intTMieken) + "\n\n"
				+ getResources().getString(R.string.mainSummaryTActken) + " "
				+ String.valueOf(intTActken) + "\n"
				+ getResources().getString(R.string.mainSummaryTKigenGireken)
				+ " " + String.valueOf(intTKigenGireken) + "\n"
				+ getResources().getString(R.string.mainSummaryTKigenGireper_c)
				+ " " + String.valueOf(intTKigenGireper_c) + "\n\n"
				+ getResources().getString(R.string.mainSummaryTEndken) + " "
				+ String.valueOf(intTEndken) + "\n"
				+ getResources().getString(R.string.mainSummaryTEndper_c) + " "
				+ String.valueOf(intTEndper_c) + "\n\n"
				+ getResources().getString(R.string.mainSummaryTKigenSetteiken)
				+ " " + String.valueOf(intTKigenSetteiken) + "\n"
				+ getResources()
						.getString(R.string.mainSummaryTKigenTasseiken) + " "
				+ String.valueOf(intTKigenTasseiken) + "\n"
				+ getResources().getString(
								R.string.mainSummaryTKigenTasseiper_c) + " "
				+ String.valueOf(intTKigenTasseiper_c) + "\n\n"
				+ getResources().getString(R.string.mainSummaryMKakuken) + " "
				+ String.valueOf(intMKakuken) + "\n"
				+ getResources().getString(R.string.mainSummaryTKakuken) + " "
				+ String.valueOf(intTKakuken) + "\n";

		return strSummary;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here. The action bar will
		// automatically handle clicks on the Home/Up button, so long
		// as you specify a parent activity in AndroidManifest.xml.

		switch (item.getItemId()) {
		case R.id.menu_dataIO:
			// Request code 16 follows the button codes 12 to 15, so each launch from this screen
			// carries a distinct code.
			int reqCode = 16;
			Intent intent = new Intent(this, DataIOActivity.class);
			startActivityForResult(intent, reqCode);
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

}
