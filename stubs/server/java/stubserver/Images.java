/*
 * Stand-in for the company server, not the real one.
 * Small image helpers: a generated avatar for seeded users and chat-picture thumbnails.
 */
package stubserver;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

final class Images {
	private Images() {
	}

	/** A 96x96 PNG: a coloured disc on white, the colour picked from seed. */
	static byte[] avatar(int seed) throws IOException {
		BufferedImage img = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, 96, 96);
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g.setColor(Color.getHSBColor((seed & 0xff) / 255f, 0.55f, 0.85f));
		g.fillOval(8, 8, 80, 80);
		g.dispose();
		return encode(img, "png");
	}

	/** A JPEG at most 200 px on its longer side; the original bytes when they are no image. */
	static byte[] thumbnail(byte[] original) {
		try {
			BufferedImage src = ImageIO.read(new ByteArrayInputStream(original));
			if (src == null) return original;
			double k = Math.min(1.0, 200.0 / Math.max(src.getWidth(), src.getHeight()));
			int w = Math.max(1, (int) (src.getWidth() * k)), h = Math.max(1, (int) (src.getHeight() * k));
			BufferedImage dst = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
			Graphics2D g = dst.createGraphics();
			g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
			g.drawImage(src, 0, 0, w, h, Color.WHITE, null);
			g.dispose();
			return encode(dst, "jpg");
		} catch (IOException | RuntimeException e) {
			return original;
		}
	}

	private static byte[] encode(BufferedImage img, String format) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, format, out);
		return out.toByteArray();
	}
}
