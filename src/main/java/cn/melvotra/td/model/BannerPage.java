/*
 * Data holder for one banner slide; from outside the package only the image id can be read or set.
 */
package cn.melvotra.td.model;

/**
 * Only imageId has accessors. Title, subtitle and summary start as empty strings.
 */
public class BannerPage {

	int imageId;
	String title = "";
	String subtitle = "";
	String summary = "";

	public int getImageId() {
		return imageId;
	}

	public void setImageId(int imageId) {
		this.imageId = imageId;
	}
	
}
