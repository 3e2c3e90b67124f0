/*
 * Builds cancelable loading dialogs. Each variant inflates its own layout, starts the loading
 * animation on the view with id img and wraps the view in a Dialog of the given style. Two
 * variants then fill a text view with a message, or with a price after the yuan sign.
 */
package com.lorvalia.comp;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvefen.R;

/**
 * 加载中对话框
 */
public class ShowDialog {

	public static Dialog createLoadingDialog(Context context) {
		return create(context, R.layout.wait_loading1, R.style.loading_dialog);
	}

	// 带提示文字的加载框
	public static Dialog createLoadingDialog(Context context, String msg) {
		Dialog dialog = create(context, R.layout.wait_loading, R.style.loading_dialog);
		((TextView) dialog.findViewById(R.id.tipTextView)).setText(msg);
		return dialog;
	}

	// 商品页加载框，显示促销价
	public static Dialog createLoadingDialogPrice(Context context, String price) {
		Dialog dialog = create(context, R.layout.wait_loading2, R.style.product_dialog);
		((TextView) dialog.findViewById(R.id.loading_font)).setText("￥" + price);
		return dialog;
	}

	private static Dialog create(Context context, int layout, int style) {
		View v = LayoutInflater.from(context).inflate(layout, null);
		// Every layout passed in must hold an ImageView with id img; the animation starts before
		// the dialog is shown.
		ImageView img = (ImageView) v.findViewById(R.id.img);
		img.startAnimation(AnimationUtils.loadAnimation(context, R.anim.loading_animation));
		Dialog dialog = new Dialog(context, style);
		dialog.setCancelable(true);
		dialog.setContentView(v);
		return dialog;
	}
}
