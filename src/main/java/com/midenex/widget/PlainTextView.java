/*
 * Builds a single styled line of text with a spacer line below it, inflated from a layout into
 * this view. The constructor inflates and styles the children from Appearance settings once, and
 * the other methods then change only the text, its line mode, its alignment or the spacer's
 * visibility.
 */
package com.midenex.widget;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

public class PlainTextView extends RootLayout {
	private View spacer;
	private TextView item;
	
	public PlainTextView(Context context, LayoutInflater inflater) {
		super(context);
		initialize(inflater);
	}
	
	public void setText(String v) {
		item.setText(v);
	}

	public void setText(int resid) {
		item.setText(resid);
	}
	
	/**
	 * When true, the text is kept to one line instead of wrapping onto several lines.
	 */
	public void setSingleLine(boolean singleLine)
	{
		item.setSingleLine(singleLine);
	}
	
	public void centerText()
	{
		item.setGravity(Gravity.CENTER);
	}

	@Override
	public void showSpacer() {
		spacer.setVisibility(View.VISIBLE);
	}

	
	/**
	 * The text is given the same label color and size that the label rows use. The spacer stays
	 * hidden unless app_always_show_spacer is set or showSpacer is called later.
	 */
	private void initialize(LayoutInflater inflater) {
		inflater.inflate(R.layout.plain_text_view, this);

		item = (TextView)findViewById(R.id.plain_text_view);
		if(item != null) {
			item.setTextColor(Appearance.app_label_text_color);
			item.setTextSize(TypedValue.COMPLEX_UNIT_SP, Appearance.app_label_text_size);
		}

		spacer = findViewById(R.id.spacer);
		if(spacer != null) {
			spacer.setBackgroundColor(Appearance.app_space_line_color);
			spacer.setVisibility(Appearance.app_always_show_spacer ? View.VISIBLE : View.GONE);
		}
	}

}
