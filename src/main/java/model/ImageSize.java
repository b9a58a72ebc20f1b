package model;

/**
 * The pixel size of the image a panel shows.
 */
public class ImageSize {
    private final int width;
    private final int height;

    public ImageSize(final int width, final int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }
}
