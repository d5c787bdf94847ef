/*
 * Builds one page of the full-size picture viewer. newInstance stores the picture address in the
 * arguments, and onCreateView reads it back, tags the zoomable view with it and asks the shared
 * Universal Image Loader to fill that view. The spinner is hidden once the loader reports an end,
 * and the loader gets a default configuration here if nothing has set one up yet.
 */
package com.talnetra.renrenxinli.widget;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.talnetra.renrenxinli.R;

/**
 * 大图浏览的一页：一张可缩放的图片。图片控件的 tag 是图片地址，PictureSlideActivity 按它找到这一页还原缩放。
 */
public class EnlargeFragment extends Fragment {

	private static final String IMAGE_URL = "url";

	/**
	 * The address travels in the arguments bundle, which the framework keeps when it recreates a
	 * fragment, so onCreateView can read it back after a restore.
	 */
	public static Fragment newInstance(String imgUrl) {
		EnlargeFragment fragment = new EnlargeFragment();
		Bundle args = new Bundle();
		args.putString(IMAGE_URL, imgUrl);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.image_detail_fragment, container, false);
		String url = getArguments().getString(IMAGE_URL);
		ZoomImageView imageView = (ZoomImageView) view.findViewById(R.id.imageView);
		final ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.progressbar);
		imageView.setTag(url);

		ImageLoader imageLoader = ImageLoader.getInstance();
		// 本页不是 Base，图片加载器可能已随别的页面销毁
		if (!imageLoader.isInited()) {
			imageLoader.init(ImageLoaderConfiguration.createDefault(getActivity()));
		}
		// Success and failure both hide the spinner once the loader reports that loading has
		// ended.
		imageLoader.displayImage(url, imageView, new SimpleImageLoadingListener() {
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				progressBar.setVisibility(View.GONE);
			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				progressBar.setVisibility(View.GONE);
			}
		});
		return view;
	}
}
