/*
 * Process-wide static styling. A value set by one screen stays in force for every later screen
 * until something sets it again. Colors are opaque ARGB ints made by Color.rgb.
 */
package com.midenex.widget;

import android.graphics.Color;

/**
 * Styles the row widgets read when they are built. Sizes are in sp. A screen sets these before
 * it inflates its widgets.
 */
public class Appearance {
	public static int app_label_text_color = Color.rgb(0x33, 0x33, 0x33);
	public static int app_label_text_size = 16;
	public static int app_label_value_color = Color.rgb(0x75, 0x75, 0x75);
	public static int app_label_value_size = 16;
	public static int app_editor_text_color = Color.rgb(0x21, 0x21, 0x21);
	public static int app_editor_hint_color = Color.rgb(0x9E, 0x9E, 0x9E);
	public static int app_editor_text_size = 16;
	public static int app_inactive_text_color = Color.rgb(0xB0, 0xB0, 0xB0);
	public static int app_space_line_color = Color.rgb(0xDD, 0xDD, 0xDD);
	public static boolean app_always_show_spacer = false;
	/**
	 * Background resource of a GroupedTextView; 0 for none.
	 */
	public static int app_group_view_border = 0;
}
