/*
 * Renders each UseListItem as a list row with a name, a note and two day counters whose background
 * colours track progress. The left counter is driven by the sthi and edhi dates and getJiAvg, and
 * the right counter by kihi. Every count comes from diffHi, which works on yyyy-MM-dd strings and
 * compares against today's date taken once in the constructor. After the counters are filled, the
 * row checked in the parent ListView gets a highlight over the whole row.
 */
package com.valnoto.android.tsukaikirinlite;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class UseListItemAdapter extends ArrayAdapter {
    // 今日の日付（yyyy-MM-dd）
    private String strNow;

    // コンストラクタ
    public UseListItemAdapter(Context context, List items){
        // Resource id 0 is passed because getView inflates use_list_item itself instead of relying
        // on ArrayAdapter's default view.
        super(context, 0, items);

        Calendar cNow=Calendar.getInstance();
        // Calendar.MONTH is zero-based, hence the +1, and the zero padding matches the yyyy-MM-dd
        // form diffHi parses; because it is computed once, every row measures against the date the
        // adapter was created.
        strNow=String.format("%1$04d-%2$02d-%3$02d", cNow.get(Calendar.YEAR), cNow.get(Calendar.MONTH) + 1, cNow.get(Calendar.DATE));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent){
        Context context=getContext();
		Resources res=context.getResources();
        // A recycled row keeps the previous row's settings, which is why each colour, text size
        // and background below is reset before the branches change it.
        if(convertView==null){
            LayoutInflater inflater=(LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView=inflater.inflate(R.layout.use_list_item, parent, false);
        }

		// Every item in the list must be a UseListItem, or this cast throws.
		UseListItem uli=(UseListItem) getItem(position);

		TextView tvName=(TextView) convertView.findViewById(R.id.tvName);
        tvName.setTextColor(Color.BLACK);
		tvName.setText(uli.getName());

		TextView tvBiko=(TextView)convertView.findViewById(R.id.tvBiko);
		tvBiko.setTextColor(Color.BLACK);
		tvBiko.setText(uli.getBiko());

		TextView tvKehi=(TextView)convertView.findViewById(R.id.tvKehi);
        tvKehi.setTextColor(Color.BLACK);
		tvKehi.setTextSize(TypedValue.COMPLEX_UNIT_PX, res.getDimension(R.dimen.text_size_normal));
		convertView.findViewById(R.id.llLeft).setBackgroundColor(Color.WHITE);
		// Three cases: an empty sthi shows a dash; a non-empty edhi stacks both dates in the small
		// size and appends the span to the note; otherwise it shows the days since sthi and shades
		// the background.
		if(uli.getSthi().equals("")){
			tvKehi.setText("-");
			
		}else if(!uli.getEdhi().equals("")){
			tvKehi.setTextSize(TypedValue.COMPLEX_UNIT_PX, res.getDimension(R.dimen.text_size_nano));
			// substring(0, 4) takes the year and substring(5, 10) the MM-dd part, so both strings
			// must be full yyyy-MM-dd values or this throws.
			tvKehi.setText(uli.getSthi().substring(0, 4)+"\n"+uli.getSthi().substring(5, 10)+"\n↓\n"+uli.getEdhi().substring(0, 4)+"\n"+uli.getEdhi().substring(5, 10));
			String strKon=String.valueOf(diffHi(uli.getSthi(), uli.getEdhi()));
			tvBiko.setText(uli.getBiko()+"\n"+res.getString(R.string.konKai)+" "+strKon+" "+res.getString(R.string.kakoNiti));
			
		}else{
			int kehi=diffHi(uli.getSthi(), strNow);
			tvKehi.setText(String.valueOf(kehi));
			
			// A negative getJiAvg selects kehigradNU and skips the percentage shading.
			if(uli.getJiAvg()<0){
				convertView.findViewById(R.id.llLeft).setBackgroundColor(res.getColor(R.color.kehigradNU));
				
			}else{
				// zahi is the number of days left before getJiAvg is reached: zero picks
				// kehigrad10, a negative value picks kehigradG with white text, and a positive
				// value shades by percentage.
				int zahi=uli.getJiAvg()-kehi;
				int tuhi=uli.getJiAvg();
				if(zahi==0){
					convertView.findViewById(R.id.llLeft).setBackgroundColor(res.getColor(R.color.kehigrad10));
					
				}else if(zahi<0){
					convertView.findViewById(R.id.llLeft).setBackgroundColor(res.getColor(R.color.kehigradG));
					tvKehi.setTextColor(Color.WHITE);
					
				}else{
					
					int kewa=0;
					// This is the integer percentage of getJiAvg already elapsed; for example,
					// kehi 7 and tuhi 20 give 700/20 = 35, which selects kehigrad3. Values below
					// 10, including a negative kehi, keep kehigrad0.
					if(tuhi!=0){kewa=kehi*100/tuhi;};
					convertView.findViewById(R.id.llLeft).setBackgroundColor(res.getColor(R.color.kehigrad0));
					// 経過割合を10%刻みで色分け
					if(kewa>=10 && kewa<20){convertView.findViewById(R.id.llLeft).setBackgroundColor(res.getColor(R.color.kehigrad1));}
					else if(kewa>=20 && kewa<30){convertView.findViewById(R.id.llLeft).setBackgroundColor(res.getColor(R.color.kehigrad2));}
					else if(kewa>=30 && kewa<40){convertView.findViewById(R.id.llLeft).setBackgroundColor(res.getColor(R.color.kehigrad3));}
					else if(kewa>=40 && kewa<50){convertView.findViewById(R.id.llLeft).setBackgroundColor(res.getColor(R.color.kehigrad4));}
					else if(kewa>=50 && kewa<60){convertView.findViewById(R.id.llLeft).setBackgroundColor(res.getColor(R.color.kehigrad5));}
					else if(kewa>=60 && kewa<70){convertView.findViewById(R.id.llLeft).setBackgroundColor(res.getColor(R.color.kehigrad6));}
					else if(kewa>=70 && kewa<80){convertView.findViewById(R.id.llLeft).setBackgroundColor(res.getColor(R.color.kehigrad7));}
					else if(kewa>=80 && kewa<90){convertView.findViewById(R.id.llLeft).setBackgroundColor(res.getColor(R.color.kehigrad8));}
					else if(kewa>=90 && kewa<100){convertView.findViewById(R.id.llLeft).setBackgroundColor(res.getColor(R.color.kehigrad9));}
				}
			}
		}
		
		TextView tvZahi=(TextView)convertView.findViewById(R.id.tvZahi);
		tvZahi.setTextColor(Color.BLACK);
		tvZahi.setTextSize(TypedValue.COMPLEX_UNIT_PX, res.getDimension(R.dimen.text_size_normal));
		convertView.findViewById(R.id.llRight).setBackgroundColor(Color.WHITE);
		// The right counter mirrors the left: an empty kihi shows a dash (plus kigenTassei when
		// edhi is set); a set edhi shows the kihi date and whether edhi met it; otherwise it shows
		// the days from today to kihi.
		if(uli.getKihi().equals("")){
			tvZahi.setText("-");
			if(!uli.getEdhi().equals("")){
				tvZahi.setTextSize(TypedValue.COMPLEX_UNIT_PX, res.getDimension(R.dimen.text_size_nano));
				tvZahi.setText("-\n\n"+res.getString(R.string.kigenTassei));
			}
			
		}else if(!uli.getEdhi().equals("")){
			tvZahi.setTextSize(TypedValue.COMPLEX_UNIT_PX, res.getDimension(R.dimen.text_size_nano));
			String strKigeTasseiKekka=res.getString(R.string.kigenMiTassei);
			// The result is zero or positive when edhi is not later than kihi, so finishing on the
			// kihi day itself counts as kigenTassei.
			if(diffHi(uli.getEdhi(), uli.getKihi())>=0){strKigeTasseiKekka=res.getString(R.string.kigenTassei);}
			tvZahi.setText(uli.getKihi().substring(0, 4)+"\n"+uli.getKihi().substring(5, 10)+"\n\n"+strKigeTasseiKekka);
			
		}else{
			int zahi=diffHi(strNow, uli.getKihi());
			tvZahi.setText(String.valueOf(zahi));
			// Shading needs sthi because the total span tuhi runs from sthi to kihi; without sthi
			// the count stays on white.
			if(!uli.getSthi().equals("")){				
				int kehi=diffHi(uli.getSthi(), strNow);
			    int tuhi=diffHi(uli.getSthi(), uli.getKihi());
				if(zahi==0){
					convertView.findViewById(R.id.llRight).setBackgroundColor(res.getColor(R.color.zahigrad10));
					
				}else if(zahi<0){
					convertView.findViewById(R.id.llRight).setBackgroundColor(res.getColor(R.color.zahigradG));
					tvZahi.setTextColor(Color.WHITE);
					
				}else{
					int kewa=0;
					// This is the percentage of the sthi-to-kihi span already elapsed; for
					// example, 30 of 40 days gives 75 and selects zahigrad7.
					if(tuhi!=0){kewa=kehi*100/tuhi;};
					convertView.findViewById(R.id.llRight).setBackgroundColor(res.getColor(R.color.zahigrad0));
					// 経過割合を10%刻みで色分け
					if(kewa>=10 && kewa<20){convertView.findViewById(R.id.llRight).setBackgroundColor(res.getColor(R.color.zahigrad1));}
					else if(kewa>=20 && kewa<30){convertView.findViewById(R.id.llRight).setBackgroundColor(res.getColor(R.color.zahigrad2));}
					else if(kewa>=30 && kewa<40){convertView.findViewById(R.id.llRight).setBackgroundColor(res.getColor(R.color.zahigrad3));}
					else if(kewa>=40 && kewa<50){convertView.findViewById(R.id.llRight).setBackgroundColor(res.getColor(R.color.zahigrad4));}
					else if(kewa>=50 && kewa<60){convertView.findViewById(R.id.llRight).setBackgroundColor(res.getColor(R.color.zahigrad5));}
					else if(kewa>=60 && kewa<70){convertView.findViewById(R.id.llRight).setBackgroundColor(res.getColor(R.color.zahigrad6));}
					else if(kewa>=70 && kewa<80){convertView.findViewById(R.id.llRight).setBackgroundColor(res.getColor(R.color.zahigrad7));}
					else if(kewa>=80 && kewa<90){convertView.findViewById(R.id.llRight).setBackgroundColor(res.getColor(R.color.zahigrad8));}
					else if(kewa>=90 && kewa<100){convertView.findViewById(R.id.llRight).setBackgroundColor(res.getColor(R.color.zahigrad9));}
				}
			}
		}
		
		// 選択中の行は背景色を変える
		ListView lv=(ListView)parent;
		// Casting parent assumes the adapter is attached to a ListView; this background is applied
		// to the whole row.
		if(lv.getCheckedItemPosition()==position){
			convertView.setBackgroundColor(res.getColor(R.color.listSelect));
		}else{
			convertView.setBackgroundColor(Color.WHITE);
		}
		
		return convertView;
	}
	
	// maeからatoまでの日数
	// （yyyy-MM-ddが前提）
	private int diffHi(String mae, String ato) {

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

		// ------------------------------------------------------------------
		// 「mae」「ato」分のCalendarオブジェクトを構築
		// ------------------------------------------------------------------
		Calendar cMae = Calendar.getInstance();
		Calendar cAto = Calendar.getInstance();
		// If a parse throws, any calendar not yet set keeps the moment getInstance captured, so
		// the count is measured from now rather than failing.
		try {
			Date dtMae = sdf.parse(mae);
			cMae.setTime(dtMae);
			Date dtAto = sdf.parse(ato);
			cAto.setTime(dtAto);
		} catch (Exception e) {

		}

		// ------------------------------------------------------------------
		// ミリ秒の差を24*60*60*1000で割って日数にする
		// (the daylight-saving offsets are added, so a 23-hour day still counts as one)
		// ------------------------------------------------------------------
        long ldiffHi=(cAto.getTimeInMillis()+cAto.get(Calendar.DST_OFFSET)-cMae.getTimeInMillis()-cMae.get(Calendar.DST_OFFSET))/(24*60*60*1000);
		return (int) ldiffHi;
	}

}
