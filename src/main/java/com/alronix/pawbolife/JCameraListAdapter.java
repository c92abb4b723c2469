/*
 * Binds a list of JCamera entries to ListView rows, reusing each row's views through a
 * JCameraListViewCache kept in the row's tag. For each row it asks the app's AsyncImageLoader for
 * a 320x180 thumbnail when the file exists, passing this adapter as the callback. The item's state
 * then sets the status text, play button image and icon. The hosting activity must be a
 * MainActivity, since play button clicks are sent to it.
 */
package com.alronix.pawbolife;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.midenex.util.AsyncImageLoader;
import com.midenex.util.Util;

import java.util.List;

public class JCameraListAdapter extends ArrayAdapter<JCamera> implements AsyncImageLoader.ImageCallback {
	private List<JCamera> data;
	private ListView listView;
	private JCameraApp mApp;

	public JCameraListAdapter(Activity activity, ListView listView, List<JCamera> data) {
		super(activity, 0, data);
		this.listView = listView;
		this.data = data;
		this.mApp = (JCameraApp) activity.getApplication();
	}

	public int getCount() {
		// Null data gives an empty list instead of a crash; getItem has no such guard.
		return data != null ? data.size() : 0;
	}

	public JCamera getItem(int position) {
		return data.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup paret) {
		Activity activity = (Activity) getContext();
		JCameraListViewCache viewcache;

		if (convertView == null) {
			convertView = activity.getLayoutInflater().inflate(R.layout.list_item,
					null);
			viewcache = new JCameraListViewCache(convertView);
			convertView.setTag(viewcache);
		} else {
			viewcache = (JCameraListViewCache)convertView.getTag();
		}

		Bitmap bitmap = null;
		String pic = JCameraApp.getThumbnailPath(getItem(position).getDID(), false);
		// Tagging the icon with the DID lets imageLoaded find this row's ImageView later through
		// findViewWithTag; on a recycled row the tag moves to the current item.
		viewcache.getCameraIcon().setTag(getItem(position).getDID());
				
		if(pic != null && Util.fileExists(pic)) {
			// The item's updated flag is passed in before it is cleared below, so it reaches only
			// one load request.
			bitmap = mApp.getAsyncImageLoader().loadBitmap(getItem(position)
					.getDID(), pic, getItem(position).getUpdated(), 320,
					180, this);
		}

		if (getItem(position).getUpdated()) {
			getItem(position).setUpdated(false);
		}
		
		// The position tag tells MainActivity's click handler which camera was tapped.
		viewcache.getPlayButton().setTag(position);
		viewcache.getPlayButton().setOnClickListener((MainActivity) activity);

		viewcache.getCameraName().setText(getItem(position).getName());
		viewcache.showProgressBar(getItem(position).getState() == 1);

		if (bitmap != null) {
			viewcache.getCameraIcon().setImageBitmap(bitmap);
		} else {
			// With no file or no bitmap returned yet, the online background shows until
			// imageLoaded replaces it.
			viewcache.getCameraIcon().setImageResource(R.drawable.ic_onlinebg);
		}
		
		// 1: connecting, 2: offline, 4: wrong password; other states leave the row unchanged
		switch(getItem(position).getState()) {
		case 0:
		case 3:
			// States 0 and 3 clear text and button images left over from a recycled row.
			viewcache.getCameraState().setText(null);
			viewcache.getPlayButton().setImageResource(R.drawable.ic_play);
			break;
		case 1:
			viewcache.getCameraState().setText(R.string.connecting);
			break;
		case 2:
			viewcache.getCameraState().setText(R.string.connect_fail);
			viewcache.getPlayButton().setImageResource(R.drawable.ic_reconnectwhenoffline);
			viewcache.getCameraIcon().setImageResource(R.drawable.ic_offlinebg);
			break;
		case 4:
			viewcache.getCameraState().setText(R.string.error_wrongpassword);
			viewcache.getPlayButton().setImageResource(R.drawable.ic_lock);
			viewcache.getCameraIcon().setImageResource(R.drawable.ic_wrongpasswordbg);
			break;
		}

		return convertView;
	}

	@Override
	public void imageLoaded(Bitmap bitmap, String did) {
		// States 2 and 4 keep the icon that getView gave them.
		for(int i = 0; i < getCount(); i++)
			if(Util.CompareDID(getItem(i).getDID(), did) && (getItem(i).getState() == 2 || getItem(i).getState() == 4))
				return;
		// Null means no row currently shown holds that DID, for example because it scrolled away,
		// so the bitmap is not set anywhere.
		ImageView imageView = (ImageView)this.listView.findViewWithTag(did);
		if(imageView != null) {
			imageView.setImageBitmap(bitmap);
		}
	}
}
