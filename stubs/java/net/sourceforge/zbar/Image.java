/*
 * Stand-in for ZBar's Image (its native library cannot load here): the pixels of a picture, which
 * ImageScanner hands to zxing.
 */
package net.sourceforge.zbar;

public class Image {
    final int width;
    final int height;
    final String format;
    int[] data;

    public Image(int width, int height, String format) {
        this.width = width;
        this.height = height;
        this.format = format;
    }

    public void setData(int[] data) {
        this.data = data;
    }

    /** The same pixels under another format name; zxing reads the colour pixels itself. */
    public Image convert(String format) {
        Image converted = new Image(width, height, format);
        converted.data = data;
        return converted;
    }
}
