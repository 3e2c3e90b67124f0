/*
 * Feeds a list of words to a ListView, one text row per word. Tapping a row opens
 * SearchWordResultActivity with that word as the "ckey" extra.
 */
package com.galvefen;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TableLayout;
import android.widget.TextView;

import java.util.List;

public class SearchWordAdapter extends BaseAdapter {

	List<String> wordArray;
	private Context context;
	private LayoutInflater mInflater;
	private int pcount = 0;
	
	public SearchWordAdapter(Context context, List<String> mlist) {
		// The caller's list is kept by reference, so addItem and outside changes affect the same
		// list.
		wordArray = mlist;
		this.context=context;
		mInflater = (LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return wordArray.size();
	}

	@Override
	public Object getItem(int position) {
		return wordArray.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids follow list order, not the words.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		final ViewHolder holder;
		// A saved holder is reused only from a tagged recycled view; otherwise a new row is
		// inflated.
		if (convertView == null || convertView.getTag() == null) {
          
			holder = new ViewHolder();			

			convertView = mInflater.inflate(R.layout.word_item, null);

			holder.wordView = (TextView) convertView.findViewById(R.id.wordText);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		
		holder.wordView.setText(wordArray.get(position));
		
		// The word is captured in a final local so the listener below can open the search for this
		// row.
		final String cWord = wordArray.get(position);
		
		TableLayout itemtable = (TableLayout) convertView.findViewById(R.id.itemtable);
		
		// A new listener is set on every call, so a recycled row always opens the word at its
		// current position.
		itemtable.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(context, SearchWordResultActivity.class);
				intent.putExtra("ckey", cWord);
				// NEW_TASK lets startActivity work even when the given context is not an Activity.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			}
		});
			
		return convertView;
	}
	
	
	public void addItem(String items) {
		wordArray.add(items);
	}
	
	class ViewHolder {
		TextView wordView;
	}
}
