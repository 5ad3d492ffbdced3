/*
 * Shows live chat messages, one row per LiveDataModel, with the sender name, a reformatted
 * timestamp and the message text. Each bind parses the stored UTC timestamp and rewrites it in the
 * device locale and default time zone.
 */
package com.callavio.premiereapp.Views;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.callavio.premiereapp.Models.LiveDataModel;
import com.callavio.premiereapp.R;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.apache.commons.lang3.StringEscapeUtils;

public class LiveChatAdapter extends RecyclerView.Adapter<LiveChatAdapter.MyViewHolder> {

	/**
	 * Held by reference, so rows change only when the caller updates this list and notifies the
	 * adapter.
	 */
	private ArrayList<LiveDataModel> live_list;

	public LiveChatAdapter(ArrayList<LiveDataModel> messages) {
		this.live_list = messages;
	}

	public static class MyViewHolder extends RecyclerView.ViewHolder {

		public final TextView name, time, message;

		public MyViewHolder(View view) {
			super (view);
			name = view.findViewById (R.id.name);
			time = view.findViewById (R.id.time);
			message = view.findViewById (R.id.message);
		}
	}

	@Override
	public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View itemView = LayoutInflater.from (parent.getContext ( ))
				.inflate (R.layout.chat_layout_row, parent, false);
		return new MyViewHolder (itemView);
	}

	@Override
	public void onBindViewHolder(MyViewHolder holder, final int position) {

		// The 'Z' is matched as literal text, so the time is read as UTC by the parser's zone.
		DateFormat df = new SimpleDateFormat ("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.getDefault());
		df.setTimeZone (TimeZone.getTimeZone ("UTC"));
		// No time zone is set on this formatter, so it uses the device default with a 12-hour
		// clock, e.g. 18:05 UTC on a device at UTC+2 shows as 08:05 PM.
		SimpleDateFormat format = new SimpleDateFormat ("MMM. dd, hh:mm a", Locale.getDefault());

		holder.name.setText (live_list.get (position).user_name);

		try {
			Date date = df.parse (live_list.get (position).time);
			Log.e ("new date", df.format (date));
			String displayTime = format.format (date);
			Log.e ("nmm date", displayTime);

			holder.time.setText (displayTime);
		} catch (ParseException e) {
			e.printStackTrace ( );
			holder.time.setText ("");
		}

		holder.message.setText (StringEscapeUtils.unescapeJava (live_list.get (position).message));
	}

	@Override
	public int getItemCount() {
		return live_list.size ( );
	}

}
