import java.util.Random;

/**
 * Integer helpers for the 128x128 layout and for shuffling the board.
 */
public final class MathUtil {

    private static final Random random = new Random();

    private MathUtil() {
    }

    /**
     * The offset that centres size in total, e.g. 1 for 126 pixels on a 128 pixel screen;
     * negative when size is larger than total.
     */
    public static int centerOffset(int total, int size) {
        // Integer division truncates toward zero, e.g. total 128 and size 131 give -1.
        return (total - size) / 2;
    }

    /**
     * A value in [min, max).
     */
    public static int random(int min, int max) {
        // max must exceed min, since nextInt rejects a bound of zero or less.
        return min + random.nextInt(max - min);
    }
}
