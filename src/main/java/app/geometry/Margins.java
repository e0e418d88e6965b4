package app.geometry;

/**
 * Margins with start, top, bottom and end values
 * Default values are equal to 0 so needs to be set up
 */
public class Margins {

    public int start = 0;
    public int top = 0;
    public int bottom = 0;
    public int end = 0;

    /**
     * Sum of start and end; start 8 and end 16 give 24.
     */
    public int horizontal() {
        return end + start;
    }

    public int vertical() {
        return top + bottom;
    }

}
