package cn.melvotra.td.model;

/**
 * Only index has accessors. Title, subtitle and summary start as empty strings.
 */
public class PageState {

	int index;
	String title = "";
	String subtitle = "";
	String summary = "";

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}
	
}
