package com.valnoto.android.tsukaikirinlite;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** What the tests do as a user would: follow a started screen, answer dialogs, type, store rows. */
final class Steps {

	private Steps() {
	}

	static MainActivity home() {
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/** Opens the screen that {@code from} just started, with the intent it started it with. */
	static <T extends Activity> T follow(Activity from, Class<T> cls) {
		// Fails if the started screen is not cls; building with that same intent gives the new
		// screen its extras.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** Hands the result that {@code child} finished with back to {@code parent}. */
	static void giveBack(Activity parent, Activity child) {
		// The child's own starting intent tells the parent which request this result answers;
		// idling then runs any work the parent posts.
		shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(),
				shadowOf(child).getResultIntent());
		idle();
	}

	static AlertDialog dialog() {
		// Idles first so dialogs shown by queued work exist; returns null when no dialog has been
		// shown.
		idle();
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	static String message(AlertDialog d) {
		return shadowOf(d).getMessage().toString();
	}

	static void press(AlertDialog d, int which) {
		d.getButton(which).performClick();
		idle();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
		idle();
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	/** Each row of a list as the texts of the views {@code ids}, joined with "|". */
	static String shown(ListView lv, int... ids) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			View row = lv.getAdapter().getView(i, null, lv);
			for (int j = 0; j < ids.length; j++) {
				sb.append(j == 0 ? "" : "|").append(text(row, ids[j]));
			}
			sb.append('\n');
		}
		return sb.toString();
	}

	static SQLiteDatabase db(Activity a) {
		// A new helper on each call; every caller here closes the database it gets.
		return new UseUpDBHelper(a).getWritableDatabase();
	}

	static void item(Activity a, int id, String name1, String name2, String narabi, String bunrui,
			int delf) {
		ContentValues cv = new ContentValues();
		// Explicit ids let tests name rows and expect them back unchanged.
		cv.put("_id", id);
		cv.put("name1", name1);
		cv.put("name2", name2);
		cv.put("narabi", narabi);
		cv.put("bunrui", bunrui);
		cv.put("delf", delf);
		SQLiteDatabase db = db(a);
		db.insert("useupm", null, cv);
		db.close();
	}

	static void use(Activity a, int id, int mid, String sthi, String edhi, String kihi, int delf) {
		ContentValues cv = new ContentValues();
		cv.put("_id", id);
		cv.put("m_id", mid);
		cv.put("sthi", sthi);
		cv.put("edhi", edhi);
		cv.put("kihi", kihi);
		cv.put("delf", delf);
		SQLiteDatabase db = db(a);
		db.insert("useupt", null, cv);
		db.close();
	}

	/** The rows of a query, each as its columns joined with "|". */
	static String rows(Activity a, String sql) {
		SQLiteDatabase db = db(a);
		Cursor cs = db.rawQuery(sql, null);
		StringBuilder sb = new StringBuilder();
		while (cs.moveToNext()) {
			for (int i = 0; i < cs.getColumnCount(); i++) {
				// A NULL column would read as "null" here, so expected strings with empty fields
				// show stored empty text.
				sb.append(i == 0 ? "" : "|").append(cs.getString(i));
			}
			sb.append("\n");
		}
		cs.close();
		db.close();
		return sb.toString();
	}

	/** A date {@code days} from today as yyyy-MM-dd. */
	static String day(int days) {
		java.util.Calendar c = java.util.Calendar.getInstance();
		c.add(java.util.Calendar.DATE, days);
		// Calendar months count from 0, hence +1: January gives "01".
		return String.format("%1$04d-%2$02d-%3$02d", c.get(java.util.Calendar.YEAR),
				c.get(java.util.Calendar.MONTH) + 1, c.get(java.util.Calendar.DATE));
	}
}
