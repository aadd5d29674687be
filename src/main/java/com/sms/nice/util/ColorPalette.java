/*
 * Hands out colors picked at random from a fixed list. The shared default palette holds fourteen
 * packed color ints, and fromColors wraps any other list.
 */
package com.sms.nice.util;

import java.util.Arrays;
import java.util.List;
import java.util.Random;

public class ColorPalette {

    public static ColorPalette defaultPalette = fromColors(Arrays.asList(
            0xFF2093CD,
            0xFF009688,
            0xFF4CAF50,
            0xFF2196F3,
            0xFF607D8B,
            0xFF689F38,
            0xFF03B9CB,
            0xFF5B78D5,
            0xFFF28120,
            0xFFE868FF,
            0xFF9A6EE9,
            0xFFD4947E,
            0xFFF476A7,
            0xFFFF9B7C
    ));

    public static ColorPalette fromColors(List<Integer> colors) {
        return new ColorPalette(colors);
    }

    private final List<Integer> colors;
    private final Random random;

    private ColorPalette(List<Integer> colors) {
        this.colors = colors;
        this.random = new Random(System.currentTimeMillis());
    }

    public int nextColor() {
        // Picks a uniformly random index below the list size, so the same color can come back
        // twice in a row; an empty list makes nextInt throw IllegalArgumentException.
        return this.colors.get(this.random.nextInt(this.colors.size()));
    }
}
