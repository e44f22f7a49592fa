/*
 * Lists useupm items filtered by category, by a search word and by the hidden flag, and shows each
 * item's count and average length of past use-up records. The selected category and the search
 * word are written to a private file on every rebuild and read back in onCreate. Editing (421),
 * adding (422) and recording a use-up (43) open other activities, and onActivityResult rebuilds
 * the spinner or the list and restores the selection. The mid array runs parallel to the list rows
 * and is indexed by lvchk. spStop makes the spinner listener skip exactly one event after a
 * programmatic change.
 */
package com.valnoto.android.tsukaikirinlite;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

/**
* 品物を表示するアクティビティです。
* 
* <p>品物を分類で絞って表示することができます。<br>
* また、表示する品物に文字列が含まれている品物を絞って表示することができます。<br>
* 
* <p>分類のプルダウン・品物が含まれている文字列の前回選択した内容はファイルへ保管されて、
* アクティビティ起動時に直前の選択内容を復元させます。<br>
* <p>分類プルダウンが選択されたときや、テキストボックスが変更されたときには、
* リスト作成よりも先に前回保存処理を行います。<br>
*
* <p>品物の編集要求、使い切りの新規登録要求、品物の新規登録、この３つは、別のアクティビティへインテントします。<br>
* 編集要求と品物の新規登録は品物登録アクティビティへ、使い切りの新規登録要求は使い切りの新規登録アクティビティへ。
* 結果を受け取ってから、再描画を行うようにします。<br>
* 
* <p>非表示データを表示するかどうかは、メニューから変更させるようにします。<br>
* 非表示フラグの状態はメモリー内で保持されます。
* 
* <p>別の分類に選択変更した場合や、文字列が含まれている欄の絞込を変更した場合は、
* その一覧の先頭を選択した状態となります。
*
*/
public class ItemListActivity extends Activity {

	private static String TAG = "UseUpDB ItemList";
	private static final boolean DEBUG = false;

	RelativeLayout haikei;
	InputMethodManager imm;
	/**
	 * Used to post list rebuilds so they run after the current spinner or text event has returned.
	 */
	private Handler uHandler;

	/** プログラムで分類プルダウンを選択させた場合、選択時の処理が走るのを防ぐため。<br />false→通常処理 true→プルダウン選択で処理しない */
	boolean spStop = false;	

	/** リストアイテム選択時、その画面位置 */
	int lvchk = 0;		
	ListView lv;
	/** リスト表示品の品物IDを保持するための変数。 */
	int[] mid;
	/** 品物リストを表示するためのリストアイテムを保持するためのリストです。 */
	ArrayList<ItemListItem> hlListItems;	
	/** 品物リストビューのアダプタ。 */
	private ItemListItemAdapter aap;	
	/** 分類プルダウン用のアダプタ。 */
	ArrayAdapter aaBunrui;
	/** 分類プルダウンに表示する文字列の配列。 */
	String[] bunruiArray;
	/** 品物編集・新規登録に画面遷移して、戻ってきた時、リストに選択状態のIDを復元するための変数。 */
	int tmpSPMid = -1;
	/** 非表示データを表示するかどうかを保持している変数です。 */
	int intDelf = 0;
	/** 前回の表示状態を保管するためのファイル名です。 */
	String strFile = "itemListFindSave" ;
	/** 前回の選択分類表示のためのインスタンス変数。 */
	String strBunrui = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_item_list);

		haikei = (RelativeLayout) findViewById(R.id.haikei);
		imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);

		//リストの作成。
		lv = (ListView) findViewById(R.id.listItem);
		lv.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		lv.setOnItemClickListener(listViewOnItemClickListener);
		lv.setOnItemLongClickListener(listViewOnItemLongClickListener);

		uHandler = new Handler();

		//初期表示時、保存した情報を読み込んでくる。
		strBunrui = "";
		// The save file holds two lines, the category label and then the search word, in the order
		// setItemList writes them. If the file cannot be opened, the IOException is caught and
		// strBunrui stays empty.
		try {
			InputStream in =
					openFileInput(strFile);
			// The search word is restored before the text listener is attached below, so this
			// setText does not start a rebuild.
			BufferedReader br = new BufferedReader(new InputStreamReader(in, "UTF-8"));
			strBunrui = br.readLine();
			((EditText)this.findViewById(R.id.txtItemFindWord)).setText(br.readLine());
			br.close();
			in.close();
		}catch (IOException e) {
			e.printStackTrace();
		}

		//分類のスピナーを作って、セレクトの保存状態を復元する。
		bunruiSpMake();

		//分類のスピナーセレクト時イベントと、文字列含むテキストボックス変更設定。
		Spinner sp = (Spinner)this.findViewById(R.id.spnBunSort);
		// bunruiSpMake has already run by this point, which setItemList needs because it reads the
		// selected label from aaBunrui.
		sp.setOnItemSelectedListener(SpnOnItemSelectedListener);

		EditText ed = (EditText)this.findViewById(R.id.txtItemFindWord);
		ed.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Every text change posts a full rebuild, and each rebuild also rewrites the save
				// file.
				uHandler.post(new Runnable() {
					@Override
					public void run() {
						setItemList(-1);
					}
				});
			}
		});

		//品物リスト表示のためのデータセット。
		setItemList(-1);

	}

	/**
	 * リストボックスのアイテムをクリックした時のイベントです。<br>
	 */
	private AdapterView.OnItemClickListener listViewOnItemClickListener = new AdapterView.OnItemClickListener(){
		
		public void onItemClick(AdapterView adapterView, View view, int position, long id)
		{
			// lvchk is the index into mid that the edit, long-click and use-up actions use.
			aap.notifyDataSetChanged();
			lvchk = position;
		}
	};

	
	/**
	 * リストボックスのアイテムをロングクリックした時のイベントです。<br>
	 */
	private AdapterView.OnItemLongClickListener listViewOnItemLongClickListener 
		= new AdapterView.OnItemLongClickListener(){
		
		public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
			// A long click records the row and opens it for editing in one step.
			lvchk = position;
			callItemListToItemAdd();
			return true;
		}
	};
	
	
	/**
	 * 編集ボタンが押された時のイベントです。<br>
	 * 品物編集アクティビティへ遷移します。
	 */
	public void btnEditClick(View v) 
	{
		//品物編集・登録の画面へ遷移
		callItemListToItemAdd();
	}

	/**
	 * 品物登録アクティビティへ編集モードで遷移します。<br>
	 */
	private void callItemListToItemAdd()
	{
		// An empty list has no mid[lvchk], so nothing is opened.
		if( aap.getCount() != 0 ){

			Intent intent = new Intent(this, ItemAddActivity.class);	
			final int reqCode = 421;
			intent.putExtra("mode", "Edit");
			intent.putExtra("mid", mid[lvchk]);
			startActivityForResult(intent, reqCode);
		}
	}
	/**
	 * 新規登録ボタンが押された時のイベントです。<br>
	 * 品物登録アクティビティへ遷移します。
	 */
	public void btnAddItemClick(View v) 
	{
		//選択されている分類を取得
		Spinner sp = (Spinner)this.findViewById(R.id.spnBunSort);
		// After any setItemList, strBunrui already equals the shown label. So when "all" is
		// selected, that label is passed and ItemAddActivity ignores it; any other label first
		// replaces strBunrui.
		final String spSelect = (String)aaBunrui.getItem(sp.getSelectedItemPosition());

		//新規挿入するための分類の受け渡し。「全て」は分類の初期値としては扱わない。
		if( !spSelect.equals( this.getResources().getString(R.string.all) ) ){
			strBunrui = spSelect;
		}


		//品物編集・登録の画面へ遷移
		Intent intent = new Intent(this, ItemAddActivity.class);	
		final int reqCode = 422;
		intent.putExtra("mode", "Add");

		//新規登録（品物側の）場合はIDは渡さない。
		intent.putExtra("bunrui", strBunrui);

		startActivityForResult(intent, reqCode);
	}

	/**
	 * 使い切り登録ボタンが押された時のイベントです。<br>
	 * 使い切り登録アクティビティへ遷移します。
	 */
	public void btnAddUseClick(View v) 
	{
		//品物側のリストアイテムが1つもない時はこの処理を行えないようにする。
		//選択中の品物IDを渡すため、アイテムなし時は遷移できない。
		if( aap.getCount() == 0 ){

			// Dialog 1 explains that a use-up record needs an item to exist.
			showDialog(1);

		//アイテムがあったら、使い切り登録画面へ遷移する。
		} else {
			Intent intent = new Intent(this, UseAddActivity.class);	
			final int reqCode = 43;
			intent.putExtra("mode", "Add");
			intent.putExtra("mid", mid[lvchk]);
			startActivityForResult(intent, reqCode);
		}

	}

	/**
	 * リクエストコードと結果コードを用いて、編集画面からの戻り時の動作を定義します。<br>
	 *
	 * @param requestCode リクエストコード。　要は、編集画面と新規登録画面のリクエストを判別するため。
	 * @param resultCode 結果コード。出力された結果の状態を示すために利用する。
	 * @param intent インテント。品物ID、非表示フラグ、分類の情報が含まれる。
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent intent) 
	{
		// Requests 421 (edit), 422 (new item) and 43 (use-up record) share this handling. The
		// spinner listener is removed while it runs, so rebuilding the spinner cannot start a
		// second list rebuild, and it is put back at the end.
		if( requestCode == 421 || requestCode == 422 || requestCode == 43 ){

			Spinner sp = (Spinner)this.findViewById(R.id.spnBunSort);
			sp.setOnItemSelectedListener(null);

			//編集または新規登録ののち完了押下の場合
			if (resultCode == RESULT_OK) {

				//選択されている分類を取得
				//帰ってきた時も、前回の選択分類表示を引き継ぐ。
				final String tmpBunrui = intent.getStringExtra("bunrui");

				// Example: shown category "Bath" and returned "Kitchen" mark the next spinner
				// event to be skipped, switch strBunrui to "Kitchen" and rebuild the spinner,
				// which then selects "Kitchen". When the shown label is "all", strBunrui keeps it
				// and the rebuilt spinner still selects "all".
				if( !strBunrui.equals( tmpBunrui ) ){

					spStop = true;

					//「全て」が選択されている場合は、分類を置き換えない。
					if( !strBunrui.equals( this.getResources().getString(R.string.all) ) ){
						strBunrui = tmpBunrui;
					}
					this.bunruiSpMake();
				}

				//非表示フラグを取得
				final int tmpDelf = intent.getIntExtra("mdelf", 0);

				//非表示更新されていたら、リスト全体を再描画する。
				if( tmpDelf != intDelf ){

					//非表示フラグが編集・登録前後で変更された場合はリストが変更されているため、
					//一番上を選択状態にする。

					// setItemList resets lvchk to 0, so the position is kept across it.
					final int tmpLvchk = lvchk;
					this.setItemList(-1);
					lvchk = tmpLvchk;

					//選択位置がある場合はひとつ上にする。
					if( lvchk != 0 ){
						// Example: a selection at row 3 becomes row 2 if the new list has more
						// than 2 rows; otherwise lvchk falls back to 0, the row setItemList
						// already checked.
						lvchk = lvchk - 1;
						//カレントの選択値が存在していたら、選択状態にする。
						if( aap.getCount() > lvchk ) {
							lv.setItemChecked(lvchk, true);
							lv.setSelection(lvchk);
						} else {
							lvchk = 0;
						}
					}

					//変更していなければ、編集・登録した品物IDのリスト位置を選択状態にする。
				} else {

					// The returned id, including one just inserted, is looked up in the rebuilt
					// list and that row is selected.
					final int tmpMid = intent.getIntExtra("mid", 0);

					//選択位置をもとに戻しておく。
					lvchk = 0;

					//品物リスト表示のためのデータセット。
					this.tmpSPMid = tmpMid;
					this.setItemList(tmpMid);
				}

			// キャンセルの場合
			} else if (resultCode == RESULT_CANCELED) {

				// On cancel the list is not rebuilt; the earlier row is checked again and scrolled
				// to.
				lv.setItemChecked(lvchk, true);
				lv.setSelection(lvchk);

			}

			sp.setOnItemSelectedListener(SpnOnItemSelectedListener);

		}
	}


	/**
	 * 分類を選択したときの品物一覧再表示をするためのイベントです。<br>
	 * プルダウンが選択された時、そのリストボックスのアイテム更新を行います。<br>
	 */
	private AdapterView.OnItemSelectedListener SpnOnItemSelectedListener = new AdapterView.OnItemSelectedListener()
	{
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
		{
			//プログラムで選択させた場合は処理を行わない。
			if( !spStop ){

				uHandler.post(new Runnable() {
					public void run() {
						//品物一覧作成。
						setItemList(-1);
					}
				});	


			} else {

				// Uses up the one event that followed a programmatic spinner change, so the user's
				// next pick rebuilds the list again.
				spStop = false;

			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent)
		{
			//分類ドロップダウンは未選択になることはなく、必ずどれかは選択している。
		}
	};

	/**
	 * 前画面へ戻るボタンが押された時です。<br>
	 */
	public void btnBackClick(View v) 
	{
		this.finish();
	}


	/**
	 * 品物リストを作って画面へ表示させます。<br>
	 * 前回の選択分類、品物含む文字列を保管し、カレント選択品物を設定します。
	 *
	 * @param setMid リストの初期選択品物IDを設定します。0以下なら先頭を選択します。
	 */
	private void setItemList(int setMid)
	{
		//分類のSelect位置を取得しに行く
		Spinner sp = (Spinner)this.findViewById(R.id.spnBunSort);

		final String spSelect;

		//選択されている分類表示を取得
		spSelect = (String)aaBunrui.getItem(sp.getSelectedItemPosition());

		final String strNameLike = ((EditText)this.findViewById(R.id.txtItemFindWord)).getText().toString();

		//選択中の分類と品物含む文字列を、ファイルへ保管しておく。
		try {

			// MODE_PRIVATE replaces the file each time, so it always holds only the latest two
			// lines.
			final OutputStream out = 
					openFileOutput(strFile, MODE_PRIVATE);

			PrintWriter pw =
					new PrintWriter(new OutputStreamWriter(out, "UTF-8"));
			pw.println(spSelect);
			pw.println(strNameLike);
			pw.close();
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}




		//where文字列の作成
		String strWhere = "";
		// Placeholders are appended in the same order as their values in lstWhere. Example:
		// intDelf 0, category "Bath" and word "soap" give delf = ?, bunrui = ? and the two LIKE ?
		// terms, with values "0", "Bath", "%soap%", "%soap%". Because the flag is matched with
		// equality, intDelf 1 lists only hidden items.
		List<String> lstWhere = new ArrayList<String>();
		//非表示データを含めるか。
		strWhere += " useupm.delf = ?";
		lstWhere.add(String.valueOf(intDelf));

		//前回分類の表示をするために、インスタンス変数にセットする。
		strBunrui = spSelect;
		//分類で絞るかの条件。
		if( !spSelect.equals( this.getResources().getString(R.string.all) ) ){
			strWhere += " AND useupm.bunrui = ?";
			lstWhere.add(spSelect);
		}
		//品物含む文字列へ絞るかの条件。
		if(!strNameLike.equals("")){
			strWhere += " AND (useupm.name1 LIKE ?";
			strWhere += " OR useupm.name2 LIKE ?)";
			lstWhere.add("%" + strNameLike + "%");
			lstWhere.add("%" + strNameLike + "%");
		}
		String[] aryWhere = lstWhere.toArray(new String[0]);

		//データベースへのアクセス準備。
		UseUpDBHelper uudh = new UseUpDBHelper( this );
		SQLiteDatabase db = uudh.getReadableDatabase();


		// itemListMake also replaces the mid array, so mid stays parallel to the rows of
		// hlListItems.
		hlListItems = itemListMake(db, strWhere, aryWhere);

		db.close();
		uudh.close();

		//品物一覧用のアダプタを生成。
		aap = new ItemListItemAdapter(this, hlListItems);
		lv.setAdapter(aap);

		//先頭を選択状態にする。
		lv.setItemChecked(0, true);
		// The first row is selected by default and lvchk is reset to 0. A matching setMid below
		// overrides this, while an id that is not in the list leaves row 0 selected.
		lv.setSelection(0);
		lvchk = 0;

		//選択品物IDがある場合は、指定品物を選択状態にする。
		if(setMid > 0) {
			// The search stops at the first row whose id equals setMid.
			for( int i = 0; i < mid.length; i++ ){

				if( mid[i] == setMid ){
					//選択状態にする処理。
					lv.setItemChecked(i, true);
					lv.setSelection(i);
					lvchk = i;
					break;

				}
			}
		}

	}

	/**
	 * 分類ドロップダウン作成用のアイテム配列を作る。
	 *
	 */
	private void bunruiSpMake()
	{
		//データベースへのアクセス準備。
		UseUpDBHelper uudh = new UseUpDBHelper( this );
		SQLiteDatabase db = uudh.getReadableDatabase();
		Cursor cs = null;
		try{
			cs = db.query(
					"useupm", 									//table
					new String[] {"bunrui", }, 					//columns
					"delf = 0", 								//where	※非表示のものは分類も対象外
					null, 										//selectionArgs
					"bunrui", 									//groupBy
					null, 										//having
					"bunrui"									//orderBy
					);

			//カラムの場所を取得しておく。
			int idxBU = cs.getColumnIndex("bunrui");

			// With no visible item the spinner offers only "all". Otherwise "all" sits at index 0,
			// followed by the distinct categories of visible rows in sorted order, so the array is
			// one longer than the row count.
			if ( cs.getCount()==0 ) {

				bunruiArray = new String[] { 
						this.getResources().getString(R.string.all) 
				};

			} else {
				int i = 1;
				bunruiArray = new String[ cs.getCount()+1 ];
				bunruiArray[0] = this.getResources().getString(R.string.all);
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

		//分類プルダウン用のアダプタを作成。
		aaBunrui = new ArrayAdapter<String>(this, R.layout.bunrui_spinner_item, bunruiArray);
		aaBunrui.setDropDownViewResource(R.layout.bunrui_spinner_drop_down_item);

		//分類のSpinner
		Spinner sp = (Spinner)this.findViewById(R.id.spnBunSort);
		sp.setAdapter(aaBunrui);

		//アダプタの項目数だけループさせる。
		for (int i = 0; i < aaBunrui.getCount(); i++) {

			//アダプタの要素の文字列と一致していたら、
			//この項目が選択されているようにする。
			String tmpBunrui = (String)aaBunrui.getItem(i);
			// The entry equal to strBunrui is selected; when none matches, the spinner keeps its
			// default position 0, the "all" entry.
			if (strBunrui.equals(tmpBunrui)) {
				sp.setSelection(i);

			}
		}

	}


	/**
	 * ソフトキーボード以外の画面をタッチした時のイベントです。<br>
	 * ソフトキーボード以外の画面をタッチしたとき、キーボードを閉じます。<br>
	 */
	@Override
	public boolean onTouchEvent(final MotionEvent event){
		imm.hideSoftInputFromWindow(haikei.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		haikei.requestFocus();

		return false;
	}

	/**
	 * DBから品物リストを取り出して、
	 * リストボックスにセットするためのパラメータとなるArrayList<ItemListItem>を作成します。
	 * 
	 * @param db それ用にopenされたSQLiteDatabaseを渡します。
	 * @param strWhere SQL文のWhere句を指定します。
	 * @param aryWhere Where句用の変数(?)を指定します。
	 * 
	 * @return 品物リストを返します。
	 */
	private ArrayList<ItemListItem> itemListMake(SQLiteDatabase db, String strWhere, String[] aryWhere)
	{
		//例外発生のために、カーソルをnullにしておく。
		Cursor cs = null;

		// The subquery counts, for each item, the use-up records not marked deleted whose start
		// and end dates are both non-empty, and averages the day difference between them through
		// julianday. The left join keeps items that have no such record. Rows are ordered by
		// category and then by the sort-key text.
		try {

			//品物ごとに、使い切り件数と平均日数を集計して取得する。
			String strSQL = 
					" SELECT  useupm._id, useupm.name1, useupm.name2, useupm.narabi, useupm.bunrui" +
							", t.ken, t.jihiavg" +
							" FROM useupm" +
							" LEFT OUTER JOIN" +
							" (" +
							" SELECT  useupt.m_id, COUNT(useupt._id) AS ken" +
							", AVG((julianday(useupt.edhi) - julianday(useupt.sthi))) AS jihiavg" +
							" FROM useupt" +
							" WHERE useupt.delf = 0 AND useupt.sthi <> '' AND useupt.edhi <> ''" +
							" GROUP BY useupt.m_id" +
							" ) AS t" +
							" ON useupm._id = t.m_id" +
							" WHERE " + strWhere + 
							" ORDER BY  useupm.bunrui, useupm.narabi"
					;

			cs = db.rawQuery(strSQL, aryWhere);

			//カラムの場所を取得しておく。
			int idxID = cs.getColumnIndex("_id");
			int idxN1 = cs.getColumnIndex("name1");
			int idxN2 = cs.getColumnIndex("name2");
			int idxNR = cs.getColumnIndex("narabi");
			int idxBU = cs.getColumnIndex("bunrui");
			int idxJA = cs.getColumnIndex("jihiavg");
			int idxKE = cs.getColumnIndex("ken");

			//作業エリア
			String name1 ="";
			String name2="";
			String narabi="";
			String bunrui="";
			String jihiavg="";
			int ken=0;
			int monoid=0;

			//リストアイテムをセットするArrayList
			ArrayList<ItemListItem> hlli = new ArrayList<ItemListItem>();

			//品物ID用配列
			mid = new int[cs.getCount()];
			int i = 0;

			//DBから取り出して、ArrayList<ItemListItem>にセットする。
			while( cs.moveToNext() ){

				monoid=cs.getInt(idxID);
				name1 =cs.getString( idxN1 );
				name2 =cs.getString( idxN2 );
				narabi=cs.getString( idxNR );
				bunrui=cs.getString( idxBU );
				// The average is read with getInt, so only its whole part is shown; for example,
				// 3.75 days shows as 3.
				jihiavg=String.valueOf( cs.getInt(idxJA) );
				ken=cs.getInt( idxKE );

				ItemListItem item = new ItemListItem();
				item.setName1(name1);
				item.setBunrui(bunrui);
				item.setNarabi(narabi);
				// For an item with no counted record, the joined ken is null and is read as 0, so
				// only name2 is shown.
				if( ken != 0 ){
					item.setName2(
							name2 + "\n" + 
									String.valueOf(ken) + " " +
									this.getResources().getString(R.string.kakoKai) + " " +
									this.getResources().getString(R.string.kakoHeikin) + " " +
									jihiavg + " " +
									this.getResources().getString(R.string.kakoNiti)
							);
				} else {
					item.setName2(name2);
				}
				item.setMid(monoid);

				hlli.add(item);

				//品物のID
				mid[i] = monoid;
				i++;

			}

			return hlli;

		//カーソルクローズ。
		} finally {
			if (cs!=null) cs.close();
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_item_list, menu);
		return true;
	}

	/**
	 * 非表示状態の変更メニューが押された時のイベントです。<br>
	 * @param item メニューアイテム
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		if (id == R.id.menu_hideonoff) {

			// The filter flips between visible only (0) and hidden only (1), and the menu title is
			// swapped to match.
			if( intDelf == 0) {

				item.setTitle(this.getResources().getString(R.string.menuHideOnOff));

				intDelf = 1;

			} else {

				item.setTitle(this.getResources().getString(R.string.menuHideOffOn));

				intDelf = 0;
			}

			// The new filter changes the whole list, so the selection restarts at the first row.
			lvchk = 0;
			this.setItemList(-1);

			return true;

		}

		return super.onOptionsItemSelected(item);
	}


	/**
	 * ダイアログ作成をします。
	 */
	@Override
	protected Dialog onCreateDialog(int id)
	{
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		switch (id) {

		// Shown by btnAddUseClick when the list has no item to record against.
		case 1: //使い切り登録時、品物一覧が空の場合
			dialog.setTitle(this.getResources().getString(R.string.dialogInfo))
			.setMessage(this.getResources().getString(R.string.dialogItemNull))
			.setPositiveButton(this.getResources().getString(R.string.dialogOK), null);

			break;
		}
		return dialog.create();
	}


}
