/*
 * Bean whose setters store values as given; nothing is parsed or compared here, so version strings
 * stay plain text.
 */
package cn.melvotra.td.model;

/**
 * A newer app version offered by the server. Only path can be read back. versionCode,
 * outerVersion and explain have setters but no getters.
 */
public class UpdateInfo {
	private String versionCode;
	private String outerVersion;
	private String path;
	private String explain;

	/**
	 * Null until setPath is called.
	 */
	public String getPath() {
		return path;
	}
	public void setVersionCode(String versionCode) {
		this.versionCode = versionCode;
	}
	public void setOuterVersion(String outerVersion) {
		this.outerVersion = outerVersion;
	}
	public void setExplain(String explain) {
		this.explain = explain;
	}
	public void setPath(String path) {
		this.path = path;
	}
}
