package com.lt.pms.yl.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.lt.pms.yl.activity.explorer.NativeImageLoader;

import java.util.List;

/**
 * 图片缩略图网格. Each cell is tagged with its path, so an image loaded later finds its cell in the
 * grid (or none, when the cell was reused meanwhile).
 */
public class ShowImageAdapter extends BaseAdapter {

	private Context mContext;
	private List<String> mList;
	private GridView mGridView;

	public ShowImageAdapter(Context context, List<String> list, GridView gridView) {
		mContext = context;
		mList = list;
		mGridView = gridView;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public String getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView iv = (ImageView) convertView;
		if (iv == null) {
			iv = new ImageView(mContext);
			int size = (int) (100 * mContext.getResources().getDisplayMetrics().density);
			iv.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, size));
			iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
		}
		String path = getItem(position);
		iv.setTag(path);
		Bitmap bitmap = NativeImageLoader.getInstance().loadNativeImage(path, null,
				new NativeImageLoader.NativeImageCallBack() {

					@Override
					public void onImageLoader(Bitmap bitmap, String path) {
						ImageView view = (ImageView) mGridView.findViewWithTag(path);
						if (view != null && bitmap != null) {
							view.setImageBitmap(bitmap);
						}
					}
				});
		iv.setImageBitmap(bitmap);
		return iv;
	}
}
