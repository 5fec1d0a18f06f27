/*
 * A plain holder that SwitchButton reads through package fields. Its setters change values without
 * redrawing anything, so a change shows only after setConfiguration or a later redraw.
 */
package cn.melvotra.td.ui.view.switchButton;

/**
 * Look of a SwitchButton: size and corner radius in dp (turned into pixels with the screen
 * density), label text size, style and thumb anchor. One config may be shared by several switches.
 */
public class SwitchButtonConfig {

	final float density;
	int style;
	int anchor;
	int width = 32;
	int height = 18;
	float textSize = 10f;
	float radius = 2f;

	private SwitchButtonConfig(float density) {
		this.density = density;
	}

	public static SwitchButtonConfig fromDensity(float density) {
		return new SwitchButtonConfig(density);
	}

	public void setStyle(int style) {
		this.style = style;
	}

	public void setAnchor(int anchor) {
		this.anchor = anchor;
	}

	public void setSize(int width, int height) {
		this.width = width;
		this.height = height;
	}

	public void setTextSize(float textSize) {
		this.textSize = textSize;
	}

	public void setRadius(float radius) {
		this.radius = radius;
	}

	int px(float dp) {
		// Rounds to the nearest pixel: 2 dp at density 1.5 gives 3.5, which is cut to 3.
		return (int) (dp * density + 0.5f);
	}
}
