/*
 * Lazy, process-wide singleton that loads an image URL into an ImageView.
 */
package com.quarivel.toole;

import android.widget.ImageView;

import com.bumptech.glide.Glide;

/** 网络图片（头像）加载，由Glide完成异步加载与磁盘缓存 */
public class ImageLoader {

	public enum Type {
		FIFO, LIFO
	}

	private static ImageLoader instance;

	/**
	 * synchronized so two threads cannot both create an instance.
	 */
	public static synchronized ImageLoader getInstance(int threadCount, Type type) {
		if (instance == null) {
			instance = new ImageLoader();
		}
		return instance;
	}

	public void loadImage(String url, ImageView imageView) {
		// Glide.with ties the request to the view's context.
		Glide.with(imageView.getContext()).load(url).into(imageView);
	}
}
