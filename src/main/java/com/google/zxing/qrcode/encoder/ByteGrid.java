/*
 * Stores a rectangular grid of byte cells in row-major order, indexed as bits[y][x], and hands out
 * the live array through getBits so penalty scoring can read rows without copying. Cells usually
 * hold 0 or 1, and toString prints any other value as blank space.
 */
package com.google.zxing.qrcode.encoder;

import java.util.Arrays;

public final class ByteGrid {

  private final byte[][] bits;
  private final int width;
  private final int height;

  public ByteGrid(int width, int height) {
    bits = new byte[height][width];
    this.width = width;
    this.height = height;
  }

  public int getHeight() {
    return height;
  }

  public int getWidth() {
    return width;
  }

  public byte get(int x, int y) {
    return bits[y][x];
  }

  public byte[][] getBits() {
    return bits;
  }

  public void set(int x, int y, byte value) {
    bits[y][x] = value;
  }

  /**
   * The cast keeps only the low eight bits, so 256 stores 0 and 255 stores -1.
   */
  public void set(int x, int y, int value) {
    bits[y][x] = (byte) value;
  }

  public void set(int x, int y, boolean value) {
    bits[y][x] = (byte) (value ? 1 : 0);
  }

  public void clear(byte value) {
    for (byte[] aByte : bits) {
      Arrays.fill(aByte, value);
    }
  }

  @Override
  public String toString() {
    StringBuilder result = new StringBuilder(2 * width * height + 2);
    for (int y = 0; y < height; ++y) {
      byte[] bitsY = bits[y];
      for (int x = 0; x < width; ++x) {
        switch (bitsY[x]) {
          case 0:
            result.append(" 0");
            break;
          case 1:
            result.append(" 1");
            break;
          default:
            result.append("  ");
            break;
        }
      }
      result.append('\n');
    }
    return result.toString();
  }
}
