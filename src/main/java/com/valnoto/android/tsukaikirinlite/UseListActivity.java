/*
 * Shows useupt records joined to their useupm rows as a list that can be filtered and sorted, and
 * opens UseAddActivity to edit the chosen record or add a new one. setUseList is the one refresh
 * path. It saves the sort index, category and search text to a private file, builds the WHERE
 * clause from the hidden flag, the end-date mode, the category spinner and the search text, runs
 * selectRun and readCursor, and rebinds the adapter. readCursor fills tid in the same order as the
 * list rows, so the selected position lvchk indexes both. onCreate restores the saved settings
 * before bunruiSpMake fills the spinner, so the saved category can be preselected.
 */
package com.valnoto.android.tsukaikirinlite;

import android.app.Activity;
import android.content.Context;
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
import android.widget.Button;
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

public class UseListActivity extends Activity {
	private static final boolean DEBUG = false;
	private static String TAG = "UseUpDB";
	private UseListItemAdapter aap;
	/**
	 * Position of the selected row in both the adapter and tid; every list rebuild resets it to 0.
	 */
	int lvchk = 0;
	/**
	 * Index into sortString: 0 and 1 are the two kehi orders, 2 and 3 the two zahi orders; it is
	 * also saved to and restored from strFile.
	 */
	int sortSelect = 0;
	/**
	 * Each order falls back to bunrui and then narabi, so rows with equal day counts keep a fixed
	 * order.
	 */
	String[] sortString = {"kehi DESC, useupm.bunrui, useupm.narabi"
						, "kehi, useupm.bunrui, useupm.narabi"
						, "zahi, useupm.bunrui, useupm.narabi"
						, "zahi DESC, useupm.bunrui, useupm.narabi"
						};
	/**
	 * Bound as the useupt.delf parameter; the hide menu item switches it between 0 and 1.
	 */
	int intDelf = 0;
	/**
	 * SQL text spliced straight into the WHERE clause; onActivityResult and the menu compare
	 * against this exact literal, so all copies must match character for character.
	 */
	String strEdhi = "AND useupt.edhi = '' ";
	/**
	 * Record ids in list order, rebuilt by readCursor on every refresh.
	 */
	int[] tid;
	/**
	 * Private file with three lines: sort index, category, search text.
	 */
	String strFile = "useListFindSave";
	ArrayList<UseListItem> uListItems;
	ArrayAdapter aaBunrui;
	String[] bunruiArray;
	String strBunrui = "";
	/**
	 * When true, the spinner listener ignores one selection event and clears the flag.
	 */
	boolean spStop = false;
    RelativeLayout haikei;
	InputMethodManager imm;
	Handler uHandler;
	ListView lv;
	
	
	// スピナーのイベントリスナ
	private AdapterView.OnItemSelectedListener SpnOnItemSelectedListener
	 = new AdapterView.OnItemSelectedListener() {
	
	    @Override
	    public void onItemSelected(AdapterView<?> parent, View view,
	        int position, long id) {
		    if (spStop == false) {
		    	// The refresh is posted to the handler, so it runs after this selection callback
		    	// returns.
		    	uHandler.post(new Runnable() {
		            @Override public void run() {
		            	setUseList(-1);
		      		}
				});
	    	} else {
	    		spStop = false;
	    	}
	    }
	
	    @Override
	    public void onNothingSelected(AdapterView<?> parent) {
	    }
	};


	
	// ListViewクリック時イベント処理
	private AdapterView.OnItemClickListener listViewOnItemClickListener 
		 = new AdapterView.OnItemClickListener() {
		
		@Override
		public void onItemClick(AdapterView<?> adapterView, View view,
		          int position, long id) {
			    aap.notifyDataSetChanged();
		    	//この位置で現在選択された位置情報を覚える
			    lvchk = position;
	       }	
	};
	
	// ListView長押し時イベント処理
	private AdapterView.OnItemLongClickListener listViewOnItemLongClickListener 
		 = new AdapterView.OnItemLongClickListener() {
	
		@Override
		public boolean onItemLongClick(AdapterView<?> adapterView, View view,
		          int position, long id) {
	        // Sets the selection to the pressed row before opening the edit screen for tid[lvchk].
	        lvchk = position;
	        callUseListToUseAdd();
		    return true;
		}
	};
	
	
	// 経過日数での並び替えボタンクリック（降順/昇順の切替）
	public void btnKehiSortClick(View v) {
		// Toggles between 0 and 1; if a zahi order (2 or 3) is active, the first press switches to
		// 0.
		if (sortSelect == 0) {
			sortSelect = 1;
		} else {
			sortSelect = 0;
		}
		lvchk = 0;
		setUseList(-1);
	}

	// 残日数での並び替えボタンクリック（昇順/降順の切替）
	public void btnZahiSortClick(View v) {
		// Toggles between 2 and 3; from 0 or 1, the first press switches to 2.
		if (sortSelect == 2) {
			sortSelect = 3;
		} else {
			sortSelect = 2;
		}
		lvchk = 0;
		setUseList(-1);
	}
	
	
	// 編集画面表示
	private void callUseListToUseAdd() {
		// An empty list leaves tid with length 0, so returning here avoids reading tid[lvchk].
		if (aap.getCount() == 0) {
			return;
		}
		Intent intent = new Intent(UseListActivity.this, UseAddActivity.class);
		// 531 marks an edit and 532 an add; onActivityResult handles only these two codes.
		final int REQUEST_CODE = 531;
		intent.putExtra("mode", "Edit");
		intent.putExtra("tid", tid[lvchk]);
		startActivityForResult(intent, REQUEST_CODE);
	}

	
	
	// 編集ボタンクリック→編集画面に切替
	public void btnEditUseClick(View v) {
		callUseListToUseAdd();
	}
	

	// 新規ボタンクリック時イベント
	public void btnAddUseClick(View v) {
		final int REQUEST_CODE = 532;
		Intent intent = new Intent(UseListActivity.this, UseAddActivity.class);
		intent.putExtra("mode", "Add");
		// Passes the current category so the add screen can start with it.
		intent.putExtra("bunrui", strBunrui);
		startActivityForResult(intent, REQUEST_CODE);
	}
	
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		int tmpTid;
		if (requestCode == 531 || requestCode == 532) {
			//編集・新規画面から戻った場合
	        String tmpBunrui = "";

			//Spinnerイベントを無効にする
			Spinner sp = (Spinner) findViewById(R.id.spnBunSort);
			// Detached while the spinner may be rebuilt below, and reattached at the end of this
			// block.
			sp.setOnItemSelectedListener(null);
			
			if (resultCode == RESULT_OK) {
				//結果コードがRESULT_OKで復帰したらデータをセットする
		        tmpBunrui = data.getStringExtra("bunrui");
		        
		        if (strBunrui.equals(tmpBunrui) == false) {
		        	// When the all entry is selected, the spinner is left unchanged.
		        	if (strBunrui.equals(getResources().getString(R.string.all)) == false) {
		        		// strBunrui is set before bunruiSpMake because that method selects the
		        		// spinner entry equal to it.
		        		spStop = true;
		        		strBunrui = tmpBunrui;
		        		bunruiSpMake();
		        	}
		        }
		        
		        // 修正や追加で現在の一覧に影響があるのか確認
		        int tmpDelf = data.getIntExtra("tdelf", 0);
		        String strTmpEdhi = data.getStringExtra("edhi");
		        // A record whose end state and hidden flag match the current modes still belongs
		        // in this list, so it is reselected by id; otherwise the row is gone and the
		        // position moves up one.
		        if (strTmpEdhi.equals("") == strEdhi.equals("AND useupt.edhi = '' ") && tmpDelf == intDelf) {
			        //今のリストに表示される項目なので、その項目を選択して再表示する
		        	tmpTid = data.getIntExtra("tid", 0);
					// setUseList(tmpTid) looks the id up in tid and selects that row, or leaves
					// row 0 selected if the id is missing.
					lvchk = 0;
			        setUseList(tmpTid);
		        } else {
					// setUseList resets lvchk to 0, so the position is kept across it for the
					// adjustment below.
					int tmpLvchk = lvchk;
					setUseList(-1);
					lvchk = tmpLvchk;
					// Example: with row 3 selected and the edited record now hidden, row 2 is
					// selected; a selection at row 0 stays at 0.
					if (lvchk != 0) {
						lvchk = lvchk - 1;
						if (aap.getCount() > lvchk) {		//編集時削除で項目が減った場合に対応
							lv.setItemChecked(lvchk, true);
							lv.setSelection(lvchk);
						} else {
							lvchk = 0; //一番上を指しておく
						}
					}
		        }
			}
			// On cancel the list is not rebuilt, so only the earlier selection is restored.
			if (resultCode == RESULT_CANCELED) {
				//結果コードがRESULT_CANCELEDで復帰したら選択位置を復旧
				lv.setItemChecked(lvchk, true);
				lv.setSelection(lvchk);
			}
			//Spinnerイベントを有効にする
			sp.setOnItemSelectedListener(SpnOnItemSelectedListener);
		}
	}
	
	
	// 戻るボタン
	public void btnBackClick(View v) {
		finish();
	}
	
	
	private void setUseList(int setTid) {
		Spinner sp = (Spinner) findViewById(R.id.spnBunSort);
		// The category is read from the spinner, and strBunrui is overwritten to match what the
		// spinner shows.
		String spSelect = (String)aaBunrui.getItem(sp.getSelectedItemPosition());
		strBunrui = spSelect;
		String strNameLike;
		strNameLike = ((EditText)findViewById(R.id.txtUseFindWord)).getText().toString();
		
		// 一覧を表示するときの設定をファイルに記録する
		OutputStream out;
		try {
			// The file is rewritten on each refresh; a write error is only printed, and the list
			// is still built.
			out	= openFileOutput(strFile, MODE_PRIVATE);
			PrintWriter pw = new PrintWriter(new OutputStreamWriter(out, "UTF-8"));
			pw.println(String.valueOf(sortSelect));	//0,1経過日数/2,3残日数
			pw.println(spSelect);					//分類
			pw.println(strNameLike);				//名前絞り込み
			pw.close();
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		// The active sort column shows ▲ or ▼ and the other button is blanked.
		switch(sortSelect) {
		case 0:
			((Button)findViewById(R.id.btnKehiSort)).setText("▲");
			((Button)findViewById(R.id.btnZahiSort)).setText("");
			break;
		case 1:
			((Button)findViewById(R.id.btnKehiSort)).setText("▼");
			((Button)findViewById(R.id.btnZahiSort)).setText("");
			break;
		case 2:
			((Button)findViewById(R.id.btnKehiSort)).setText("");
			((Button)findViewById(R.id.btnZahiSort)).setText("▲");
			break;
		case 3:
			((Button)findViewById(R.id.btnKehiSort)).setText("");
			((Button)findViewById(R.id.btnZahiSort)).setText("▼");
			break;
		default:
			break;
		}
		
		List<String> lstWhere = new ArrayList<String>();
		
		// Values are added to lstWhere in the order their ? marks appear: delf, then bunrui, then
		// the two LIKE patterns.
		String strWhere = " useupt.delf = ?" + strEdhi + " AND useupm.delf = 0";
		lstWhere.add(String.valueOf(intDelf));
		
		if (spSelect.equals(getResources().getString(R.string.all)) == false) {
			strWhere = strWhere + " AND useupm.bunrui = ?";
			lstWhere.add(spSelect);
		}
		
		if (strNameLike.equals("") == false) {
			//名前のあいまい検索
			strWhere = strWhere + " AND (useupm.name1 LIKE ?";
			strWhere = strWhere + " OR useupm.name2 LIKE ?)";
			// Example: the search text tea binds %tea% to both name1 and name2, so a match in
			// either name is enough.
			lstWhere.add("%" + strNameLike + "%");
			lstWhere.add("%" + strNameLike + "%");
		}
		
		String[] aryWhere = lstWhere.toArray(new String[0]);
		
		
		UseUpDBHelper uudh = new UseUpDBHelper(this);
		SQLiteDatabase db = uudh.getReadableDatabase();
		
		uListItems = selectRun(db, strWhere, aryWhere);
		db.close();
		uudh.close();
		
		// A new adapter drops the old checked state, so row 0 is selected and then replaced by
		// setTid's row if found.
		aap = new UseListItemAdapter(this ,uListItems);
		lv.setAdapter(aap);
		lv.setItemChecked(0, true);
		lv.setSelection(0);
		lvchk = 0;

		// 一覧の表示で特定のTIDを強制的に選択する場合に設定する
		if (setTid > 0) {
			for (int i = 0; i < tid.length; i++) {
				if (tid[i] == setTid) {
					lv.setItemChecked(i, true);
					lv.setSelection(i);
					lvchk = i;
					break;
				}
			}
		}
	}
	
	
	// ---------------------------------------
	// 使用分と該当する使用分のデータを全部取得して、計算する
	private ArrayList<UseListItem> selectRun(
				SQLiteDatabase db, String strWhere, String[] aryWhere) {
		Cursor cs = null;
		try {
		  // kehi counts days from sthi to today; zahi counts days from now to kihi and can be
		  // fractional because now includes the time. Subquery t covers, per m_id, the undeleted
		  // records that have both sthi and edhi: it counts them and averages edhi minus sthi.
		  // Example: records lasting 10 and 14 days give ken 2 and jihiavg 12. The LEFT JOIN keeps
		  // masters that have no such records.
		  String strSQL = 
			" SELECT  useupt._id, useupt.sthi, useupt.edhi, useupt.kihi, useupm.name1, useupm.name2,"
			+ " (julianday(date('now')) - julianday(useupt.sthi)) AS kehi, (julianday(useupt.kihi) - julianday('now')) AS zahi,"
			+ " t.ken, t.jihiavg FROM useupt INNER JOIN useupm ON useupt.m_id = useupm._id"
			+ " LEFT OUTER JOIN ("
			+ " SELECT  useupt.m_id, COUNT(useupt._id) AS ken, AVG((julianday(useupt.edhi) - julianday(useupt.sthi))) AS jihiavg"
			+ " FROM useupt"
			+ " WHERE useupt.delf = 0 AND useupt.sthi <> '' AND useupt.edhi <> ''"
			+ " GROUP BY useupt.m_id )"
			+ " AS t ON useupt.m_id = t.m_id"
			+ " WHERE " + strWhere
			+ " ORDER BY " + sortString[sortSelect];
		
		cs = db.rawQuery(strSQL
				,aryWhere
				);
		
		// readCursor reads every row before the finally block closes the cursor.
		return readCursor(cs);
		} finally {
		  if (cs != null) {
			  cs.close();
		  }
		}
	}
	
	
	private ArrayList<UseListItem> readCursor(Cursor cs) {
		// Sized to the row count so that tid[i] matches the i-th item added to ulli.
		tid = new int[cs.getCount()];
		int i = 0;
		int idxID = cs.getColumnIndex("_id");
		int idxST = cs.getColumnIndex("sthi");
		int idxED = cs.getColumnIndex("edhi");
		int idxKI = cs.getColumnIndex("kihi");
		int idxN1 = cs.getColumnIndex("name1");
		int idxN2 = cs.getColumnIndex("name2");
		int idxJA = cs.getColumnIndex("jihiavg");
		int idxKE = cs.getColumnIndex("ken");
		
		int toid;
		String sthi, edhi, kihi, name1, name2, jihiavg;
		int ken;
		
    	ArrayList<UseListItem> ulli = new ArrayList<UseListItem>();
		
		while(cs.moveToNext()) {
			toid = cs.getInt(idxID);
			sthi = cs.getString(idxST);
			edhi = cs.getString(idxED);
			kihi = cs.getString(idxKI);
			name1 = cs.getString(idxN1);
			name2 = cs.getString(idxN2);
			// Read as an int, so an average of 12.5 days is shown as 12.
			jihiavg = String.valueOf(cs.getInt(idxJA));
			ken = cs.getInt(idxKE);
			tid[i] = toid;
			UseListItem item = new UseListItem();
			item.setName(name1);
			
			int intJiAvg;
			// With ken 0 the note is name2 alone and jiAvg is -1, marking that no average is
			// available.
			if (ken != 0) {
				intJiAvg = cs.getInt(idxJA);
				item.setBiko(name2 + "\n" + String.valueOf(ken) + " " + getResources().getString(R.string.kakoKai)
						+ " " + getResources().getString(R.string.kakoHeikin) + " "
						+ jihiavg + " " + getResources().getString(R.string.kakoNiti));
			} else {
				intJiAvg = -1;
				item.setBiko(name2);
			}
			item.setSthi(sthi);
			item.setEdhi(edhi);
			item.setKihi(kihi);
			item.setTid(toid);
			item.setJiAvg(intJiAvg);
			ulli.add(item);
			
			i++;
		}
		return ulli;
	}
	
	
	// 「分類」用のSPINNERに表示する文字列を設定する
	private void bunruiSpMake() {
		UseUpDBHelper uudh = new UseUpDBHelper(this);
		SQLiteDatabase db = uudh.getReadableDatabase();
		Cursor cs = null;
		try {
			// Grouping and ordering by bunrui yields each category of undeleted masters once,
			// sorted.
			cs  = db.query("useupm",
						   new String[] {"bunrui"},
						   "delf = 0", null, "bunrui", null,
						   "bunrui");
			int idxBU = cs.getColumnIndex("bunrui");
			
			if (cs.getCount() == 0) {
				// The all entry is always at index 0, with any categories after it.
				bunruiArray = new String[] { getResources().getString(R.string.all)};
			} else {
				bunruiArray = new String[cs.getCount() + 1];
				bunruiArray[0] = getResources().getString(R.string.all);
				
				int i = 1;
				while(cs.moveToNext()) {
					bunruiArray[i] = cs.getString(idxBU);
					i++;
				}
			}
		} finally {
		  if (cs != null) {
			  cs.close();
		  }
		}
		db.close();
		uudh.close();
		
		aaBunrui = new ArrayAdapter<String>(this,
                R.layout.bunrui_spinner_item, bunruiArray);
        
        // 選択肢のレイアウトを指定
        aaBunrui.setDropDownViewResource(
                R.layout.bunrui_spinner_drop_down_item);
        
        Spinner sp = (Spinner) findViewById(R.id.spnBunSort);
        sp.setAdapter(aaBunrui);
        // Selects the entry equal to strBunrui; if none matches, the spinner keeps its first
        // entry, all.
        for(int i = 0; i < aaBunrui.getCount(); i++) {
        	String tmpBunrui = (String) aaBunrui.getItem(i);
        	if (strBunrui.equals(tmpBunrui)) {
	        	sp.setSelection(i);
        	}
        }
	}
	
	
	// 画面に触れた時に呼ばれるメソッド
	@Override
	public boolean onTouchEvent(MotionEvent event) {
	    // InputMethodManagerにhideSoftInputFromWindowというメソッドがあるのでこれを使う
		imm.hideSoftInputFromWindow(haikei.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	    // 入力フォームフォーカスを消す
		haikei.requestFocus();
		return false;
	}
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_use_list);
        
        // 自分と関係ない場所が押された時はキーボードを引っ込めるやつの下準備＆入力フォームを表示させないやつの下準備
        haikei = (RelativeLayout) findViewById(R.id.haikei);
        imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);

        
        uHandler = new Handler();
		lv = (ListView)findViewById(R.id.useList);
		lv.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		lv.setOnItemClickListener(listViewOnItemClickListener);
		lv.setOnItemLongClickListener(listViewOnItemLongClickListener);
		
		// 前回の表示設定をファイルから読み込む
		strBunrui = "";
		try {
			InputStream in	= openFileInput(strFile);
			BufferedReader br = new BufferedReader(new InputStreamReader(in, "UTF-8"));
			sortSelect = Integer.valueOf(br.readLine());
			strBunrui = br.readLine();
			((EditText)findViewById(R.id.txtUseFindWord)).setText(br.readLine());
			
			br.close();
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		// 分類指定を設定する
		bunruiSpMake();
		
		Spinner sp = (Spinner) findViewById(R.id.spnBunSort);
        // Attached only after bunruiSpMake has set the adapter and the selection.
        sp.setOnItemSelectedListener(SpnOnItemSelectedListener);
        
        EditText ed = (EditText)findViewById(R.id.txtUseFindWord);
        ed.addTextChangedListener(new TextWatcher () {
            @Override
            public void afterTextChanged(Editable s) {
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {
            	// Each text change posts a refresh, so the list and the saved file follow the
            	// search text as it is typed.
            	uHandler.post(new Runnable() {
		            @Override public void run() {
		            	setUseList(-1);
		      		}
				});
            }
        });
        
	    // 一覧再表示
		setUseList(-1);
    }
    

	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_use_list, menu);
        return true;
    }
    
	
	// オプションメニューの選択を感知するメソッド
	@Override  
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();  
	
		boolean blRet = true;
		if (id == R.id.menu_hideonoff) {
			//非表示モード
			if (intDelf == 0) {
				//非表示ではない時には非表示モードへ
				item.setTitle(getResources().getString(R.string.menuHideOnOff));
				// The title is switched along with intDelf, and the list goes back to row 0.
				intDelf = 1;
			} else {
				item.setTitle(getResources().getString(R.string.menuHideOffOn));
				intDelf = 0;
			}
			//画面再フレッシュ
			lvchk = 0;
			setUseList(-1);
		}  else if (id == R.id.menu_edonoff) {
			//終了モード
			if (strEdhi.equals("AND useupt.edhi = '' ")) {
				item.setTitle(getResources().getString(R.string.menuEdOnOff));
				// Switches between records with an empty edhi and those with one set.
				strEdhi = "AND useupt.edhi <> '' ";
			} else {
				item.setTitle(getResources().getString(R.string.menuEdOffOn));
				strEdhi = "AND useupt.edhi = '' ";
			}
			//画面再フレッシュ
			lvchk = 0;
			setUseList(-1);
		} else {  
			// Other items go to the platform's default handling.
			blRet = super.onOptionsItemSelected(item);  
		}  
		return blRet;  
	}
	
	
}
