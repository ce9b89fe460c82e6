/*
 * Scores a module grid for choosing a mask pattern. Each rule scans the shared array from
 * ByteGrid.getBits and returns a penalty already multiplied by its weight. computePenalty adds
 * only the run rule, over rows and over columns; the block, finder-like and balance rules are
 * separate entry points. isMasked gives the per-module condition of each of the eight patterns.
 * All methods are static and read the grid without changing it.
 */
package com.google.zxing.qrcode.encoder;

/**
 * <p>This object converts a bit array into a score used by automatic selection of the best mask pattern.</p>
 */
final class MaskPenalty {

  private static final int PENALTY_RUN = 3;
  private static final int PENALTY_BLOCK = 3;
  private static final int PENALTY_FINDER = 40;
  private static final int PENALTY_BALANCE = 10;

  private MaskPenalty() {
    // Hide implicit public constructor
  }

  static int computePenalty(ByteGrid byteGrid) {
    // Only the run rule is counted, over rows and over columns
    return runPenalty(byteGrid, true) + runPenalty(byteGrid, false);
  }

  /**
   * Counts every 2x2 square whose four cells are equal, overlaps included, so a 3x3 area of one
   * value holds four squares and scores 4 * 3 = 12.
   */
  static int blockPenalty(ByteGrid byteGrid) {
    byte[][] bits = byteGrid.getBits();
    int width = byteGrid.getWidth();
    int height = byteGrid.getHeight();

    int penalty = 0;
    // Stops one row and one column short so that y + 1 and x + 1 stay in bounds.
    for (int y = 0, width2 = (height - 1); y < width2; y++) {
      byte arrayY1[] = bits[y];
      for (int x = 0; x < width - 1; x++) {
        byte currentBit = arrayY1[x];

        byte toRightBit = arrayY1[x + 1];
        if (currentBit == toRightBit) {
          byte arrayY2[] = bits[y + 1];
          byte toDownBit = arrayY2[x];
          if (currentBit == toDownBit) {
            byte toRightDownBit = arrayY2[x + 1];
            if (currentBit == toRightDownBit) {
              penalty++;
            }
          }
        }
      }
    }

    return PENALTY_BLOCK * penalty;
  }

  static int finderPenalty(ByteGrid byteGrid) {
    byte[][] bits = byteGrid.getBits();
    int width = byteGrid.getWidth();
    int height = byteGrid.getHeight();

    int penalty = 0;
    for (int y = 0; y < height; y++) {
      for (int x = 0; x < width; x++) {
        byte arrayY1[] = bits[y];

        // Matches the 1,0,1,1,1,0,1 sequence along the row and counts it when the four cells
        // before it or the four after it hold no 1; the x + 6 bound check comes first so the array
        // reads stay in range.
        if (
            x + 6 < width &&
            arrayY1[x] == 1 &&
            arrayY1[x + 1] == 0 &&
            arrayY1[x + 2] == 1 &&
            arrayY1[x + 3] == 1 &&
            arrayY1[x + 4] == 1 &&
            arrayY1[x + 5] == 0 &&
            arrayY1[x + 6] == 1 &&
            (
              isWhiteRange(arrayY1, x - 4, x) ||
                  isWhiteRange(arrayY1, x + 7, x + 11)
            )) {
          penalty += 1;
        }

        // Applies the same sequence and surrounding test down the column starting at (x, y).
        if(
            y + 6 < height &&
            bits[y][x] == 1 &&
            bits[y + 1][x] == 0 &&
            bits[y + 2][x] == 1 &&
            bits[y + 3][x] == 1 &&
            bits[y + 4][x] == 1 &&
            bits[y + 5][x] == 0 &&
            bits[y + 6][x] == 1 &&
            (
              isWhiteColumnRange(bits, x, y - 4, y) ||
                  isWhiteColumnRange(bits, x, y + 7, y + 11)
            )) {
          penalty += 1;
        }
      }
    }

    return PENALTY_FINDER * penalty;
  }

  /**
   * Clamps the half-open range [begin, end) to the row, so a range past either edge checks only
   * the cells that exist, and an empty range counts as white.
   */
  private static boolean isWhiteRange(byte[] bits, int begin, int end) {
    begin = Math.max(begin, 0);
    end = Math.min(end, bits.length);
    for (int i = begin; i < end; i++) {
      if (bits[i] == 1) {
        return false;
      }
    }
    return true;
  }

  private static boolean isWhiteColumnRange(byte[][] bits, int x, int begin, int end) {
    begin = Math.max(begin, 0);
    end = Math.min(end, bits.length);
    for (int i = begin; i < end; i++) {
      if (bits[i][x] == 1) {
        return false;
      }
    }
    return true;
  }

  static int balancePenalty(ByteGrid byteGrid) {
    byte[][] bits = byteGrid.getBits();
    int width = byteGrid.getWidth();
    int height = byteGrid.getHeight();

    int blackCount = 0;
    for (int y = 0; y < height; y++) {
      byte arrayY[] = bits[y];
      for (int x = 0; x < width; x++) {
        if (arrayY[x] == 1) {
          blackCount++;
        }
      }
    }

    int total = byteGrid.getHeight() * byteGrid.getWidth();
    // Integer arithmetic: with 100 cells and 60 ones, |120 - 100| = 20 and 10 * 20 / 100 = 2, so
    // the penalty is 20; with 100 cells, any count from 46 to 54 ones gives 0.
    return PENALTY_BALANCE * (10 * Math.abs(2 * blackCount - total) / total);
  }

  /**
   * Returns whether the module at the given position is flipped by the given mask pattern.
   *
   * @param maskPattern the mask pattern, 0 to 7
   * @param x the column position
   * @param y the row position
   * @return {@code true} if the mask condition holds at that position
   */
  static boolean isMasked(int maskPattern, int x, int y) {
    boolean masked;
    switch (maskPattern) {
      case 0:
        masked = (y + x) % 2 == 0;
        break;
      case 1:
        masked = y % 2 == 0;
        break;
      case 2:
        masked = x % 3 == 0;
        break;
      case 3:
        masked = (y + x) % 3 == 0;
        break;
      case 4:
        // Example for pattern 4: at x = 4, y = 3 the terms are 3 / 2 = 1 and 4 / 3 = 1, and the
        // sum 2 is even, so the module is masked.
        masked = (y / 2 + x / 3) % 2 == 0;
        break;
      case 5:
        int temp3 = y * x;
        masked = (temp3 & 1) + (temp3 % 3) == 0;
        break;
      case 6:
        int temp4 = y * x;
        masked = ((temp4 % 2) + (temp4 % 3)) % 2 == 0;
        break;
      case 7:
        int temp5 = y * x;
        masked = ((temp5 % 3) + ((y + x) % 2)) % 2 == 0;
        break;
      default:
        throw new IllegalArgumentException("Invalid mask pattern: " + maskPattern);
    }
    return masked;
  }

  /**
   * @param byteGrid ByteGrid to check
   * @param isHorizontal {@code true} if rows; {@code false} if columns
   * @return penalty for runs of five or more equal modules
   */
  private static int runPenalty(ByteGrid byteGrid, boolean isHorizontal) {
    int numChecks  = isHorizontal ? byteGrid.getHeight() : byteGrid.getWidth();
    int numInCheck = isHorizontal ? byteGrid.getWidth() : byteGrid.getHeight();
    byte[][] bits = byteGrid.getBits();

    int penalty = 0;

    for (int i = 0; i < numChecks; i++) {
      // Starting from -1 makes the first cell open a run of length 1.
      byte prevBit = -1;
      int count = 0;
      for (int j = 0; j < numInCheck; j++) {

        byte val = isHorizontal ? bits[i][j] : bits[j][i];

        if (val == prevBit) {
          count++;
        } else {
          // A run is scored when it ends: five equal cells give 3 and each extra cell adds 1, so a
          // run of 7 scores 5.
          if (count >= 5) {
            penalty += PENALTY_RUN + (count - 5);
          }
          prevBit = val;
          count = 1;
        }
      }

      // Scores a run that reaches the end of the line, which the inner loop never closes.
      if (count >= 5) {
        penalty += PENALTY_RUN + (count - 5);
      }
    }

    return penalty;
  }
}
