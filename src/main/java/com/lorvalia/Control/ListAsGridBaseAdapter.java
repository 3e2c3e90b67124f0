/*
 * Maps list rows to data items by index: column i of row r shows item r × numColumns + i, and
 * getCount reports rows, not items. getView reuses a recycled row whose cell count matches
 * numColumns and passes each old cell to getItemView as its convertView. Slots past the last item
 * get invisible placeholders, so the remaining cells keep equal widths.
 */
package com.lorvalia.Control;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

/**
 * Lays a ListView's items out as a grid: each row of the list holds numColumns items, side by
 * side. Subclasses give the items through getItemCount and getItemView; a tap on an item is
 * reported with the item's index in the data.
 */
public abstract class ListAsGridBaseAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Must be at least 1, since getCount divides by it.
	 */
	private int numColumns = 1;
	private GridItemClickListener onGridClickListener;

	public ListAsGridBaseAdapter(Context context) {
		this.context = context;
	}

	public abstract int getItemCount();

	public abstract View getItemView(int position, View convertView, ViewGroup parent);

	public void setNumColumns(int numColumns) {
		this.numColumns = numColumns;
	}

	public void setOnGridClickListener(GridItemClickListener listener) {
		onGridClickListener = listener;
	}

	// 行数
	@Override
	public int getCount() {
		// Rounds up: 7 items in 3 columns give (7 + 2) / 3 = 3 rows, the last with one item and
		// two blanks.
		return (getItemCount() + numColumns - 1) / numColumns;
	}

	@Override
	public View getView(int row, View convertView, ViewGroup parent) {
		LinearLayout rowView;
		// A row is reused only when it holds exactly numColumns cells, so changing the column
		// count builds fresh rows.
		if (convertView instanceof LinearLayout && ((LinearLayout) convertView).getChildCount() == numColumns) {
			rowView = (LinearLayout) convertView;
		} else {
			rowView = new LinearLayout(context);
			rowView.setOrientation(LinearLayout.HORIZONTAL);
		}
		for (int i = 0; i < numColumns; i++) {
			final int index = row * numColumns + i;
			View old = i < rowView.getChildCount() ? rowView.getChildAt(i) : null;
			if (index >= getItemCount()) {
				// 末行空位
				if (old == null) {
					old = new View(context);
					rowView.addView(old, i, CellParams());
				}
				old.setVisibility(View.INVISIBLE);
				continue;
			}
			final View cell = getItemView(index, old, rowView);
			cell.setVisibility(View.VISIBLE);
			// Set again on each bind, so a reused cell reports the index it shows now.
			cell.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (onGridClickListener != null)
						onGridClickListener.onGridItemClicked(v, index, getItemId(index));
				}
			});
			if (cell != old) {
				if (old != null)
					rowView.removeViewAt(i);
				rowView.addView(cell, i, CellParams());
			}
		}
		return rowView;
	}

	private static LinearLayout.LayoutParams CellParams() {
		// Zero width with weight 1 splits the row equally among the cells.
		return new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
	}
}
