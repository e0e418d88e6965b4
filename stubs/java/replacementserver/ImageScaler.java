/* The replacement server's image scaling: a stored picture at the size a client asks for. */
package replacementserver;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

final class ImageScaler {
    private ImageScaler() {
    }

    /** A width or height of 0 keeps the aspect from the other; both 0 keep the picture's size. */
    static byte[] scale(byte[] png, int width, int height) throws IOException {
        BufferedImage source = ImageIO.read(new ByteArrayInputStream(png));
        if (width <= 0 && height <= 0) return png;
        if (width <= 0) width = Math.max(1, source.getWidth() * height / source.getHeight());
        if (height <= 0) height = Math.max(1, source.getHeight() * width / source.getWidth());

        BufferedImage scaled = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = scaled.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        g.drawImage(source, 0, 0, width, height, null);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(scaled, "png", out);
        return out.toByteArray();
    }
}
