/*
 * Moves the two tables useupm and useupt between the SQLite database opened by UseUpDBHelper and a
 * plain-text format, either through the two EditText boxes txtItem and txtUse or through item.txt
 * and use.txt under Android/data/<package name> on external storage. Each export string is a
 * version line "1" followed by six lines per row in _id order, and the import methods read that
 * same layout back, inserting rows with their exported _id inside one transaction per table.
 * Button handlers mostly just open a confirmation dialog, and that dialog's OK listener runs the
 * work. Each operation then reports its outcome by dialog id; for imports that id is a sum of
 * result bits, one set per table.
 */
package com.valnoto.android.tsukaikirinlite;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Environment;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class DataIOActivity extends Activity {

	//ライト版で登録できるマスタ最大数
	int intLiteItemMax = 30;

	//起動するprojectに応じて
	//ライトのパッケージ名を設定する
	String strLitePackageName = "com.valnoto.android.tsukaikirinlite";

	//マスタテキストtxtにある
	//１レコード中の改行文字を、指定項目数と改行文字で判断する
	int intItemData1kenGyou = 6;

	/**
	 * Background layout; onTouchEvent gives it focus so the text boxes lose theirs. Set in
	 * onCreate.
	 */
	RelativeLayout haikei;
	/**
	 * Input method service fetched in onCreate and used by onTouchEvent to hide the soft keyboard.
	 */
	InputMethodManager imm;

	/**
	 * Removes every row from both tables and then vacuums; an exception is only logged, and dialog
	 * 3 appears whether or not the deletes succeeded.
	 */
	public void alldel(View view) {
		UseUpDBHelper uudh = new UseUpDBHelper(DataIOActivity.this);
		SQLiteDatabase db = uudh.getWritableDatabase();

		try {
			db.delete("useupt", null, null);
			db.delete("useupm", null, null);
			// VACUUM rebuilds the database file so the space freed by the deletes is released.
			db.execSQL("vacuum");

		}catch (Exception e) {
			e.printStackTrace() ;

		}

		uudh.close();
		db.close();
		showDialog(3);
	}

	public void btnBackClick(View view) {
		finish();
	}

	/**
	 * Builds the use export: "1", then six lines per useupt row in _id order: _id, m_id, sthi,
	 * kihi, edhi, delf. A NULL column comes out as the text null, because getString returns null
	 * for it and StringBuffer appends a null String that way. No field may contain a line break,
	 * since the import finds record boundaries only by counting lines.
	 */
	private String makeExportUse() {

		UseUpDBHelper uudh = new UseUpDBHelper(DataIOActivity.this);
		SQLiteDatabase db = uudh.getReadableDatabase();
		Cursor cs = null;
		StringBuffer sb = new StringBuffer();

		//テキスト式の設定はバージョンで
		sb.append("1");
		sb.append("\n");

		try {
			cs = db.query(
					"useupt",
					new String[] { "_id",
							"m_id",
							"sthi",
							"edhi",
							"kihi",
							"delf" },
					null,
					null,
					null,
					null,
					"_id");

			// Indexes follow the projection, not the output order, so each append below picks its
			// column by index.
			int idxID = cs.getColumnIndex("_id");
			int idxMD = cs.getColumnIndex("m_id");
			int idxST = cs.getColumnIndex("sthi");
			int idxED = cs.getColumnIndex("edhi");
			int idxKI = cs.getColumnIndex("kihi");
			int idxDF = cs.getColumnIndex("delf");

			while (cs.moveToNext()) {
				sb.append(cs.getString(idxID));
				sb.append("\n");
				sb.append(cs.getString(idxMD));
				sb.append("\n");
				sb.append(cs.getString(idxST));
				sb.append("\n");
				// kihi is written before edhi, the reverse of the projection; useImport reads them
				// in this written order, so both must change together.
				sb.append(cs.getString(idxKI));
				sb.append("\n");
				sb.append(cs.getString(idxED));
				sb.append("\n");
				sb.append(cs.getString(idxDF));
				sb.append("\n");
			}
		} finally {
			if (cs != null) {
				cs.close();
			}
		}

		uudh.close();
		db.close();
		return sb.toString();
	}

	/**
	 * Builds the item export the same way from useupm: "1", then _id, name1, narabi, name2,
	 * bunrui, delf per row, which is the order itemImport reads. Example: two rows give 1 + 2 × 6
	 * = 13 lines.
	 */
	private String makeExportItem() {
		UseUpDBHelper uudh = new UseUpDBHelper(DataIOActivity.this);
		SQLiteDatabase db = uudh.getReadableDatabase();
		Cursor cs = null;
		StringBuffer sb = new StringBuffer();

		//テキスト式の設定はバージョンで
		sb.append("1");
		sb.append("\n");

		try {
			cs = db.query(
					"useupm",
					new String[] { "_id",
							"name1",
							"narabi",
							"name2",
							"bunrui",
							"delf"
							},
					null,
					null,
					null,
					null,
					"_id");

			int idxID = cs.getColumnIndex("_id");
			int idxN1 = cs.getColumnIndex("name1");
			int idxNR = cs.getColumnIndex("narabi");
			int idxN2 = cs.getColumnIndex("name2");
			int idxBU = cs.getColumnIndex("bunrui");
			int idxDF = cs.getColumnIndex("delf");

			while (cs.moveToNext()) {
				sb.append(cs.getString(idxID));
				sb.append("\n");
				sb.append(cs.getString(idxN1));
				sb.append("\n");
				sb.append(cs.getString(idxNR));
				sb.append("\n");
				sb.append(cs.getString(idxN2));
				sb.append("\n");
				sb.append(cs.getString(idxBU));
				sb.append("\n");
				sb.append(cs.getString(idxDF));
				sb.append("\n");
			}
		} finally {
			if (cs != null) {
				cs.close();
			}
		}

		uudh.close();
		db.close();
		return sb.toString();
	}

	/**
	 * Replaces whatever is in both text boxes with fresh exports from the database; no dialog is
	 * shown.
	 */
	public void btnExportTEClick(View view) {

		EditText txtItem = (EditText) findViewById(R.id.txtItem);
		txtItem.setText(makeExportItem());
		EditText txtUse = (EditText) findViewById(R.id.txtUse);
		txtUse.setText(makeExportUse());
	}

	/**
	 * Builds the target directory one level at a time (Android, data, package name) and stops at
	 * the first makeDir that returns false, which has already shown its own dialog. item.txt is
	 * written before use.txt; a failed item write shows dialog 6 and leaves use.txt untouched, and
	 * dialog 3 appears only after both writes succeed.
	 */
	private void dataSDExport() {
		String fileDir = Environment.getExternalStorageDirectory().toString()	+ "/Android";
		if(makeDir(fileDir)) {

			fileDir = fileDir + "/data";
			if(makeDir(fileDir)) {
				fileDir = fileDir + "/" + getApplicationContext().getPackageName();
				if(makeDir(fileDir)) {
					// FileWriter truncates an existing file, so a previous export here is
					// overwritten.
					String filePath = fileDir + "/item.txt";
					try {
						saveText(filePath, makeExportItem());
					} catch (IOException e) {
						e.printStackTrace();
						showDialog(6);
						//エラー終了
						return;
					}

					filePath = fileDir + "/use.txt";
					try {
						saveText(filePath, makeExportUse());
					} catch (IOException e) {
						e.printStackTrace();
						showDialog(6);
						//エラー終了
						return;
					}
					showDialog(3);
				}
			}

		}
	}

	/**
	 * Only asks for confirmation; the OK button of dialog 37 calls dataSDExport.
	 */
	public void btnExportSDClick(View view) {
		showDialog(37);
	}

	/**
	 * Returns true when external storage is mounted and no exception is thrown, whether the
	 * directory already existed or mkdir was just called; the boolean result of mkdir is not
	 * examined, so a directory that was not made shows up later as an IOException in saveText and
	 * dialog 6. Unmounted storage shows dialog 7 and returns false.
	 */
	private boolean makeDir(String path) {
		boolean bolKekka = false;
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			File makeDir = new File(path);
			if (!makeDir.exists()) {
				try {
					makeDir.mkdir();
				} catch (Exception e) {
					showDialog(6);
					e.printStackTrace();
					return bolKekka;
				}
			}
			bolKekka = true;
		} else {
			showDialog(7);
		}

		return bolKekka;
	}

	/**
	 * Writes the whole string at once; FileWriter uses the platform default charset, UTF-8 on
	 * Android, which matches the UTF-8 reader in dataSDImport.
	 */
	private void saveText(String path, String strOut) throws IOException {
		FileWriter w = new FileWriter(path);
		w.write(strOut);
		w.close();
	}

	/**
	 * Only asks for confirmation; the OK button of dialog 8 calls dataSDImport, which finds out
	 * then whether the files exist.
	 */
	public void btnImportSDClick(View view) {
		showDialog(8);
	}

	/**
	 * When both boxes are empty only dialog 1 appears; otherwise dialog 2 asks, and its OK runs
	 * dataTEImport, which reads the boxes again at that moment. With one box empty, that table
	 * adds 4 or 32 to the result id.
	 */
	public void btnImportClick(View view) {

		EditText tekisutoedit;

		tekisutoedit = (EditText) findViewById(R.id.txtItem);
		String strItem  = tekisutoedit.getText().toString();
		tekisutoedit = (EditText) findViewById(R.id.txtUse);
		String strUse = tekisutoedit.getText().toString();

		if(strItem.equals("") && strUse.equals("")) {
			showDialog(1);
		} else {

			showDialog(2);
		}
	}

	/**
	 * Only asks for confirmation; the OK button of dialog 5 calls dataDelete.
	 */
	public void btnDeleteClick(View view) {
		showDialog(5);
	}

	/**
	 * Purges rows flagged delf = 1 plus every use of a flagged item, then vacuums; errors are only
	 * logged and dialog 3 shows regardless.
	 */
	private void dataDelete() {

		UseUpDBHelper uudh = new UseUpDBHelper(DataIOActivity.this);
		SQLiteDatabase db = uudh.getWritableDatabase();

		try {
			//削除コード
			String strSQL = " DELETE FROM useupt WHERE m_id IN "
							+ " (  SELECT _id FROM useupm WHERE delf = 1 )";

			// Must run before the useupm delete below, because the subquery finds flagged items
			// only while they still exist; reversed, the uses of those items would remain.
			db.execSQL(strSQL);

			// Then removes uses that are flagged themselves, whatever the state of their item.
			db.delete("useupt",
					"delf = 1",
					null);
			db.delete("useupm",
					"delf = 1",
					null);

			db.execSQL("vacuum");
		}catch (Exception e) {
			e.printStackTrace() ;
		}

		uudh.close();
		db.close();
		showDialog(3);
	}

	/**
	 * Returns true only when every record was inserted; any early return or exception leaves the
	 * transaction unmarked, so the finally block rolls back and useupm is left as it was.
	 */
	private boolean itemImport(String strItem) {
		boolean bolKekka = true;
		boolean bolError = false;
		UseUpDBHelper uudh = new UseUpDBHelper(DataIOActivity.this);
		SQLiteDatabase db = uudh.getWritableDatabase();

		Cursor cs = null;

		int intItemken;
		try {

			// A COUNT without GROUP BY yields exactly one row, so moveToNext lands on it and
			// column 0 holds the current row count, flagged rows included.
			cs = db.query("useupm",
					new String[] { "COUNT(_id) AS C" },
					null,
					null,
					null,
					null,
					null);

			cs.moveToNext();

			intItemken = cs.getInt(0);

		} finally {
			if (cs != null) {
				cs.close();
			}
		}

		// Estimates incoming records from the line count minus the version line. Example: "1" plus
		// two records is 13 lines, (13 − 1) / 6 = 2; with 29 rows stored, 29 + 2 = 31 > 30
		// rejects. split drops trailing empty strings, so a final newline does not change the
		// count. On rejection the caller still adds failure bit 1, so a result dialog follows
		// dialog 38.
		int intAddKen = (strItem.split("\n").length -1) / intItemData1kenGyou;
		if((intItemken + intAddKen) > intLiteItemMax) {
			db.close();
			uudh.close();
			showDialog(38);
			return false;
		}

		try {
			ContentValues cv;
			InputStream in = new ByteArrayInputStream(strItem.getBytes("UTF-8"));

			BufferedReader br = new BufferedReader(new InputStreamReader(in, "UTF-8"));
			String strInputVer = br.readLine();
			db.beginTransaction();
			// Only version "1" is understood; any other first line returns false, and the finally
			// block ends the transaction without committing.
			if(strInputVer.equals("1")) {
				while(true) {
					String strLine = br.readLine();
					if(strLine == null) {
						break;
					} else {

						cv = new ContentValues();
						// The exported _id is kept, so importing a row whose _id already exists
						// makes insert return -1 rather than throw, and the whole text is rolled
						// back. A missing or non-numeric _id or delf line makes Integer.valueOf
						// throw, which the catch turns into a false result.
						cv.put("_id", Integer.valueOf(strLine));
						cv.put("name1", br.readLine());
						cv.put("narabi", br.readLine());
						cv.put("name2", br.readLine());
						cv.put("bunrui", br.readLine());
						cv.put("delf", Integer.valueOf(br.readLine()));

						// The finally block still runs after this return; setTransactionSuccessful
						// was never reached, so earlier inserts from this text are rolled back.
						if(db.insert("useupm", null, cv) == -1) {
							return false;
						}
					}
				}
			} else {
					br.close();
					in.close();
					return false;
			}
			if(!bolError) {
				db.setTransactionSuccessful();
			}
			br.close();
			in.close();
		}catch (Exception e) {
			bolKekka = false;
			bolError = true;
			e.printStackTrace() ;
		} finally {
			// endTransaction commits only if setTransactionSuccessful ran; the database and helper
			// are closed on every path.
			db.endTransaction();
			db.close();
			uudh.close();
		}
		return bolKekka;
	}

	/**
	 * Same layout, version check and single transaction as itemImport, applied to useupt without
	 * the row limit; records are read as _id, m_id, sthi, kihi, edhi, delf, the order
	 * makeExportUse writes.
	 */
	private boolean useImport(String strUse) {
		boolean bolKekka = true;
		boolean bolError = false;
		UseUpDBHelper uudh = new UseUpDBHelper(DataIOActivity.this);
		SQLiteDatabase db = uudh.getWritableDatabase();

		try {
			ContentValues cv;
			InputStream in = new ByteArrayInputStream(strUse.getBytes("UTF-8"));
			BufferedReader br = new BufferedReader(new InputStreamReader(in, "UTF-8"));

			String strInputVer = br.readLine();
			db.beginTransaction();

			if(strInputVer.equals("1")) {

				while(true) {
					String strLine = br.readLine();
					if(strLine == null) {
						break;
					} else {
						cv = new ContentValues();
						//取り込んだ_idをそのまま設定する
						cv.put("_id", Integer.valueOf(strLine));

						//m_idはリストに存在しなくてもデータとしては成立する
						cv.put("m_id", Integer.valueOf(br.readLine()));

						cv.put("sthi", br.readLine());
						cv.put("kihi", br.readLine());
						cv.put("edhi", br.readLine());
						cv.put("delf", Integer.valueOf(br.readLine()));

						// Instead of returning, a failed insert breaks out with bolError set,
						// which skips setTransactionSuccessful so the finally block rolls back
						// every row from this text.
						if(db.insert("useupt", null, cv) == -1) {
							bolKekka = false;
							bolError = true;
							break;
						}
					}
				}

			} else {
				br.close();
				in.close();
				return false;
			}

			if(!bolError) {
				db.setTransactionSuccessful();
			}

			br.close();
			in.close();
		}catch (Exception e) {
			bolKekka = false;
			e.printStackTrace() ;
		} finally {
			db.endTransaction();
			db.close();
			uudh.close();
		}
		return bolKekka;
	}

	/**
	 * Reads item.txt and then use.txt from the directory dataSDExport writes to, and imports each
	 * on its own, so items can commit while uses fail. Result bits: items add 1 for failure or a
	 * missing file, 2 for success, 4 for an empty file; uses add 8, 16 or 32 the same way.
	 * Example: item.txt imported and use.txt missing gives 2 + 8 = 10.
	 */
	private void dataSDImport() {
		int intKekka = 0;
		boolean bolFileInp = false;

		//item取込
		String fileDir = Environment.getExternalStorageDirectory() + "/Android";
		fileDir = fileDir + "/data";
		fileDir = fileDir + "/" + getApplicationContext().getPackageName();
		String filePath = fileDir + "/item.txt";
		StringBuilder sbItem = new StringBuilder();

		try {
			FileInputStream in = new FileInputStream(new File(filePath));
			BufferedReader br = new BufferedReader(new InputStreamReader(in, "UTF-8"));
            String strTemp;
            // A "\n" is appended after every line, so a file without a final newline parses the
            // same, and a zero-length file leaves the builder empty, which selects the empty bit.
            while ((strTemp = br.readLine()) != null) {
                sbItem.append(strTemp + "\n");
            }
            br.close();
            in.close();
            bolFileInp = true;
		} catch (Exception e) {
			intKekka += 1;
			e.printStackTrace();
		}

		if(bolFileInp) {
			String strTemp = sbItem.toString();
			if(!strTemp.equals("")) {
				if(itemImport(strTemp)) {
					//取り込み成功
					intKekka += 2;
				} else {
					//失敗
					intKekka += 1;
				}
			} else {
				//カラデータ
				intKekka += 4;
			}
		}

		//use取込
		bolFileInp = false;
		filePath = fileDir + "/use.txt";
		StringBuilder sbUse = new StringBuilder();

		try {
			FileInputStream in = new FileInputStream(new File(filePath));
			BufferedReader br = new BufferedReader(new InputStreamReader(in, "UTF-8"));
            String strTemp;
            while ((strTemp = br.readLine()) != null) {
                sbUse.append(strTemp + "\n");
            }
            br.close();
            in.close();
            bolFileInp = true;
		} catch (Exception e) {
			intKekka += 8;
			e.printStackTrace();
		}

		if(bolFileInp) {
			String strTemp = sbUse.toString();
			if(!strTemp.equals("")) {
				if(useImport(strTemp)) {
					//取り込み成功
					intKekka += 16;
				} else {
					//失敗
					intKekka += 8;
				}
			} else {
				//カラデータ
				intKekka += 32;
			}
		}

		// The sum selects one of the import result cases in onCreateDialog.
		showDialog(intKekka);
	}

	/**
	 * Same bit scheme as dataSDImport, taken from the two text boxes; for example both tables
	 * imported gives 2 + 16 = 18.
	 */
	private void dataTEImport() {
		int intKekka = 0;

		//item取込
		EditText tekisutoedit = (EditText) findViewById(R.id.txtItem);
		String strItem  = tekisutoedit.getText().toString();

		if(!strItem.equals("")) {
			if(itemImport(strItem)) {
				//取り込み成功
				intKekka += 2;
			} else {
				//失敗
				intKekka += 1;
			}
		} else {
			//カラデータ
			intKekka += 4;
		}

		//use取込
		tekisutoedit = (EditText) findViewById(R.id.txtUse);
		String strUse = tekisutoedit.getText().toString();

		if(!strUse.equals("")) {
			if(useImport(strUse)) {
				//取り込み成功
				intKekka += 16;
			} else {
				//失敗
				intKekka += 8;
			}
		} else {
			//カラデータ
			intKekka += 32;
		}

		showDialog(intKekka);
	}

	/**
	 * Touches that reach the activity, not consumed by a view, hide the soft keyboard and move
	 * focus to the background layout; returning false leaves the event unconsumed.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {

		imm.hideSoftInputFromWindow(haikei.getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);
		haikei.requestFocus();

		return false;
	}

	/**
	 * The layout and both fields must be ready before any touch, since onTouchEvent dereferences
	 * haikei and imm.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_data_io);

		haikei = (RelativeLayout) findViewById(R.id.haikei);
		imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_data_io, menu);
		return true;
	}

	/**
	 * The settings item is consumed without any action.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		//noinspection SimplifiableIfStatement
		if (id == R.id.action_settings) {
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Builds a dialog for an id the first time it is requested; Activity keeps each managed dialog
	 * and shows the same one for later showDialog calls with that id. Ids 2, 5, 8 and 37 carry an
	 * OK listener that does the work; 1, 3, 6 and 7 are notices; 9 to 34 are import result sums;
	 * 38 is the item limit notice.
	 */
	@Override
    protected Dialog onCreateDialog(int id) {

            AlertDialog.Builder dialog = new AlertDialog.Builder(this);
           switch (id) {
            case 1:
            	dialog
                    .setTitle(getResources().getString(R.string.dialogInfo))
                    .setMessage(getResources().getString(R.string.dialogDataKara))
                    .setPositiveButton(getResources().getString(R.string.dialogOK),
                    		null);
                 break;
            case 2:
            	dialog
                    .setTitle(getResources().getString(R.string.dialogInfo))
                    .setMessage(getResources().getString(R.string.dialogTsuikaYoika))
                    .setPositiveButton(getResources().getString(R.string.dialogOK),
		                    new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						//テキストからインポート
						dataTEImport();
					}
				}
			)
                    .setNegativeButton(getResources().getString(R.string.dialogCancel),
                    		null);
                 break;
            case 37:
            	dialog
                    .setTitle(getResources().getString(R.string.dialogInfo))
                    .setMessage(getResources().getString(R.string.dialogSDExportYoika))
                    .setPositiveButton(getResources().getString(R.string.dialogOK),
		                    new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dataSDExport();
					}
				}
			)
                    .setNegativeButton(getResources().getString(R.string.dialogCancel),
                    		null);
                 break;
            case 3:
            	dialog
                    .setTitle(getResources().getString(R.string.dialogInfo))
                    .setMessage(getResources().getString(R.string.dialogSumi))
                    .setPositiveButton(getResources().getString(R.string.dialogOK),
                    		null);
                 break;
            case 5:
            	dialog
                .setTitle(getResources().getString(R.string.dialogInfo))
                .setMessage(getResources().getString(R.string.dialogSakujoYoika))
                .setPositiveButton(getResources().getString(R.string.dialogOK),
                		new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					//削除フラグのデータを削除
					dataDelete();
				}
			}
		)
                .setNegativeButton(getResources().getString(R.string.dialogCancel),
                		null);
             break;
            case 6:
            	dialog
                    .setTitle(getResources().getString(R.string.dialogInfo))
                    .setMessage(getResources().getString(R.string.dialogSDError))
                    .setPositiveButton(getResources().getString(R.string.dialogOK),
                    		null);
                 break;
            case 7:
            	dialog
                    .setTitle(getResources().getString(R.string.dialogInfo))
                    .setMessage(getResources().getString(R.string.dialogSDEmpty))
                    .setPositiveButton(getResources().getString(R.string.dialogOK),
                    		null);
                 break;
            case 8:
            	dialog
                    .setTitle(getResources().getString(R.string.dialogInfo))
                    .setMessage(getResources().getString(R.string.dialogTsuikaYoika))
                    .setPositiveButton(getResources().getString(R.string.dialogOK),
		                    new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						//SDからインポート
						dataSDImport();
					}
				}
			)
                    .setNegativeButton(getResources().getString(R.string.dialogCancel),
                    		null);
                 break;

            // Result sums: 9 = 1 + 8, both tables failed; 10 = 2 + 8, items imported but uses
            // failed; 12 = 4 + 8, no item data and uses failed. The cases below follow the same
            // pattern with 16 (uses imported) and 32 (no use data).
            case 9:
            	dialog
                    .setTitle(getResources().getString(R.string.dialogInfo))
                    .setMessage(getResources().getString(R.string.dialogImport9))
                    .setPositiveButton(getResources().getString(R.string.dialogOK),
                    		null);

            	break;

            case 10:
            	dialog
                    .setTitle(getResources().getString(R.string.dialogInfo))
                    .setMessage(getResources().getString(R.string.dialogImport10))
                    .setPositiveButton(getResources().getString(R.string.dialogOK),
                    		null);

            	break;
            case 12:
            	dialog
                    .setTitle(getResources().getString(R.string.dialogInfo))
                    .setMessage(getResources().getString(R.string.dialogImport12))
                    .setPositiveButton(getResources().getString(R.string.dialogOK),
                    		null);

            	break;
            case 17:
            	dialog
                    .setTitle(getResources().getString(R.string.dialogInfo))
                    .setMessage(getResources().getString(R.string.dialogImport17))
                    .setPositiveButton(getResources().getString(R.string.dialogOK),
                    		null);

            	break;
            case 18:
            	dialog
                    .setTitle(getResources().getString(R.string.dialogInfo))
                    .setMessage(getResources().getString(R.string.dialogImport18))
                    .setPositiveButton(getResources().getString(R.string.dialogOK),
                    		null);

            	break;
            case 20:
            	dialog
                    .setTitle(getResources().getString(R.string.dialogInfo))
                    .setMessage(getResources().getString(R.string.dialogImport20))
                    .setPositiveButton(getResources().getString(R.string.dialogOK),
                    		null);

            	break;
            case 33:
            	dialog
                    .setTitle(getResources().getString(R.string.dialogInfo))
                    .setMessage(getResources().getString(R.string.dialogImport33))
                    .setPositiveButton(getResources().getString(R.string.dialogOK),
                    		null);

            	break;
            case 34:
            	dialog
                    .setTitle(getResources().getString(R.string.dialogInfo))
                    .setMessage(getResources().getString(R.string.dialogImport34))
                    .setPositiveButton(getResources().getString(R.string.dialogOK),
                    		null);

            	break;

            case 38:
            	// The limit value is placed into the message resource with String.format, so the
            	// text stays in step with intLiteItemMax.
            	String strMessage = String.format(getResources().getString(R.string.dialogliteSeigen), intLiteItemMax) ;
            	dialog
                    .setTitle(getResources().getString(R.string.dialogInfo))
                    .setMessage(strMessage)
                    .setPositiveButton(getResources().getString(R.string.dialogOK),
                    		null);

            	break;
            }
            return dialog.create();

	}

}
