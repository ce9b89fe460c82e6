/*
 * Tracks whether a pooled object has been released, so that code still holding it can fail fast
 * through throwIfRecycled. The pool sets the flag on release and clears it on acquire through the
 * package-private setRecycled. One variant stores a volatile boolean. The other stores an
 * exception captured at release time, which shows where the release happened.
 */
package com.bumptech.glideMock.util.pool;

/**
 * 验证对象是否已被回收,防止回收后的对象被重复使用
 */
public abstract class StateVerifier {

  private static final boolean TRACK_RELEASE = false;

  /**
   * 创建一个回收verifier
   */
  public static StateVerifier newVerifier() {
     // Always returns the boolean variant, which records no stack trace.
     return new BooleanVerifier();
  }

  /**
   * The private constructor means only the nested classes can extend this type.
   */
  private StateVerifier() {

  }

  /**
   * 当对象被回收后,可以通过该方法来快速的抛出异常
   */
  public abstract void throwIfRecycled();

  /**
   * Package-private, so only code in this package can flip the recycled state.
   */
  abstract void setRecycled(boolean isRecycled);

  /**
   * 通过RuntimeException的栈信息来检测回收
   */
  private static class ThrowingVerifier extends StateVerifier {

    /**
     * Non-null exactly while the object is released; it becomes the cause of the thrown error,
     * pointing at the release call site.
     */
    private volatile RuntimeException releaseStack;

    @Override
    public void throwIfRecycled() {
      if (releaseStack != null) {
        throw new IllegalStateException("Already released", releaseStack);
      }
    }

    @Override
    void setRecycled(boolean isRecycled) {
      if (isRecycled) {
        releaseStack = new RuntimeException("Released");
      } else {
        releaseStack = null;
      }
    }
  }

  /**
   * 通过一个volatile的boolean值来判断是否被回收
   */
  private static class BooleanVerifier extends StateVerifier {

    /**
     * volatile makes a release on one thread visible to a throwIfRecycled call on another.
     */
    private volatile boolean hasBeenRecycled;

    @Override
    public void throwIfRecycled() {
      if (hasBeenRecycled) {
        throw new IllegalStateException("Already released");
      }
    }

    @Override
    public void setRecycled(boolean isRecycled) {
      hasBeenRecycled = isRecycled;
    }
  }

}
