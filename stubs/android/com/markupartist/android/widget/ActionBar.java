// Stand-in for the markupartist android-actionbar library's ActionBar widget.
package com.markupartist.android.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ActionBar extends LinearLayout {

	private final TextView title;

	/**
	 * Builds only a title view in code, unlike the library, which inflates its own layout with
	 * separate home, title, progress and action areas.
	 */
	public ActionBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		setBackgroundColor(0xFF2E4A6B);
		setMinimumHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48, getResources().getDisplayMetrics()));
		title = new TextView(context);
		title.setTextColor(Color.WHITE);
		title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		title.setTypeface(Typeface.DEFAULT_BOLD);
		title.setPadding(16, 0, 16, 0);
		title.setSingleLine(true);
		title.setEllipsize(TextUtils.TruncateAt.END);
		addView(title, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
	}

	public void setTitle(CharSequence text) {
		title.setText(text);
	}

	public void setTitle(int resId) {
		title.setText(resId);
	}

	public void addAction(final Action action) {
		ImageButton button = new ImageButton(getContext());
		button.setImageResource(action.getDrawable());
		button.setBackground(null);
		button.setPadding(12, 12, 12, 12);
		button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				action.performAction(view);
			}
		});
		addView(button, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
	}

	public void removeAllActions() {
		// Keeps the title at child 0.
		removeViews(1, getChildCount() - 1);
	}

	public interface Action {
		int getDrawable();

		void performAction(View view);
	}
}
