/*
 * Shows a filter panel with a minimum price, a maximum price and a source choice of three radio
 * buttons, prefilled from the "sp", "ep" and "fc" arguments. Pressing submit reads the panel back
 * and hands the source code and both prices to the ProductFiliter given to the constructor. The
 * arguments Bundle must be set before the view is created, because onCreateView reads it without a
 * null check.
 */
package com.galvefen;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.lorvalia.entities.ProductFiliter;

/**
 * Fragments need a no-argument constructor to be recreated. When that happens, myFiliter stays
 * null and the submit button reports to no one.
 */
@SuppressLint("ValidFragment") 
public class product_filterTT extends Fragment {
	int[] leftData; 
	private View gridView_layout;
	EditText sPEdit,ePEdit;
	RadioGroup fClassGroup;
	private RelativeLayout layoutSearch,layoutSearch1;
	private EditText sEdit;
	private int sPrice;
	private int ePrice;
	private int fClass;
	private ProductFiliter myFiliter;
	public product_filterTT(){
	}
	public product_filterTT(ProductFiliter myListener1){
	      myFiliter = myListener1;
	 }
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		sPrice = getArguments().getInt("sp");
		ePrice = getArguments().getInt("ep");
		fClass = getArguments().getInt("fc");
		// The order is start price, end price, source code, and the index checks below rely on it.
		leftData = new int[] { sPrice, ePrice, fClass };
        gridView_layout = inflater.inflate(R.layout.category_right, container, false);
        gridView_layout.setEnabled(false);
        sPEdit = (EditText)gridView_layout.findViewById(R.id.edit_min_price);
        ePEdit = (EditText)gridView_layout.findViewById(R.id.edit_max_price);
        fClassGroup = (RadioGroup)gridView_layout.findViewById(R.id.radio_gp);
        // A value of 0 means unset, so the field stays empty rather than showing 0.
        if (leftData[0] > 0)sPEdit.setText(leftData[0]+"");
        if (leftData[1] > 0)ePEdit.setText(leftData[1]+"");
        // Source code 1 checks rbt_tianmao, 2 checks rbt_taobao, and any other positive value
        // checks rbt_all; 0 leaves no button checked.
        if (leftData[2] > 0){
        	if (leftData[2] ==1){
        		RadioButton rb1 = (RadioButton)gridView_layout.findViewById(R.id.rbt_tianmao);
        		rb1.setChecked(true);
        	}else if (leftData[2]==2){
        		RadioButton rb1 = (RadioButton)gridView_layout.findViewById(R.id.rbt_taobao);
        		rb1.setChecked(true);
        	}else{
        		RadioButton rb1 = (RadioButton)gridView_layout.findViewById(R.id.rbt_all);
        		rb1.setChecked(true);
        	}
        }
        
        Button rBtn = (Button)gridView_layout.findViewById(R.id.btn_submit);
        rBtn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view) {
				// Empty price fields submit 0, the same unset value read in onCreateView. For
				// example, min "50" with an empty max gives sP 50 and eP 0.
				int sP = 0,eP = 0;
				int fClass = 0;
				if (!product_filterTT.this.sPEdit.getText().toString().equals("")) sP =Integer.parseInt(product_filterTT.this.sPEdit.getText().toString());
				if (!product_filterTT.this.ePEdit.getText().toString().equals("")) eP = Integer.parseInt(product_filterTT.this.ePEdit.getText().toString());
				// Only the two named buttons map to a code; rbt_all and no selection both submit
				// 0.
				if (product_filterTT.this.fClassGroup.getCheckedRadioButtonId() ==R.id.rbt_tianmao){
					fClass=1;
				}else if (product_filterTT.this.fClassGroup.getCheckedRadioButtonId() ==R.id.rbt_taobao){
					fClass=2;
				}
				// The arguments go in the order source code, start price, end price.
				if (product_filterTT.this.myFiliter != null) product_filterTT.this.myFiliter.fromClass(fClass, sP, eP);
			}
        	
        });
		return gridView_layout;
    }
}
