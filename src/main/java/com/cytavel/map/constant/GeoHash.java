/*
 * Encodes latitude and longitude as geohash strings and finds neighbouring cells by editing a hash
 * character by character. encode bisects longitude and latitude alternately, five bits per base-32
 * character. The static block fills the per-length cell sizes that getCellSize and findLevel read.
 * For neighbours, CHAR_POSITIONS gives each character's row and column in the 8×4 NEIGHBOR_CHARS
 * grid, and stepLatitude and stepLongitude move one cell in it, carrying into the prefix at a grid
 * edge; south, north, west and east are one-step wrappers over them.
 */
package com.cytavel.map.constant;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class GeoHash {
    /**
     * The geohash alphabet, with a, i, l and o left out; a character's index here is its 5-bit
     * value.
     */
    private static final char[] BASE32_CHARS = {'0', '1', '2', '3', '4', '5',
            '6', '7', '8', '9', 'b', 'c', 'd', 'e', 'f', 'g', 'h', 'j', 'k',
            'm', 'n', 'p', 'q', 'r', 's', 't', 'u', 'v', 'w', 'x', 'y', 'z'};

    /**
     * Upper bound on hash length: encode clamps to it, and the cell-size tables have entries 0
     * through 24.
     */
    public static final int MAX_PRECISION = 24;

    private static final int DEFAULT_PRECISION = 10;
    /**
     * Factor applied by getScaledCellSize and divided out again by findScaledLevel.
     */
    private static final double SCALE = 100000.0;

    /**
     * Bit weights from most to least significant, so the first bisection of each character sets
     * the 16 bit.
     */
    private static final int[] BITS = {16, 8, 4, 2, 1};

    private static final int[] CHAR_INDEX = new int[BASE32_CHARS[BASE32_CHARS.length - 1] - BASE32_CHARS[0] + 1];

    /**
     * Characters sit where their bits place them. On odd positions (1st, 3rd, …) a character holds
     * three longitude and two latitude bits, so its row (0–7) is the longitude step and its column
     * (0–3) the latitude step; on even positions the roles swap. E.g. '2' differs from '0' only in
     * its lowest latitude bit on odd positions, one column over.
     */
    public static final char[][] NEIGHBOR_CHARS = new char[][] {
            new char[]{'0', '2', '8', 'b'},
            new char[]{'1', '3', '9', 'c'},
            new char[]{'4', '6', 'd', 'f'},
            new char[]{'5', '7', 'e', 'g'},
            new char[]{'h', 'k', 's', 'u'},
            new char[]{'j', 'm', 't', 'v'},
            new char[]{'n', 'q', 'w', 'y'},
            new char[]{'p', 'r', 'x', 'z'},
    };

    /**
     * Inverse of NEIGHBOR_CHARS, mapping each character to {row, column}; a character outside the
     * alphabet has no entry, and stepping from it throws a NullPointerException when pos is read.
     */
    public static final Map<String, int[]> CHAR_POSITIONS = new HashMap<>();

    /**
     * Cell height and width in degrees for each hash length; index 0 is the whole globe, 180 by
     * 360.
     */
    private static final double[] LAT_CELL_SIZE = new double[MAX_PRECISION + 1];
    private static final double[] LON_CELL_SIZE = new double[MAX_PRECISION + 1];

    static {
        CHAR_POSITIONS.put("0", new int[]{ 0, 0 });
        CHAR_POSITIONS.put("2", new int[]{ 0, 1 });
        CHAR_POSITIONS.put("8", new int[]{ 0, 2 });
        CHAR_POSITIONS.put("b", new int[]{ 0, 3 });

        CHAR_POSITIONS.put("1", new int[]{ 1, 0 });
        CHAR_POSITIONS.put("3", new int[]{ 1, 1 });
        CHAR_POSITIONS.put("9", new int[]{ 1, 2 });
        CHAR_POSITIONS.put("c", new int[]{ 1, 3 });

        CHAR_POSITIONS.put("4", new int[]{ 2, 0 });
        CHAR_POSITIONS.put("6", new int[]{ 2, 1 });
        CHAR_POSITIONS.put("d", new int[]{ 2, 2 });
        CHAR_POSITIONS.put("f", new int[]{ 2, 3 });

        CHAR_POSITIONS.put("5", new int[]{ 3, 0 });
        CHAR_POSITIONS.put("7", new int[]{ 3, 1 });
        CHAR_POSITIONS.put("e", new int[]{ 3, 2 });
        CHAR_POSITIONS.put("g", new int[]{ 3, 3 });

        CHAR_POSITIONS.put("h", new int[]{ 4, 0 });
        CHAR_POSITIONS.put("k", new int[]{ 4, 1 });
        CHAR_POSITIONS.put("s", new int[]{ 4, 2 });
        CHAR_POSITIONS.put("u", new int[]{ 4, 3 });

        CHAR_POSITIONS.put("j", new int[]{ 5, 0 });
        CHAR_POSITIONS.put("m", new int[]{ 5, 1 });
        CHAR_POSITIONS.put("t", new int[]{ 5, 2 });
        CHAR_POSITIONS.put("v", new int[]{ 5, 3 });

        CHAR_POSITIONS.put("n", new int[]{ 6, 0 });
        CHAR_POSITIONS.put("q", new int[]{ 6, 1 });
        CHAR_POSITIONS.put("w", new int[]{ 6, 2 });
        CHAR_POSITIONS.put("y", new int[]{ 6, 3 });

        CHAR_POSITIONS.put("p", new int[]{ 7, 0 });
        CHAR_POSITIONS.put("r", new int[]{ 7, 1 });
        CHAR_POSITIONS.put("x", new int[]{ 7, 2 });
        CHAR_POSITIONS.put("z", new int[]{ 7, 3 });

        Arrays.fill(CHAR_INDEX, -500);
        for (int i = 0; i < BASE32_CHARS.length; i++) {
            CHAR_INDEX[BASE32_CHARS[i] - BASE32_CHARS[0]] = i;
        }

        LAT_CELL_SIZE[0] = 90 * 2.0F;
        LON_CELL_SIZE[0] = 180 * 2.0F;
        boolean bool = false;
        // Odd lengths add three longitude and two latitude bits (width /8, height /4) and even
        // lengths the reverse, so lengths 1, 2 and 3 give 45×45, 5.625×11.25 and 1.40625×1.40625
        // degrees.
        for (int k = 1; k <= MAX_PRECISION; ++k) {
            LAT_CELL_SIZE[k] = LAT_CELL_SIZE[k - 1] / (bool ? 8 : 4);
            LON_CELL_SIZE[k] = LON_CELL_SIZE[k - 1] / (bool ? 4 : 8);
            bool = !bool;
        }
    }

    /**
     * Moves one cell north (offset > 0) or south (offset < 0); only the sign of offset matters.
     * geohashLength is how many leading characters to use, so each recursion shortens it by one.
     * Stepping off the grid edge wraps to the opposite edge and carries the step into the prefix;
     * a single character wraps with no carry, so north("b") is "0".
     */
    public static String stepLatitude(String geohash, int geohashLength, int offset) {
        char ch = geohash.charAt(geohashLength - 1);
        int[] pos = CHAR_POSITIONS.get(String.valueOf(ch));

        if (geohashLength % 2 == 0) {
            int y = pos[1];
            int x = pos[0];
            if (x == 0 && offset < 0)
                return stepLatitude(geohash.substring(0, geohashLength - 1), geohashLength - 1, offset) + NEIGHBOR_CHARS[7][y];
            else if (x == 7 && offset > 0)
                return stepLatitude(geohash.substring(0, geohashLength - 1), geohashLength - 1, offset) + NEIGHBOR_CHARS[0][y];
            return offset < 0 ? geohash.substring(0, geohashLength - 1) + NEIGHBOR_CHARS[x - 1][y] : geohash.substring(0, geohashLength - 1) + NEIGHBOR_CHARS[x + 1][y];
        } else {
            int x = pos[0];
            int y = pos[1];
            if (y == 0 && offset < 0)
                return geohashLength == 1 ? String.valueOf(NEIGHBOR_CHARS[x][3]) : stepLatitude(geohash.substring(0, geohashLength - 1), geohashLength - 1, offset) + NEIGHBOR_CHARS[x][3];
            else if (y == 3 && offset > 0)
                return geohashLength == 1 ? String.valueOf(NEIGHBOR_CHARS[x][0]) : stepLatitude(geohash.substring(0, geohashLength - 1), geohashLength - 1, offset) + NEIGHBOR_CHARS[x][0];

            // Inside the grid only the last character changes, e.g. north("0") gives "2", one
            // column up in the same row.
            return offset < 0 ? geohash.substring(0, geohashLength - 1) + NEIGHBOR_CHARS[x][y - 1] : geohash.substring(0, geohashLength - 1) + NEIGHBOR_CHARS[x][y + 1];
        }
    }

    /**
     * Mirror of stepLatitude for east (offset > 0) and west (offset < 0), with longitude as the
     * column on even positions and the row on odd ones. E.g. east("0b"): 'b' is in the last
     * column, so it wraps to '0' and carries east into "0", which becomes "1", giving "10".
     */
    public static String stepLongitude(String geohash, int geohashLength, int offset) {
        char ch = geohash.charAt(geohashLength - 1);
        int[] pos = CHAR_POSITIONS.get(String.valueOf(ch));

        if (geohashLength % 2 == 0) {
            int y = pos[1];
            int x = pos[0];
            if (y == 0 && offset < 0)
                return stepLongitude(geohash.substring(0, geohashLength - 1), geohashLength - 1, offset) + NEIGHBOR_CHARS[x][3];
            else if (y == 3 && offset > 0)
                return stepLongitude(geohash.substring(0, geohashLength - 1), geohashLength - 1, offset) + NEIGHBOR_CHARS[x][0];
            return offset < 0 ? geohash.substring(0, geohashLength - 1) + NEIGHBOR_CHARS[x][y - 1] : geohash.substring(0, geohashLength - 1) + NEIGHBOR_CHARS[x][y + 1];
        } else {
            int y = pos[1];
            int x = pos[0];
            if (x == 0 && offset < 0)
                return geohashLength == 1 ? String.valueOf(NEIGHBOR_CHARS[7][y]) : stepLongitude(geohash.substring(0, geohashLength - 1), geohashLength - 1, offset) + NEIGHBOR_CHARS[7][y];
            else if (x == 7 && offset > 0)
                return geohashLength == 1 ? String.valueOf(NEIGHBOR_CHARS[0][y]) : stepLongitude(geohash.substring(0, geohashLength - 1), geohashLength - 1, offset) + NEIGHBOR_CHARS[0][y];

            return offset < 0 ? geohash.substring(0, geohashLength - 1) + NEIGHBOR_CHARS[x - 1][y] : geohash.substring(0, geohashLength - 1) + NEIGHBOR_CHARS[x + 1][y];
        }
    }

    /**
     * Each wrapper passes the full hash length; an empty hash throws
     * StringIndexOutOfBoundsException from charAt.
     */
    public static String south(String geohash) {
        return stepLatitude(geohash, geohash.length(), -1);
    }

    public static String north(String geohash) {
        return stepLatitude(geohash, geohash.length(), 1);
    }

    public static String west(String geohash) {
        return stepLongitude(geohash, geohash.length(), -1);
    }

    public static String east(String geohash) {
        return stepLongitude(geohash, geohash.length(), 1);
    }

    /**
     * Returns the shared array, not a copy; a caller that writes to it changes the alphabet encode
     * uses.
     */
    public static char[] getBase32Chars() {
        return BASE32_CHARS;
    }

    private GeoHash() {}

    public static String encode(double latitude, double longitude) {
        return encode(latitude, longitude, DEFAULT_PRECISION);
    }

    /**
     * Precision above 24 is clamped to 24; 0 gives an empty string, and a negative value makes the
     * StringBuilder constructor throw NegativeArraySizeException.
     */
    public static String encode(double latitude, double longitude, int precision) {
        if (precision > MAX_PRECISION) {
            precision = MAX_PRECISION;
        }
        // Declared outside the character loop, so bits keep alternating across characters: the
        // first character starts with longitude, the second with latitude.
        boolean isEven = true;

        double[] lat = new double[2];
        lat[0] = -90.0;
        lat[1] = 90.0;
        double[] lon = new double[2];
        lon[0] = -180.0;
        lon[1] = 180.0;

        StringBuilder buffer = new StringBuilder(precision);

        while (buffer.length() < precision) {
            double mid = 0.0;
            int bit;
            int ch = 0;

            for (bit = 0; bit < BITS.length; ++bit) {
                if (isEven) {
                    mid = (lon[0] + lon[1]) / 2.0;
                    // A coordinate equal to the midpoint takes the lower half. For encode(0, 0,
                    // 1): lon 0 gives 0, lat 0 gives 0, lon > -90 adds 4, lat > -45 adds 2, lon >
                    // -45 adds 1, so the value is 7 and the hash is "7".
                    if (longitude > mid) {
                        ch |= BITS[bit];
                        lon[0] = mid;
                    } else {
                        lon[1] = mid;
                    }
                } else {
                    mid = (lat[0] + lat[1]) / 2.0;
                    if (latitude > mid) {
                        ch |= BITS[bit];
                        lat[0] = mid;
                    } else {
                        lat[1] = mid;
                    }
                }

                isEven = !isEven;
            }

            buffer.append(BASE32_CHARS[ch]);
        }

        return buffer.toString();
    }

    /**
     * Returns the 32 cells one character longer inside geohash, in alphabet order; the input is
     * not checked.
     */
    public static String[] expand(String geohash) {
        String[] arr = new String[BASE32_CHARS.length];
        for (int i = 0; i < BASE32_CHARS.length; ++i) {
            arr[i] = geohash + BASE32_CHARS[i];
        }
        return arr;
    }

    public static int getDefaultPrecision() {
        return DEFAULT_PRECISION;
    }

    /**
     * Returns {height, width} in degrees for a hash of that length; precision outside 0 to 24
     * throws ArrayIndexOutOfBoundsException.
     */
    public static double[] getCellSize(int precision) {
        return new double[]{LAT_CELL_SIZE[precision], LON_CELL_SIZE[precision]};
    }

    /**
     * Same sizes multiplied by SCALE, e.g. length 3 gives 140625.0 for both.
     */
    public static double[] getScaledCellSize(int precision) {
        return new double[]{LAT_CELL_SIZE[precision] * SCALE, LON_CELL_SIZE[precision] * SCALE};
    }

    /**
     * Returns the shortest length from 1 to 23 whose latitude cell size is below lonRange and
     * whose longitude cell size is below latRange, comparing crosswise, else 24. E.g. findLevel(2,
     * 2): lengths 1 and 2 fail, length 3 (1.40625 both) passes, so 3; zero or negative ranges
     * never pass and give 24.
     */
    public static int findLevel(double latRange, double lonRange) {
        int level;
        for (level = 1; level < MAX_PRECISION; ++level) {
            double latCellSize = LAT_CELL_SIZE[level];
            double lonCellSize = LON_CELL_SIZE[level];
            if (latCellSize < lonRange && lonCellSize < latRange) {
                return level;
            }
        }
        return MAX_PRECISION;
    }

    /**
     * Divides both ranges by SCALE first, so findScaledLevel(200000, 200000) equals findLevel(2,
     * 2), which is 3.
     */
    public static int findScaledLevel(double latRange, double lonRange) {
        return findLevel(latRange / SCALE, lonRange / SCALE);
    }
}
