package com.my.city.app.beans;

import android.graphics.Bitmap;

/**
 * A photo picked or taken for a report: a file path, or the bitmap itself when there is no file.
 */
public class MediaObject {

	public enum MediaConvertType { JPEG, PNG }

	private String mediaPath = "";
	private String mediaName = "";
	private Bitmap imageSelf;
	private MediaConvertType imageConvertType = MediaConvertType.JPEG;

	public String getMediaPath() { return mediaPath; }
	public void setMediaPath(String mediaPath) { this.mediaPath = mediaPath; }
	public String getMediaName() { return mediaName; }
	public void setMediaName(String mediaName) { this.mediaName = mediaName; }
	public Bitmap getImageSelf() { return imageSelf; }
	public void setImageSelf(Bitmap imageSelf) { this.imageSelf = imageSelf; }
	public MediaConvertType getImageConvertType() { return imageConvertType; }
	public void setImageConvertType(MediaConvertType imageConvertType) { this.imageConvertType = imageConvertType; }
}
