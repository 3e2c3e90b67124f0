/*
 * Shows the saved search history under a search box and sends the typed term to
 * SearchWordResultActivity. The history is one comma-joined string in MainPreferences;
 * initHistoryWord reads it and rebuilds the list each time it changes. A search saves the term,
 * opens the result screen with the term as extra "ckey", then closes this screen. The clear button
 * empties the stored history and hides the history header.
 */
package com.galvefen;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvalia.comp.MainPreferences;

import java.util.ArrayList;
import java.util.List;

public class SearchWordActivity extends FragmentActivity {

	private Button searchBtn;
	private Button clearBtn;
	List<String> wordList;
	private MainPreferences preference;
	private ListView lv;
	private ImageView clearIcon;
	private TextView hiTitle;
	private EditText searchKey;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		preference = new MainPreferences();
		preference.initPrefences(this);

		// The layout must be set before the views are looked up, and all four views must be found
		// before initHistoryWord, which uses clearBtn, hiTitle and lv.
		setContentView(R.layout.activity_searchword);

		searchBtn = (Button) findViewById(R.id.buttonsearch);
		clearBtn = (Button) findViewById(R.id.buttonClear);
		
		searchKey = (EditText)findViewById(R.id.searchKey);
		lv = (ListView)findViewById(R.id.searchKeyHistory);
		hiTitle = (TextView)findViewById(R.id.hisTitle);
		clearIcon = (ImageView)findViewById(R.id.clearWord);
		
		initHistoryWord();

		clearIcon.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Clearing the text also fires afterTextChanged, but the box is then empty, so the
				// icon stays hidden.
				clearIcon.setVisibility(View.GONE);
				searchKey.setText("");
				initHistoryWord();
			}
		});
		
		searchKey.addTextChangedListener(new TextWatcher(){    //editText监听器
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            	
            }
            public void beforeTextChanged(CharSequence s, int start,
                    int count, int after) {
            }
            // This only ever shows the icon; it is hidden only by the icon's own click handler.
            public void afterTextChanged(Editable s) { 
                if (!searchKey.getText().toString().equals("")) {  //输入框内容不为空
                	clearIcon.setVisibility(View.VISIBLE);
                }
            }
  
        }); 
		
		searchBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The term is trimmed, so input made only of spaces counts as empty and gets the
				// toast instead of a search.
				String cKey = searchKey.getText().toString().trim();
				if (cKey.equals(""))
					Toast.makeText(SearchWordActivity.this, "必须填写搜索的产品名", Toast.LENGTH_SHORT).show();
				else {
					
					preference.setSearchWord(cKey);
					
					Intent intent = new Intent();
					intent.setClass(SearchWordActivity.this, SearchWordResultActivity.class);
					intent.putExtra("ckey", cKey);
					SearchWordActivity.this.startActivity(intent);
					
					// Finishing here leaves only the result screen on the back stack.
					SearchWordActivity.this.finish();

				}
			}
		});
		
		clearBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				preference.setSearchWord("");
				initHistoryWord();
				
				// These views are hidden here because initHistoryWord only ever makes them
				// visible, never hides them.
				clearBtn.setVisibility(View.GONE);
				hiTitle.setVisibility(View.GONE);
			}
		});
	 }
	
	private void initHistoryWord(){
		
		wordList = new ArrayList<String>();

		// getSearchWord must not return null, because equals is called on its result.
		String wordHistory = preference.getSearchWord();
		
		if(!wordHistory.equals("")){
			clearBtn.setVisibility(View.VISIBLE);
			hiTitle.setVisibility(View.VISIBLE);
			// For example, "shoes,bags" gives two rows. split drops trailing empty pieces, but
			// "a,,b" still gives an empty middle row.
			String[] hs = wordHistory.split(",");
			for(int i=0;i<hs.length;i++)
				wordList.add(hs[i]);
		}
		SearchWordAdapter adapter = new SearchWordAdapter(SearchWordActivity.this,wordList);
		
		lv.setAdapter(adapter);
		
		ViewGroup.LayoutParams params = lv.getLayoutParams();   
		// Each row gets 100 pixels, so three words give 300 and an empty history gives height 0.
		params.height = 100 * wordList.size();   
		lv.setLayoutParams(params); 
		
	}
}
