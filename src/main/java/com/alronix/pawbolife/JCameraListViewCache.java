/*
 * Holds one list row's child views, looking each one up by id on first request and keeping it for
 * later calls, so a recycled row skips repeated findViewById searches. The adapter stores one
 * instance in each row's tag.
 */
package com.alronix.pawbolife;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

public class JCameraListViewCache {
	/**
	 * The row must contain the ids used below; a missing id leaves the field null, so the getter
	 * returns null and searches again on the next call.
	 */
	private View rowView = null;
	private ImageView ImageIcon = null;
	private TextView TextName = null;
	private TextView TextState = null;
	private ImageButton playBtn = null;
	private ProgressBar progressbar;

	public JCameraListViewCache(View rowView) {
		this.rowView = rowView;
	}

	public ImageView getCameraIcon() {
		if (ImageIcon == null) {
			ImageIcon = (ImageView) rowView.findViewById(R.id.camera_icon);
		}
		return ImageIcon;
	}

	public TextView getCameraName() {
		if (TextName == null) {
			TextName = (TextView) rowView.findViewById(R.id.camera_name);
		}
		return TextName;
	}

	public TextView getCameraState() {
		if (TextState == null) {
			TextState = (TextView) rowView.findViewById(R.id.camera_state);
		}
		return TextState;
	}

	public ImageButton getPlayButton() {
		if (playBtn == null) {
			playBtn = (ImageButton) rowView.findViewById(R.id.btn_play);
		}
		return playBtn;
	}

	public ProgressBar getProgressBar() {
		if (progressbar == null) {
			progressbar = (ProgressBar) rowView.findViewById(R.id.progressbar);
		}
		return progressbar;
	}

	/**
	 * The play button and progress bar share a spot, so exactly one of them is visible at a time.
	 */
	public void showProgressBar(boolean show) {
		if(show) {
			// GONE rather than INVISIBLE lets the visible view take the shared spot.
			getPlayButton().setVisibility(View.GONE);
			getProgressBar().setVisibility(View.VISIBLE);
		}else{
			getProgressBar().setVisibility(View.GONE);
			getPlayButton().setVisibility(View.VISIBLE);
		}
	}
}
