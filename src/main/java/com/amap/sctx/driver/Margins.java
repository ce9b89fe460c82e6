/*
 * Holds four integer insets, each defaulting to 100, with plain unchecked setters. equals compares
 * all four values, and clone returns copy, which builds a new instance with the same values;
 * DriverOptions uses copy from the same package to give its clone separate margins.
 */
package com.amap.sctx.driver;

public final class Margins implements Cloneable {
    private int left = 100;
    private int top = 100;
    private int right = 100;
    private int bottom = 100;

    @Override
    protected final Object clone() throws CloneNotSupportedException {
        return copy();
    }

    public final int getLeft() {
        return this.left;
    }

    public final void setLeft(int left) {
        this.left = left;
    }

    public final int getTop() {
        return this.top;
    }

    public final void setTop(int top) {
        this.top = top;
    }

    public final int getRight() {
        return this.right;
    }

    public final void setRight(int right) {
        this.right = right;
    }

    public final int getBottom() {
        return this.bottom;
    }

    public final void setBottom(int bottom) {
        this.bottom = bottom;
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (!(obj instanceof Margins)) {
            return false;
        }
        Margins margins = (Margins) obj;
        // Values are compared in the order left, top, right, and bottom is only checked once the
        // first three match.
        if (this.left == margins.left && this.top == margins.top && this.right == margins.right) {
            return this.bottom == margins.bottom;
        }
        return false;
    }

    /**
     * Protected, so besides subclasses only classes in this package, such as DriverOptions, can
     * call it.
     */
    protected final Margins copy() {
        try {
            Margins margins = new Margins();
            margins.left = this.left;
            margins.top = this.top;
            margins.right = this.right;
            margins.bottom = this.bottom;
            return margins;
        } catch (Throwable unused) {
            return new Margins();
        }
    }
}
