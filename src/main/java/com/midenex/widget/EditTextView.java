/*
 * Builds a labeled text field from the edit_text_view layout and styles its label, editor and
 * spacer from Appearance values in the constructor. Setters forward to the cached views. Password
 * masking is tracked in the security flag, which setSecurityInput writes and the optional toggle
 * button's click handler inverts, so the flag and the input type change together.
 */
package com.midenex.widget;

import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

public class EditTextView extends RootLayout {

	private TextView item;
	private EditText editor;
	private ImageButton toggle;
	private View spacer;
	/**
	 * Starts false whatever input type the layout declares, so until setSecurityInput runs, the
	 * first toggle click masks the text.
	 */
	private boolean security=false;

	public EditTextView(Context context, LayoutInflater inflater) {
		super(context);
		initialize(inflater);
	}

	public void setLabel(String label) {
		this.item.setText(label);
	}

	public void setLabel(int resid) {
		this.item.setText(resid);
	}

	/**
	 * Hides the label; width 0 with weight 1 lets the editor fill the rest of its LinearLayout
	 * row, with text at the left, centred vertically.
	 */
	public void setInputBoxStyle() {
		this.item.setVisibility(View.GONE);

		this.editor.setLayoutParams(new LinearLayout.LayoutParams(
				0, LayoutParams.MATCH_PARENT, 1.0f));
		this.editor.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
	}

	public void setHint(String hint) {
		this.editor.setHint(hint);
	}

	public void setHint(int resid) {
		this.editor.setHint(resid);
	}

	public void setText(String text) {
		this.editor.setText(text);
	}

	public void setText(int resid) {
		this.editor.setText(resid);
	}

	public void setTextColor(int color) {
		this.editor.setTextColor(color);
	}

	/**
	 * Any filters already on the editor are replaced by this one length filter.
	 */
	public void setTextLimit(int length) {
		InputFilter[] filterArray = new InputFilter[1];
		filterArray[0] = new InputFilter.LengthFilter(length);
		this.editor.setFilters(filterArray);
	}

	/**
	 * Without focus the editor takes no keyboard input; its touch, key and click listeners are
	 * also removed.
	 */
	public void setReadOnly() {
		this.editor.setFocusable(false);
		this.editor.setOnTouchListener(null);
		this.editor.setOnKeyListener(null);
		this.editor.setOnClickListener(null);
	}

	public String getText() {
		return this.editor.getText().toString();
	}

	public void setDrawables(int left, int top, int right, int bottom) {
		if (this.editor != null)
			this.editor.setCompoundDrawablesWithIntrinsicBounds(left, top,
					right, bottom);
	}
	
	/**
	 * The flag is stored first so a later toggle click inverts the mode set here: true masks the
	 * text, and the next click passes false and reveals it.
	 */
	public void setSecurityInput(boolean enabled) {
		this.security=enabled;
		if(this.security)
			this.editor.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
		else
			this.editor.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
	}
	
	/**
	 * Does nothing when the layout has no btn_toggle. A toggleSrc of 0 keeps the button's current
	 * background. With enabled false the button is hidden but still receives the listener.
	 */
	public void enableToogleSecurity(boolean enabled,int toggleSrc){		
		if(toggle != null)
		{
			toggle.setVisibility(enabled ? View.VISIBLE : View.GONE);
			if(toggleSrc != 0)
				toggle.setBackgroundResource(toggleSrc);
			toggle.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {					
					setSecurityInput(!security);
				}
			});
		}		
	}

	@Override
	public void showSpacer() {
		this.spacer.setVisibility(View.VISIBLE);
	}

	/**
	 * Views missing from the layout are skipped; the spacer is visible only when
	 * app_always_show_spacer is set.
	 */
	private void initialize(LayoutInflater inflater) {
		inflater.inflate(R.layout.edit_text_view, this);
		this.item = (TextView) findViewById(R.id.edit_text_label);
		if (this.item != null) {
			this.item.setTextColor(Appearance.app_label_text_color);
			this.item.setTextSize(TypedValue.COMPLEX_UNIT_SP,
					Appearance.app_label_text_size);
		}
		this.editor = (EditText) findViewById(R.id.edit_text);
		if (this.editor != null) {
			this.editor.setHintTextColor(Appearance.app_editor_hint_color);
			this.editor.setTextColor(Appearance.app_editor_text_color);
			this.editor.setTextSize(TypedValue.COMPLEX_UNIT_SP,
					Appearance.app_editor_text_size);
		}
		this.spacer = findViewById(R.id.spacer);
		if (this.spacer != null) {
			this.spacer.setBackgroundColor(Appearance.app_space_line_color);
			this.spacer
					.setVisibility(Appearance.app_always_show_spacer ? View.VISIBLE
							: View.GONE);
		}
		// Kept unstyled and may be null, which enableToogleSecurity checks before use.
		toggle=(ImageButton)findViewById(R.id.btn_toggle);
	}
}
