/*
 * Records when an item from the useupm table is used and saves it as a row in the useupt table:
 * the item id, start, end and limit dates, and a hide flag. onCreate loads the visible items into
 * a spinner. In "Edit" mode it then fills the form from row tid; otherwise it preselects an item
 * from the intent extras and sets the start date to today. Each date button points the shared
 * field tv at its TextView before opening one DatePickerDialog, and the dialog writes into that
 * view. Saving checks each date, updates or inserts the row, returns the values to the caller, and
 * may ask (dialog 2) whether to share before finishing.
 */
package com.valnoto.android.tsukaikirinlite;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ShareCompat;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.Spinner;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class UseAddActivity extends Activity {

	private static String TAG = "UseUpDB";
	TextView tv;
	Spinner sp;
	/**
	 * Set to the last position the spinner listener reported; saving reads the spinner's own
	 * selected position instead.
	 */
	int spchk = 0;
	private ItemListItemAdapter aap;
	/**
	 * Taken from the intent in onCreate; "Edit" selects the load-and-update path, anything else
	 * the preselect-and-insert path.
	 */
	String mode = "";
	int tid = 0;									//編集モードのときのTID
	/**
	 * End date stored in the row being edited; stays "" when adding, so any end date entered then
	 * triggers the share prompt.
	 */
	String motoEdhi = "";						//一旦保存

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_use_add);
		UseUpDBHelper uudh = new UseUpDBHelper(this);			//OpenHelper
		SQLiteDatabase db = uudh.getReadableDatabase();			//データベースを開く
		ArrayList<ItemListItem> alLli = itemListMake(db);		//アイテムリストを作る
		// With no visible items, dialog 1 is shown and its OK button finishes the activity; the
		// rest of setup is skipped, so aap and sp stay unset.
		if (alLli.size() == 0) {
			showDialog(1);			//アイテムがありませんと表示してFinish
			uudh.close();
			db.close();
		} else {
			Intent intent = getIntent();
			mode = intent.getStringExtra("mode");
			tid = intent.getIntExtra("tid", 0);
			//Adapterを作成
			aap = new ItemListItemAdapter( this, alLli );
			sp = (Spinner)findViewById(R.id.spnItem);
			sp.setAdapter(aap);
			if (mode.equals("Edit")) {
				Cursor cs = null;
				try {
					cs = db.query("useupt",
						new String[] {"_id",
							"m_id", "sthi",
							"edhi", "kihi",
							"delf"}, "_id = ?",
							new String[] {String.valueOf(tid)}, null, null, null);
					int idxMD = cs.getColumnIndex("m_id");
					int idxST = cs.getColumnIndex("sthi");
					int idxED = cs.getColumnIndex("edhi");
					int idxKI = cs.getColumnIndex("kihi");
					int idxDF = cs.getColumnIndex("delf");
					cs.moveToNext();
					int m_id = cs.getInt(idxMD);
					// There is no break here, so if several items share the id the last match
					// stays selected.
					for (int i = 0; i < aap.getCount(); i++) {
						if (m_id == aap.getItem(i).getMid()) {
							sp.setSelection(i);
						}
					}
					// The end date is read before the fields are filled, so btnUseDoneClick can
					// tell a newly entered end date from one that was already saved.
					motoEdhi = cs.getString(idxED);		//終了日をシェア判断用に保存
					((TextView) findViewById(R.id.txtSthi))
							.setText(strNone(cs.getString(idxST)));
					((TextView) findViewById(R.id.txtEdhi))
							.setText(strNone(cs.getString(idxED)));
					((TextView) findViewById(R.id.txtKihi)).
							setText(strNone(cs.getString(idxKI)));
					if (cs.getInt(idxDF) == 1) {
						((CheckBox) findViewById(R.id.chkHide)).setChecked(true);
					} else {
						((CheckBox) findViewById(R.id.chkHide)).setChecked(false);
					}
				} finally {
					if (cs != null)
						cs.close();
				}
			} else {
				// A nonzero mid preselects that item. Otherwise a category other than empty or the
				// "all" label selects the first item of that category, which, given itemListMake's
				// bunrui,narabi ordering, is the one with the lowest narabi.
				int m_id = intent.getIntExtra("mid", 0);
				String strBunrui = intent.getStringExtra("bunrui");
				if (m_id != 0) {					//モノからのプラス
					for (int i = 0; i < aap.getCount(); i++) {
						if (m_id == aap.getItem(i).getMid()) {
							sp.setSelection(i);
						}
					}
				} else {
					if (strBunrui != null && !strBunrui.equals("") &&
							!strBunrui.equals(getResources().getString(R.string.all))) {
						for (int i = 0; i < aap.getCount(); i++) {
							if (strBunrui.equals(aap.getItem(i).getBunrui())) {
								sp.setSelection(i);
								break;
							}
						}
					}
				}
				// Calendar.MONTH is zero-based, hence m+1 below: month index 0 is written as "01".
				Calendar c = Calendar.getInstance();
				int y = c.get(Calendar.YEAR);
				int m = c.get(Calendar.MONTH);
				int d = c.get(Calendar.DATE);
				((TextView) findViewById(R.id.txtSthi)).setText(
						String.format("%1$04d-%2$02d-%3$02d", y, m+1, d));
			}
			// Both edit and add paths reach here, so the database opened at the top is closed on
			// every branch except the empty-list one, which closes it itself.
			db.close();
			uudh.close();
			sp.setOnItemSelectedListener(
				new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent, View view,
																int position, long id) {
						//一旦位置を保存しておく
						spchk = position;
					}
					@Override
					public void onNothingSelected(AdapterView<?> parent) { }
				});
		}
	}
	/**
	 * Turns an empty stored date into the localized "none" label for display.
	 */
	private String strNone(String s) {
		if (s.equals(""))
			return getString(R.string.none);
		else
			return s;
	}
	/**
	 * Each date text goes through t2dt, so any field text that fails yyyy-MM-dd parsing is stored
	 * as "".
	 */
	public void btnUseDoneClick(View v) {
		//保存
		ItemListItem ili = aap.getItem(sp.getSelectedItemPosition());
		int m_id = ili.getMid();
		String bunrui = ili.getBunrui();
		String sthi = t2dt(((TextView)findViewById(R.id.txtSthi)).getText().toString());
		String edhi = t2dt(((TextView)findViewById(R.id.txtEdhi)).getText().toString());
		String kihi = t2dt(((TextView)findViewById(R.id.txtKihi)).getText().toString());
		//非表示チェックの状態を取得
		int delf = 0;									//処理フラグ 0:普通 1:選択
		if (((CheckBox)findViewById(R.id.chkHide)).isChecked()) {
			delf = 1;
		}
		UseUpDBHelper uudh = new UseUpDBHelper(this);			//OpenHelper
		SQLiteDatabase db = uudh.getWritableDatabase();			//データベースを開く
		ContentValues cv = new ContentValues();					//値を作成して挿入する
		cv.put("m_id", m_id);
		cv.put("sthi", sthi);
		cv.put("edhi", edhi);
		cv.put("kihi", kihi);
		cv.put("delf", delf);
		if (mode.equals("Edit")) {					//編集は update
			db.update("useupt", cv,
					"_id = ?", new String[] { String.valueOf(tid) } );
		} else {									//追加は insert
			// New ids are the current maximum plus one, e.g. a largest _id of 41 gives 42; tid
			// then holds the new id for the result intent.
			SQLiteStatement sst = db.compileStatement("SELECT MAX (_id) FROM useupt");
			tid = (int)sst.simpleQueryForLong() + 1;	//一番大きなIDに1足して保存
			sst.close();
			cv.put("_id", tid);
			db.insert("useupt", null, cv);
		}
		db.close();
		uudh.close();
		//Finish
		Intent intent = new Intent();
		// The result is set before any dialog opens, so it is already in place whichever dialog
		// button later calls finish.
		intent.putExtra("tdelf", delf);
		intent.putExtra("edhi", edhi);
		intent.putExtra("tid", tid);
		intent.putExtra("mid", m_id);
		intent.putExtra("bunrui", bunrui);
		setResult(Activity.RESULT_OK, intent);
		// The share prompt appears only when an end date is saved and there was none before;
		// otherwise the activity closes at once.
		if (!edhi.equals("") && motoEdhi.equals("")) {	//編集で終了を入力する場合
			showDialog(2);						//シェアするかのダイアログ
		} else {
			finish();
		}
	}
	public void btnBackClick(View v) {
		this.finish();
	}
	//日付消去
	public void btnSthiEraseClick(View v) {
		((TextView)findViewById(R.id.txtSthi)).setText(R.string.none);
	}
	public void btnEdhiEraseClick(View v) {
		((TextView)findViewById(R.id.txtEdhi)).setText(R.string.none);
	}
	public void btnKihiEraseClick(View v) {
		((TextView)findViewById(R.id.txtKihi)).setText(R.string.none);
	}
	//日付選択
	public void btnSthiClick(View v) {
		// tv must be set before dpShow, because both the date listener and the cancel button write
		// into whatever view tv points at when they run.
		tv = (TextView)findViewById(R.id.txtSthi);
		dpShow();
	}
	public void btnEdhiClick(View v) {
		tv = (TextView)findViewById(R.id.txtEdhi);
		dpShow();
	}
	public void btnKihiClick(View v) {
		tv = (TextView)findViewById(R.id.txtKihi);
		dpShow();
	}
	/**
	 * Copy of the target field's text taken when the picker opens, written back if the user
	 * presses cancel.
	 */
	String motoYMD;
	DatePickerDialog.OnDateSetListener DateSetListener = 
		new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker datePicker, int year,
					int monthOfYear, int dayOfMonth) {
				// monthOfYear is zero-based like Calendar.MONTH, so one is added to match the
				// yyyy-MM-dd text used everywhere else.
				tv.setText(
					String.format("%1$04d-%2$02d-%3$02d", year, monthOfYear+1, dayOfMonth));
			}
		};
	/**
	 * Returns the text unchanged when SimpleDateFormat can parse it as yyyy-MM-dd, and "" when
	 * parsing throws.
	 */
	private String t2dt(String txt) {
		String out = "";
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		try{
			sdf.parse(txt);
			out = txt;
		}catch(Exception e){
		}
		return out;
	}
	private void dpShow() {
		DatePickerDialog dpd;
		int dpdY, dpdM, dpdD;
		// Saved before the dialog can change tv, so the cancel handler below can restore the old
		// text.
		motoYMD = tv.getText().toString();			//一旦待避
		//現在日付をセット（初期丁度のとき用）
		Calendar c;
		c = Calendar.getInstance();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		try{
			// If the field's text does not parse, c keeps the current date, so the picker opens on
			// today.
			Date dt = sdf.parse(tv.getText().toString());
			c.setTime(dt);
		}catch(Exception e){
		}
		dpdY = c.get(Calendar.YEAR);
		dpdM = c.get(Calendar.MONTH);
		dpdD = c.get(Calendar.DATE);
		//OS Versionによってスタイルを変える
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			dpd = new DatePickerDialog(this, R.style.datePickerStyle11, DateSetListener, dpdY, dpdM, dpdD);
			dpd.getDatePicker().setCalendarViewShown(false);
		} else {
			dpd = new DatePickerDialog(this, R.style.datePickerStyle10, DateSetListener, dpdY, dpdM, dpdD);
		}
		// Replaces the negative button so that cancelling both closes the dialog and puts the
		// saved text back into tv.
		dpd.setButton(DialogInterface.BUTTON_NEGATIVE,
				getResources().getString(R.string.cancel),
				new DialogInterface.OnClickListener () {
					@Override
					public void onClick( DialogInterface d, int which) {
							d.cancel();
							tv.setText(motoYMD);
					}
		});
		dpd.show();
	}

	/**
	 * Builds the spinner's list from useupm rows whose delf is 0, sorted by bunrui and then
	 * narabi; the cursor is closed in finally even when reading fails.
	 */
	private ArrayList<ItemListItem> itemListMake(SQLiteDatabase db) {
		Cursor cs = null;
		try {
			//処理フラグが０のものだけを並べて表示する
			cs = db.query("useupm",
					new String[] {"_id", "name1",
						"name2", "narabi", "bunrui"},
						"delf = ?",
							new String[] {"0"}, null, null, "bunrui,narabi");
			int idxID = cs.getColumnIndex("_id");
			int idxN1 = cs.getColumnIndex("name1");
			int idxN2 = cs.getColumnIndex("name2");
			int idxNR = cs.getColumnIndex("narabi");
			int idxBU = cs.getColumnIndex("bunrui");
			ArrayList<ItemListItem> hlli
					= new ArrayList<ItemListItem>();
			while (cs.moveToNext()) {
				int monoid = cs.getInt(idxID);
				String name1 = cs.getString(idxN1);
				String name2 = cs.getString(idxN2);
				String narabi = cs.getString(idxNR);
				String bunrui = cs.getString(idxBU);
				ItemListItem item = new ItemListItem();
				item.setName1(name1);
				item.setName2(name2);
				item.setBunrui(bunrui);
				item.setNarabi(narabi);
				item.setMid(monoid);
				hlli.add(item);
			}
			return hlli;
		} finally {
			if (cs != null)
				cs.close();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_add_use, menu);
		// Returning true makes the inflated menu visible.
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// No menu item is handled here; every selection goes to the default Activity handling.
		return super.onOptionsItemSelected(item);
	}

	/**
	 * シェアの画面を作る
	 */
	private void shareTsukaikiri() {
		String strAppname = getResources().getString(R.string.app_name);
		String strTitle = String.format(getString(R.string.shareTitle), strAppname);
		// Uses the item selected in the spinner now, which is the one just saved, since this runs
		// from dialog 2 after saving.
		ItemListItem ili = aap.getItem(sp.getSelectedItemPosition());
		String strText = "";
		String name1 = ili.getName1();
		strText += name1;
		String name2 = ili.getName2();
		// The second name is appended in parentheses only when it is not empty.
		if (!name2.equals("")) {
			strText += "(" + name2 + ")";
		}
		String sthi = t2dt(((TextView) findViewById(R.id.txtSthi)).getText().toString());
		String edhi = t2dt(((TextView) findViewById(R.id.txtEdhi)).getText().toString());
		// With a start date the message includes the day count from diffHi; an empty end date
		// there counts up to today.
		if (!sthi.equals("")) {
			int nichi = diffHi(sthi, edhi);
			strText = String.format(getString(R.string.sharewordday), strText, nichi);
		} else {
			strText = String.format(getString(R.string.shareword), strText);
		}
		strText += " " + getResources().getString(R.string.sharetag);
		ShareCompat.IntentBuilder scib = ShareCompat.IntentBuilder.from(this);
		scib.setChooserTitle(strAppname);
		scib.setSubject(strTitle);
		scib.setText(strText);
		scib.setType("text/plain");
		// Opens the system chooser with plain text, the formatted title as subject, and the app
		// name as the chooser title.
		scib.startChooser();
	}
	@Override
	protected Dialog onCreateDialog(int id) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);

		// Dialog 1 reports that there are no items and finishes on OK; dialog 2 asks whether to
		// share, and both of its buttons finish, the positive one after opening the share chooser.
		switch (id){
			case 1:
				dialog.setTitle(getResources().getString(R.string.dialogInfo))
							.setMessage(getResources().getString(R.string.dialogItemKara))
							.setPositiveButton(getResources().getString(R.string.dialogOK),
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {
											finish();
										}
									});

				break;
			case 2:
				dialog.setTitle(getResources().getString(R.string.daialogTsukaiome))
						.setMessage(getResources().getString(R.string.daialogTsukaishare))
						.setPositiveButton(getResources().getString(R.string.dialogYES),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										shareTsukaikiri();		//Shareをする
										finish();				//OKならFinish
									}
								})
						.setNegativeButton(getResources().getString(R.string.dialogNO),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										finish();
									}
								});
				break;
		}
		return dialog.create();
	}
	private int diffHi(String mae, String ato) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		Calendar cMae = Calendar.getInstance();
		Calendar cAto = Calendar.getInstance();
		try {
			Date dtMae = sdf.parse(mae);
			cMae.setTime(dtMae);
			Date dtAto = sdf.parse(ato);
			cAto.setTime(dtAto);
		}catch(Exception e){
		}
		// Whole days between the two dates. 3 days is 259200000 ms / 86400000 = 3. If either date
		// fails to parse, that calendar keeps the current time, so an empty end date counts up to
		// now. The daylight-saving offsets are added, so a 23-hour day still counts as one.
		long ldiffHi = (cAto.getTimeInMillis() + cAto.get(Calendar.DST_OFFSET)
				- cMae.getTimeInMillis() - cMae.get(Calendar.DST_OFFSET)) / (24 * 60 * 60 * 1000);
		// The division truncates toward zero, so a partial day left after the offset adjustment is
		// dropped.
		return (int) ldiffHi;
	}
}
