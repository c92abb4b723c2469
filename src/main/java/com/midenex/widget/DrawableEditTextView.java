/*
 * Builds a labeled text field from the drawable_edit_text_view layout, whose label, editor and
 * spacer views are looked up and styled from Appearance values once in the constructor. The public
 * setters forward to those cached views. Password visibility is switched by a click listener on
 * the editor's right drawable: each right-side click flips the input type between hidden and
 * visible password and swaps the icon within the same bounds.
 */
package com.midenex.widget;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.InputFilter;
import android.text.InputType;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class DrawableEditTextView extends RootLayout {

	private TextView item;
	private DrawableEditText editor;
	private View spacer;

	public DrawableEditTextView(Context context, LayoutInflater inflater) {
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
	 * Hides the label and gives the editor width 0 with weight 1, so inside its LinearLayout
	 * parent it stretches over the row's remaining width; text then starts at the left, centred
	 * vertically.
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
	 * Replaces any filters already on the editor with this single length filter, so a limit of 8
	 * stops input at 8 characters.
	 */
	public void setTextLimit(int length) {
		InputFilter[] filterArray = new InputFilter[1];
		filterArray[0] = new InputFilter.LengthFilter(length);
		this.editor.setFilters(filterArray);
	}

	/**
	 * Turning off focus keeps the editor from taking keyboard input, and the touch, key and click
	 * listeners set on it are dropped.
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
	 * Both branches keep the text class and only swap the variation: true hides the characters,
	 * false shows them.
	 */
	public void setSecurityInput(boolean enabled) {
		if(enabled)
			this.editor.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
		else
			this.editor.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
	}
	
	/**
	 * A right drawable must already be on the editor, for example from setDrawables, because its
	 * bounds are read to size the new icon. Passing false only detaches the listener and leaves
	 * the current icon in place.
	 */
	public void enableToogleSecurity(boolean enabled,final int hidePassIcon,final int showPassIcon){
		if(!enabled) {
			editor.setDrawableClickListener(null);
			return;
		}
		editor.setDrawableClickListener(new DrawableEditText.DrawableClickListener() {
			//This method will be called when the drawables is clicked		
			public void onClick(DrawableEditText.DrawableClickListener.DrawablePosition target) {
				if (target == DrawableEditText.DrawableClickListener.DrawablePosition.RIGHT) {
					// Masks the input type and compares it with the visible-password variation to
					// tell which mode is on; visible text is then hidden and gets showPassIcon,
					// hidden text is revealed and gets hidePassIcon.
					int status=editor.getInputType() & 0x90;
					// The old icon's bounds are copied because setCompoundDrawables, unlike the
					// intrinsic-bounds variant, draws each drawable at the bounds it already has.
					Rect bounds = editor.getCompoundDrawables()[2].getBounds();
					Drawable showDrawable = null;
					if(status == InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD)
					{	
						editor.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
						showDrawable=getResources().getDrawable(showPassIcon);
					}
					else
					{
						editor.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
						showDrawable=getResources().getDrawable(hidePassIcon);
					}
					if(showDrawable != null)
						showDrawable.setBounds(bounds);
					
					// Only the right slot is filled; any left, top or bottom drawable is cleared.
					editor.setCompoundDrawables(null, null, showDrawable, null);
				}
			}
		});
		// Starts with showPassIcon, the icon the listener pairs with hidden text, whatever the
		// current input type is.
		Rect bounds = editor.getCompoundDrawables()[2].getBounds();
		Drawable showDrawable=getResources().getDrawable(showPassIcon);
		if(showDrawable != null)
			showDrawable.setBounds(bounds);
		editor.setCompoundDrawables(null, null, showDrawable, null);
	}

	@Override
	public void showSpacer() {
		this.spacer.setVisibility(View.VISIBLE);
	}

	/**
	 * Each lookup is null-checked so a layout without that view is tolerated; the spacer shows
	 * only when app_always_show_spacer is set, and showSpacer can force it visible later.
	 */
	private void initialize(LayoutInflater inflater) {
		inflater.inflate(R.layout.drawable_edit_text_view, this);
		this.item = (TextView) findViewById(R.id.edit_text_label);
		if (this.item != null) {
			this.item.setTextColor(Appearance.app_label_text_color);
			this.item.setTextSize(TypedValue.COMPLEX_UNIT_SP,
					Appearance.app_label_text_size);
		}
		this.editor = (DrawableEditText) findViewById(R.id.edit_text);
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
	}
}
