/*
 * Shows the form that creates or edits one row of the useupm table; the "mode" extra ("Add" or
 * "Edit") and the "mid" extra choose which. In edit mode onCreate fills the fields from the stored
 * row. In add mode it counts the existing rows and pre-fills the category. Both done buttons call
 * saveItem, which updates the row or inserts one under the next id, and then return to the caller;
 * one of them also opens UseAddActivity for the saved id. mode and mid must be set in onCreate
 * before saveItem runs, and bunruiArray must be filled before dialog 1 is built.
 */
package com.valnoto.android.tsukaikirinlite;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * 品物を登録するアクティビティです。
 * 品物リストアクティビティから品物を新規登録として呼ばれます。<br>
 * また、品物リストアクティビティから品物を編集する場合も、このアクティビティを使います。
 *
 */
public class ItemAddActivity extends Activity {

	/**
	 * Root layout, used for its window token when hiding the keyboard and as the view that takes
	 * focus after a touch.
	 */
	RelativeLayout haikei;
	InputMethodManager imm;

	/** lite版で登録できる品物の最大数。 */
	int intLiteItemMax = 30;
	/** lite版のパッケージ名 */
	String strLitePackageName = "com.valnoto.android.tsukaikirinlite";

	/** 分類選択ダイアログに表示するための、アイテム配列 */
	String[] bunruiArray;

	/** 前画面から送られてくる、アクティビティモード。登録:Add 編集:Edit */
	String mode = "";
	/** 前画面から送られてくる、品物ID */
	int mid = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_item_add);

		haikei = (RelativeLayout) findViewById(R.id.haikei);
		imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);


		//品物リストからのインテントを取得しておく。
		final Intent intent = getIntent();
		// モード(登録か編集か)を取得しておく。
		mode = intent.getStringExtra("mode");
		// 品物IDを取得しておく。編集の時は、必ず渡されるはず。登録時は渡されない。（デフォルトの0のまま次の処理へ）
		mid = intent.getIntExtra("mid", 0);

		//データベースへのアクセス準備。
		UseUpDBHelper uudh = new UseUpDBHelper( this );
		// One readable connection serves both branches, and each branch closes it when it is done.
		SQLiteDatabase db = uudh.getReadableDatabase();

		//例外が発生した場合のために、カーソルをnullで初期化しておく。
		Cursor cs = null;

		// 編集時の場合
		if (mode.equals("Edit")) {

			//カーソルはfinallyでクローズする。
			try {

				//編集する品物の、ID、名前１、名前２、並び順、分類、非表示フラグを取得。
				cs = db.query("useupm", new String[] { "_id", "name1", "name2", "narabi", "bunrui", "delf"}, "_id = ?", new String[] {String.valueOf(mid)},null, null, null);

				//カラムの場所を取得しておく。
				int idxN1 = cs.getColumnIndex("name1");
				int idxN2 = cs.getColumnIndex("name2");
				int idxNR = cs.getColumnIndex("narabi");
				int idxBU = cs.getColumnIndex("bunrui");
				int idxDF = cs.getColumnIndex("delf");

				// Precondition: a row with this id exists, because the columns are read right
				// after this move without checking its result.
				cs.moveToNext();

				// 各部品に編集する品物の内容をセットする。
				//ID_品物名１
				((EditText)this.findViewById(R.id.edtName1)).setText(cs.getString(idxN1));
				//ID_品物名２
				((EditText)this.findViewById(R.id.edtName2)).setText(cs.getString(idxN2));
				//ID_並び順
				((EditText)this.findViewById(R.id.edtNarabi)).setText(cs.getString(idxNR));
				//ID_分類
				((EditText)this.findViewById(R.id.edtBunrui)).setText(cs.getString(idxBU));
				//非表示フラグをチェックボックスに反映する
				if (cs.getInt(idxDF) == 1) {
					((CheckBox) this.findViewById(R.id.chkHide)).setChecked(true);
				} else {
					((CheckBox) this.findViewById(R.id.chkHide)).setChecked(false);
				}

			} finally {
				if (cs != null) cs.close();
			}

			db.close();
			uudh.close();

			//登録時。
		} else if (mode.equals("Add")) {

			// COUNT covers every row, hidden items included, so hidden items also use up the lite
			// limit.
			cs = db.query("useupm", new String[] {"COUNT(_id) AS C"}, null, null, null, null, null);
			cs.moveToNext();
			int intItemken = cs.getInt(0);
			cs.close();
			db.close();
			uudh.close();

			//最大数に達していたら、登録させない。
			if ( intItemken >= intLiteItemMax ) {
				// With the limit of 30, a table that already holds 30 rows gives 30 >= 30 and
				// shows dialog 3, whose OK button leaves through cancelAddItemDo without saving.
				showDialog(3);
			}



			//初期に分類をセット。
			// 品物リストで選択されていた分類を引き継ぐ
			String strBunrui = intent.getStringExtra("bunrui");
			if (strBunrui != null) {
				// The list's "all" label is not a real category, so it is not copied into the
				// field; any other category passed in becomes the default.
				if (!strBunrui.equals( this.getResources().getString(R.string.all) )) {
					((EditText)this.findViewById(R.id.edtBunrui)).setText(strBunrui);
				}
			}

		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_add_item, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		return super.onOptionsItemSelected(item);
	}

	/**
	 * 品物の名前を組み合わせるボタンのクリックイベント。<br>
	 * 並び順の後ろに品物名1を追加する。
	 *
	 * @param v
	 */
	public void btnName2NarabiClick(View v) {
		// Appends name1 to the sort key; for example, sort key "A" and name1 "soap" give "Asoap".
		// The list orders the items within a category by this text.
		String strMoto = ((EditText)this.findViewById(R.id.edtNarabi)).getText().toString();
		String strAdd = ((EditText)this.findViewById(R.id.edtName1)).getText().toString();
		((EditText)this.findViewById(R.id.edtNarabi)).setText(strMoto + strAdd);

	}

	/**
	 * 登録/修正を押したときのイベント。<br>
	 * 品物の登録・編集完了と同時に使い切りの記録に遷移する。
	 *
	 * @param v
	 */
	public void btnDoneAndUseAddClick(View v) {

		// 非表示状態で使い切りを登録しようとしたときは先に
		// メッセージを表示する
		if (((CheckBox) this.findViewById(R.id.chkHide)).isChecked()) {

			// A hidden item cannot be recorded as used up, so only dialog 2 is shown and nothing
			// is saved.
			showDialog(2);

		} else {

			//品物の登録（または修正）と、IDの取得
			final int newmid = saveItem();

			//使い切りの登録画面へ遷移
			//品物リストへの戻りには、IDと分類が必要なため、結果にもセットする。
			Intent intent = new Intent(this, UseAddActivity.class);
			final int reqCode = 23;
			intent.putExtra("mode", "Add");
			intent.putExtra("mid", newmid);
			intent.putExtra("bunrui", ((EditText)this.findViewById(R.id.edtBunrui)).getText().toString());
			// The same intent is also set as this activity's result, so the list receives mid and
			// bunrui; with no "mdelf" extra, the list reads the hidden flag as 0.
			setResult(RESULT_OK, intent);
			startActivityForResult(intent, reqCode);
			// Finishing right after the start removes the form from the back stack, so leaving
			// UseAddActivity does not come back here.
			finish();
		}

	}

	/**
	 * 品物の登録・編集処理。
	 *
	 */
	private int saveItem() {
		// デフォルトは関係のないIDが入っていないように、初期値だけど、マイナス値とする。
		int newmid = -1;

		//品物名１、品物名２、並び順、分類、この４フィールドは表示用。
		String name1 = ((EditText)this.findViewById(R.id.edtName1)).getText().toString();
		String name2 = ((EditText)this.findViewById(R.id.edtName2)).getText().toString();
		String narabi = ((EditText)this.findViewById(R.id.edtNarabi)).getText().toString();
		String bunrui = ((EditText)this.findViewById(R.id.edtBunrui)).getText().toString();

		//非表示フラグ。
		int delf = 0;
		// A checked box means hidden and is stored as 1; unchecked stores 0.
		if (((CheckBox)this.findViewById(R.id.chkHide)).isChecked()) {
			delf = 1;
		}

		UseUpDBHelper uudh = new UseUpDBHelper(this);
		SQLiteDatabase db = uudh.getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put("name1", name1);
		cv.put("name2", name2);
		cv.put("narabi", narabi);
		cv.put("bunrui", bunrui);
		cv.put("delf", delf);

		if (mode.equals("Edit")) {

			// The update matches the id received from the list, and that same id is returned.
			db.update("useupm", cv, "_id = ?", new String[] {String.valueOf(mid)});

			//編集の場合、更新前のIDを返すものとする。
			newmid = mid;

		} else {

			//IDはMAX値+1とする。
			SQLiteStatement sst = db.compileStatement("SELECT MAX (_id) FROM useupm");
			// The new id is one more than the current largest; for example, a largest id of 12
			// gives 13. The id is chosen here, not by the database.
			newmid = (int) sst.simpleQueryForLong() + 1;
			sst.close();

			cv.put("_id", newmid);

			db.insert("useupm", null, cv);

		}

		db.close();
		uudh.close();

		return newmid;
	}

	/**
	 * 品物リスト時の登録を押したときのイベントです。<br>
	 *
	 */
	public void btnDoneClick(View v) {


		//品物の登録（または修正）と、IDの取得
		final int newmid = saveItem();

		// Read again here because the list compares this value with its own hidden-flag filter to
		// decide how to restore the selection.
		int delf = 0;
		if (((CheckBox)this.findViewById(R.id.chkHide)).isChecked()) {
			delf = 1;
		}

		//品物リストの画面へ遷移
		Intent intent = new Intent();
		intent.putExtra("mdelf", delf);
		intent.putExtra("mid", newmid);
		intent.putExtra("bunrui", ((EditText)this.findViewById(R.id.edtBunrui)).getText().toString());
		setResult(RESULT_OK, intent);
		finish();

	}

	/**
	 * キャンセル時の処理となる。<br>
	 * 品物リストに戻るだけ。<br>
	 */
	private void cancelAddItemDo()
	{

		// キーボードを閉じる。
		imm.hideSoftInputFromWindow(haikei.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

		//前の画面に戻る
		Intent intent = new Intent();
		// A cancelled result makes the list only restore its previous selection, with no rebuild.
		setResult(RESULT_CANCELED, intent);
		finish();

	}

	/**
	 * キャンセルボタンが押された時のイベントです。<br>
	 * 入力内容を保存しないで、品物リストに戻ります。
	 *
	 */
	public void cancelAddItem(View v) {
		cancelAddItemDo();
	}

	/**
	 * 分類選択ボタンが押された時のイベントです。<br>
	 * 品物登録されている分類をダイアログへ表示します。
	 *
	 * @param v
	 */
	public void btnBunruiClick(View v) {

		// 非表示の品物は関係ない。

		UseUpDBHelper uudh = new UseUpDBHelper( this );
		SQLiteDatabase db = uudh.getReadableDatabase();
		Cursor cs = null;
		try{
			cs = db.query(
					"useupm", 									//table
					new String[] {"bunrui", }, 					//columns
					"delf = 0", 								//where
					null, 										//selectionArgs
					"bunrui", 									//groupBy
					null, 										//having
					"bunrui"									//orderBy
					);

			int idxBU = cs.getColumnIndex("bunrui");

			if ( cs.getCount()==0 ) {
				// When there are no visible categories, the dialog gets the single "none" label,
				// which is written into the field if it is picked.
				bunruiArray = new String[] { this.getResources().getString(R.string.none) };
			} else {
				// Holds one entry per distinct category of visible rows, in the query's sorted
				// order, so the array size equals the cursor's row count.
				bunruiArray = new String[ cs.getCount() ];
				int i = 0;
				while( cs.moveToNext() ){
					bunruiArray[i] = cs.getString( idxBU );
					i++;
				}
			}

		}finally{
			if (cs!=null) cs.close();
		}
		db.close();
		uudh.close();

		// bunruiArray is filled before the dialog is shown because dialog 1 reads it for its
		// items.
		showDialog(1);

	}

	/**
	 * ソフトキーボード以外の画面をタッチした時のイベント。
	 *
	 */
	@Override
	public boolean onTouchEvent(final MotionEvent event) {
		//ソフトキーボード以外の画面をタッチしたとき、
		//キーボードを閉じる。
		imm.hideSoftInputFromWindow(haikei.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

		//背景に画面のフォーカスをセットする。
		haikei.requestFocus();

		// Returning false leaves the touch unconsumed after the keyboard is hidden.
		return false;
	}

	/**
	 * ダイアログ作成。
	 */
	@Override
	protected Dialog onCreateDialog(int id)
	{
		// showDialog builds the dialog for each id through this method the first time that id is
		// shown, and the activity keeps it for later calls.
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		switch (id) {
		case 1: //分類を選択

			// Picking entry whichButton writes bunruiArray[whichButton] into the category field.
			dialog.setTitle(this.getResources().getString(R.string.bunruiSelect))
			.setItems(
					bunruiArray,
					new DialogInterface.OnClickListener() {
						// リスト選択時の処理
						public void onClick(DialogInterface dialog, int whichButton)
						{
							((TextView)findViewById(R.id.edtBunrui)).setText(bunruiArray[whichButton]);
						}
					});
			break;

		case 2: //非表示にチェックされた品物で使い切り登録へ遷移しようとした場合

			dialog.setTitle(this.getResources().getString(R.string.dialogInfo))
			.setMessage(this.getResources().getString(R.string.dialogHideItemNotAddUse))
			.setPositiveButton(this.getResources().getString(R.string.dialogOK), null);
			break;

		case 3: // 制限数
			// The limit value is formatted into the message resource.
			String strMessage = String.format(
					this.getResources().getString(R.string.dialogliteSeigen),
					intLiteItemMax
					);
			dialog.setTitle(this.getResources().getString(R.string.dialogInfo))
			.setMessage(strMessage)
			.setPositiveButton(this.getResources().getString(R.string.dialogOK),
					new DialogInterface.OnClickListener() {
				//OKボタンを押したときの処理
				public void onClick(DialogInterface dialog,int which) {
					cancelAddItemDo();
				}
			});

			break;

		}

		return dialog.create();
	}


}
