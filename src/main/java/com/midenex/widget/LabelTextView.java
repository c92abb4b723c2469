/*
 * Builds a two-text row: a label and a value, plus a spacer line and an accessory image, all
 * inflated from a layout into this view. The constructor inflates and styles the children from
 * Appearance settings once, and the setters then pass straight through to the child TextViews.
 * Enabling or disabling the row switches the accessory's visibility and the label's color
 * together.
 */
package com.midenex.widget;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class LabelTextView extends RootLayout {
	private View spacer;
	private TextView item;
	private TextView value;
	private ImageView accessory;
	
	public LabelTextView(Context context, LayoutInflater inflater) {
		super(context);
		initialize(inflater);
	}
	
	public void setLabel(String label) {
		item.setText(label);
	}

	public void setLabel(int resid) {
		item.setText(resid);
	}
	
	/**
	 * Returns the label's current text as a String, including text that was set by resource id.
	 */
	public String getLabel() {
		return item.getText().toString();
	}
	
	public void setText(String v) {
		value.setText(v);
	}

	public void setText(int resid) {
		value.setText(resid);
	}

	public String getText() {
		return value.getText().toString();
	}


	@Override
	public void showSpacer() {
		spacer.setVisibility(View.VISIBLE);
	}

	public void showAccessory() {
		accessory.setVisibility(View.VISIBLE);
	}

	
	/**
	 * Centers the label and draws it bold through the paint's fake-bold flag, so the typeface is
	 * unchanged.
	 */
	public void setButtonStyle() {
		item.setGravity(Gravity.CENTER);
		item.getPaint().setFakeBoldText(true);
	}
	
	/**
	 * Enabling shows the accessory even if showAccessory was never called. Disabling hides it with
	 * GONE, so it takes no space, and greys the label.
	 */
	@Override
	public void setEnabled(boolean enable) {
		super.setEnabled(enable);
		if(enable) {
			accessory.setVisibility(View.VISIBLE);
			item.setTextColor(Appearance.app_label_text_color);
		}
		else {
			accessory.setVisibility(View.GONE);
			item.setTextColor(Appearance.app_inactive_text_color);
		}
	}
	
	/**
	 * Runs from the constructor after super, so the children exist only after the inflate call
	 * below. The spacer starts visible only when app_always_show_spacer is set; otherwise it stays
	 * hidden until showSpacer is called.
	 */
	private void initialize(LayoutInflater inflater) {
		inflater.inflate(R.layout.label_text_view, this);

		item = (TextView)findViewById(R.id.text_label);
		if(item != null) {
			item.setTextColor(Appearance.app_label_text_color);
			item.setTextSize(TypedValue.COMPLEX_UNIT_SP, Appearance.app_label_text_size);
		}
		value = (TextView)findViewById(R.id.text_value);
		if(value != null) {
			value.setTextColor(Appearance.app_label_value_color);
			value.setTextSize(TypedValue.COMPLEX_UNIT_SP, Appearance.app_label_value_size);
		}

		spacer = findViewById(R.id.spacer);
		if(spacer != null) {
			spacer.setBackgroundColor(Appearance.app_space_line_color);
			spacer.setVisibility(Appearance.app_always_show_spacer ? View.VISIBLE : View.GONE);
		}
		
		accessory = (ImageView)findViewById(R.id.accessory);
		accessory.setVisibility(View.GONE);
	}

}
