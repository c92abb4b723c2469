package com.luseen.autolinklibrary;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the AutoLinkTextView library, which no registry serves, with the members
 * WizardActivity calls: in the text given to setAutoLinkText, each match of the custom regex
 * (with MODE_CUSTOM added) becomes a clickable span in the custom colour, underlined when enabled,
 * that reports (MODE_CUSTOM, matched text) to the listener.
 */
public class AutoLinkTextView extends TextView {

	private final List<AutoLinkMode> mModes = new ArrayList<AutoLinkMode>();
	private String mCustomRegex;
	private int mCustomModeColor = 0xff0000ff;
	private boolean mUnderLine = false;
	private AutoLinkOnClickListener mListener;

	public AutoLinkTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setCustomRegex(String regex) {
		mCustomRegex = regex;
	}

	public void addAutoLinkMode(AutoLinkMode... modes) {
		for (AutoLinkMode mode : modes) mModes.add(mode);
	}

	public void enableUnderLine() {
		mUnderLine = true;
	}

	public void setCustomModeColor(int color) {
		mCustomModeColor = color;
	}

	public void setAutoLinkOnClickListener(AutoLinkOnClickListener listener) {
		mListener = listener;
	}

	public void setAutoLinkText(String text) {
		SpannableString spannable = new SpannableString(text);
		if (mModes.contains(AutoLinkMode.MODE_CUSTOM) && mCustomRegex != null) {
			Matcher m = Pattern.compile(mCustomRegex).matcher(text);
			while (m.find()) {
				final String matched = m.group();
				spannable.setSpan(new ClickableSpan() {
					@Override
					public void onClick(View widget) {
						if (mListener != null) mListener.onAutoLinkTextClick(AutoLinkMode.MODE_CUSTOM, matched);
					}

					@Override
					public void updateDrawState(TextPaint ds) {
						ds.setColor(mCustomModeColor);
						ds.setUnderlineText(mUnderLine);
					}
				}, m.start(), m.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		setText(spannable);
		setMovementMethod(LinkMovementMethod.getInstance());
	}
}
