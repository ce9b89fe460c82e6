/*
 * Builds object pools that create a new instance through a Factory when the backing pool is empty,
 * and clear an instance through a Resetter before it goes back. Every public builder funnels into
 * one private createPool that wraps a plain or synchronized androidx pool in FactoryPool. Objects
 * implementing Poolable have their StateVerifier flag cleared on acquire and set on release. List
 * pools are synchronized and empty each list when it is returned.
 */
package com.bumptech.glideMock.util.pool;

import android.util.Log;

import androidx.core.util.Pools;

import java.util.ArrayList;
import java.util.List;

/**
 * 创建各种对象池
 */
public final class FactoryPools {

  private static final int DEFAULT_POOL_SIZE = 20;
  private static final String TAG = "FactoryPools";
  /**
   * One shared resetter serves every element type, since it never touches its argument.
   */
  private static final Resetter<Object> NOOP_RESETTER =
      new Resetter<Object>() {
        @Override
        public void reset(Object object) {
          // Do nothing.
        }
      };

  private FactoryPools() {
  }

  /**
   * Returns a non synchronized pool with a new instance factory and a no-op resetter.
   */
  public static <T extends Poolable> Pools.Pool<T> createSimplePool(int poolSize,
      Factory<T> factory) {
    return  createPool(new Pools.SimplePool<T>(poolSize), factory);
  }

  public static <T extends Poolable> Pools.Pool<T> createSynchronizedPool(int poolSize,
      Factory<T> factory) {
    return createPool(new Pools.SynchronizedPool<T>(poolSize), factory);
  }

  private static <T extends Poolable> Pools.Pool<T> createPool(Pools.Pool<T> pool,
      Factory<T> factory) {
    // Poolable pools get the no-op resetter, so any cleanup of their state is left to the caller
    // before release.
    return createPool(pool, factory, FactoryPools.<T>getNoopResetter());
  }

  /**
   * Returns a synchronized pool of lists that are cleared on release.
   */
  public static <T> Pools.Pool<List<T>> createListPool() {
    return createListPool(DEFAULT_POOL_SIZE);
  }

  public static <T> Pools.Pool<List<T>> createListPool(int poolSize) {
    // Each list starts as a new ArrayList when the pool is empty, and it is cleared on release so
    // the next borrower never sees stale elements.
    return createPool(new Pools.SynchronizedPool<List<T>>(poolSize),
        new Factory<List<T>>() {
          @Override
          public List<T> create() {
            return new ArrayList<>();
          }
        },
        new Resetter<List<T>>() {
          @Override
          public void reset(List<T> object) {
            object.clear();
          }
        });
  }

  private static <T> Pools.Pool<T> createPool(Pools.Pool<T> pool, Factory<T> factory,
      Resetter<T> resetter) {
    return new FactoryPool<>(pool, factory, resetter);
  }

  @SuppressWarnings("unchecked")
  private static <T> Resetter<T> getNoopResetter() {
    // The unchecked cast holds because the shared resetter ignores its argument and so accepts any
    // T.
    return (Resetter<T>) NOOP_RESETTER;
  }

  /**
   * 具备创建和重置能力的对象池
   */
  private static final class FactoryPool<T> implements Pools.Pool<T> {

    /**
     * Supplies instances only when the backing pool has none to hand out.
     */
    private final Factory<T> factory;
    private final Pools.Pool<T> pool;
    private final Resetter<T> resetter;

    FactoryPool(Pools.Pool<T> pool, Factory<T> factory, Resetter<T> resetter) {
      this.pool = pool;
      this.factory = factory;
      this.resetter = resetter;
    }

    @Override
    public T acquire() {
      // An empty backing pool yields null. In that case a fresh object is built, and it is logged
      // only when verbose logging is enabled for the FactoryPools tag.
      T result = pool.acquire();
      if (result == null) {
        result = factory.create();
        if (Log.isLoggable(TAG, Log.VERBOSE)) {
          Log.v(TAG, "Created new " + result.getClass());
        }
      }
      // Reused and freshly created Poolable objects are both marked live, so throwIfRecycled
      // passes until the next release.
      if (result instanceof Poolable) {
        ((Poolable) result).getStateVerifier().setRecycled(false /*isRecycled*/);
      }
      return result;
    }

    @Override
    public boolean release(T instance) {
      // The object is marked recycled and reset even when the backing pool then refuses it.
      if (instance instanceof Poolable) {
        ((Poolable) instance).getStateVerifier().setRecycled(true /*isRecycled*/);
      }
      resetter.reset(instance);
      // Returns false when the backing pool is already full, in which case the instance is simply
      // dropped.
      return pool.release(instance);
    }
  }

  /**
   * Factory interface for creating new objects.
   *
   * <p>The interface is used in conjunction with the {@link Poolable} Object and
   * {@link Pools.Pool} to create a fixed size pool of objects.
   *
   * @param <T> The type of Poolable.
   */
  public interface Factory<T> {
    /**
     * Create a new instance of the {@link Poolable} class.
     */
    T create();
  }

  /**
   * An interface implemented by Objects that require clearing their state before being reused.
   *
   * @param <T> The type of objects to clear.
   */
  public interface Resetter<T> {
    /**
     * Clear the state of the object.
     *
     * @param object The Object to clear.
     */
    void reset(T object);
  }

  /**
   * 拥有判断状态的能力
   */
  public interface Poolable {
    /**
     * Returns the {@link StateVerifier} for this object.
     */
    StateVerifier getStateVerifier();
  }
}
