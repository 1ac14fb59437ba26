/*
 * Binds a list of QRModel scan records to list rows, one raw_history row per record. getView
 * reuses row views through a ViewHolder stored in each row's tag, then fills in the content text,
 * a relative time from TimeStamp.getTimeAgo, a background tinted for selected records and an icon
 * picked from the record's format code. The constructor keeps the list it is given as a reference,
 * so later changes to that list appear once the adapter is told to refresh.
 */
package com.valvifen.qrbarcodescanner.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valvifen.qrbarcodescanner.R;
import com.valvifen.qrbarcodescanner.bean.QRModel;
import com.valvifen.qrbarcodescanner.utils.TimeStamp;

import java.util.ArrayList;

public class HistoryAdapter extends BaseAdapter
{

	Context mContext;
	LayoutInflater mInflater;
	/**
	 * Holder of the row being bound right now; every getView call reassigns it, so it only has
	 * meaning within one call.
	 */
	ViewHolder holder;
	
	ArrayList<QRModel> historyList = new ArrayList<QRModel>();
	/**
	 * Scratch reference to the record being bound; every getView call overwrites it.
	 */
	QRModel objQR = new QRModel();
	Activity act;
	
	public HistoryAdapter(Activity act, Context mContext, ArrayList<QRModel> historyList)
	{
		super();
		this.act=act;
		this.mContext = mContext;
		this.historyList = historyList;
		mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() 
	{
		return historyList.size();
	}

	@Override
	public Object getItem(int position) 
	{
		return historyList.get(position);
	}

	@Override
	public long getItemId(int position) 
	{
		// Every row reports id 0, so ids cannot tell rows apart.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		// A null convertView means no recycled row is available. One is inflated, its child views
		// are looked up once and stored as the tag, so later reuse skips findViewById.
		if(convertView==null)
		{
			holder=new ViewHolder();
			convertView=mInflater.inflate(R.layout.raw_history, parent, false);
			holder.ivType=convertView.findViewById(R.id.raw_history_iv_image);
			holder.tvTitle=convertView.findViewById(R.id.raw_history_tv_content);
			holder.tvTime=convertView.findViewById(R.id.raw_history_tv_time);
			holder.llmain=convertView.findViewById(R.id.llmain);
			convertView.setTag(holder);
		}
		else
		{
			holder=(ViewHolder) convertView.getTag();
		}
		
		objQR=historyList.get(position);
		// The background is set on both branches because a recycled row may still carry the color
		// of the record it showed before.
		if(objQR.isSelected())
		{
			holder.llmain.setBackgroundColor(ContextCompat.getColor(mContext,R.color.app_blue_thirty_opacity));
		}
		else
		{
			holder.llmain.setBackgroundColor(ContextCompat.getColor(mContext,R.color.white));
		}
		
		holder.tvTitle.setText(objQR.getQr_content());
		holder.tvTime.setText(TimeStamp.getTimeAgo(objQR.getQr_date()));
		
		// Format codes are compared as strings. "5" and "7" share the plain-text icon. A code
		// outside "1"–"11" leaves the image view untouched, so a recycled row keeps the previous
		// record's icon.
		if(objQR.getQr_format().equalsIgnoreCase("1"))
		{
			holder.ivType.setImageResource(R.drawable.icon_contact);
		}
		else if(objQR.getQr_format().equalsIgnoreCase("2"))
		{
			holder.ivType.setImageResource(R.drawable.icon_email);
		}
		else if(objQR.getQr_format().equalsIgnoreCase("3"))
		{
			holder.ivType.setImageResource(R.drawable.icon_isbn);
		}
		else if(objQR.getQr_format().equalsIgnoreCase("4"))
		{
			holder.ivType.setImageResource(R.drawable.icon_phone);
		}
		else if(objQR.getQr_format().equalsIgnoreCase("5"))
		{
			holder.ivType.setImageResource(R.drawable.icon_plaintext);
		}
		else if(objQR.getQr_format().equalsIgnoreCase("6"))
		{
			holder.ivType.setImageResource(R.drawable.icon_sms);
		}
		else if(objQR.getQr_format().equalsIgnoreCase("7"))
		{
			holder.ivType.setImageResource(R.drawable.icon_plaintext);
		}
		else if(objQR.getQr_format().equalsIgnoreCase("8"))
		{
			holder.ivType.setImageResource(R.drawable.icon_weblink);
		}
		else if(objQR.getQr_format().equalsIgnoreCase("9"))
		{
			holder.ivType.setImageResource(R.drawable.icon_wifi);
		}
		else if(objQR.getQr_format().equalsIgnoreCase("10"))
		{
			holder.ivType.setImageResource(R.drawable.icon_location);
		}
		else if(objQR.getQr_format().equalsIgnoreCase("11"))
		{
			holder.ivType.setImageResource(R.drawable.icon_calendar);
		}
		
		
		return convertView;
	}
	
	
	/**
	 * Caches the four child views of one row so getView can rebind it without searching the layout
	 * again.
	 */
	public class ViewHolder
	{
		TextView tvTitle;
		TextView tvTime;
		ImageView ivType;
		LinearLayout llmain;
	}

}
