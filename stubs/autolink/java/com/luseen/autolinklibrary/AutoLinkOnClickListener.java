package com.luseen.autolinklibrary;

/**
 * Stand-in for the AutoLinkTextView library's click listener: told which kind of link was
 * clicked and the text it matched.
 */
public interface AutoLinkOnClickListener {
	void onAutoLinkTextClick(AutoLinkMode autoLinkMode, String matchedText);
}
