package lab.yahami.igetter.database.model.igmodel;

/**
 * Media size in pixels, from the JSON keys width and height.
 */
public class IG_5_Dimensions {
    private int height;
    private int width;

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }
}
