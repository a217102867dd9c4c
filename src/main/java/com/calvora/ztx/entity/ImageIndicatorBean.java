/*
 * Pairs an ImageLoadType, JSON or LIST, with the ImageLoad.LoadType saying whether images come
 * from files or URLs.
 */
package com.calvora.ztx.entity;

import com.calvora.ztx.common.ImageLoad;

public class ImageIndicatorBean {
	
	public ImageIndicatorBean(ImageLoadType ivType, ImageLoad.LoadType imgType) {
		this.ivType = ivType;
		this.imgType = imgType;
	}

	public enum ImageLoadType {
		JSON, LIST
	}
	
	public ImageLoadType ivType;
	public ImageLoad.LoadType imgType;
	
}
