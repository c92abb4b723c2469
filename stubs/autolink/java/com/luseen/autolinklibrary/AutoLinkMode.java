package com.luseen.autolinklibrary;

/**
 * Stand-in for the AutoLinkTextView library's link kinds, which no registry serves: only the kind
 * WizardActivity uses, text matching a regex of its own.
 */
public enum AutoLinkMode {
	MODE_CUSTOM
}
