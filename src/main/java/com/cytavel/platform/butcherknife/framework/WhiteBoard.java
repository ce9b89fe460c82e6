/*
 * Shared key-value board backed by an Android Bundle, where every typed put writes into the Bundle
 * and then calls notifyChanged, which pushes the stored value to any RxJava subject and LiveData
 * already created for that key. observe and observeLiveData create one stream per key on first
 * request and seed it with the current value, so observers see state written before they asked.
 * saveState and restoreState move the Bundle in and out of a host's saved state under BUNDLE_KEY.
 * The services map holds AgentMarker objects outside the Bundle, so they are neither saved nor
 * observable.
 */
package com.cytavel.platform.butcherknife.framework;

import android.os.Bundle;
import android.os.Parcelable;
import android.util.SparseArray;

import androidx.lifecycle.MutableLiveData;

import com.cytavel.platform.butcherknife.cells.AgentMarker;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

public class WhiteBoard {
  public static final String BUNDLE_KEY = "White_Board_Data";
  /**
   * 获取默认service的特殊处理
   */
  private static final String DEFAULT_SERVICE_KEY = "WHITE_BOARD_DEFAULT_SERVICE";
  /**
   * Single store for all values; get, contains and keys read it directly. The constructor keeps
   * the caller's Bundle itself, so writes here also show in that Bundle.
   */
  protected Bundle data;

  /**
   * One subject per key, created on first observe; notifyChanged only reaches keys present here,
   * so writes to a never-observed key emit nothing.
   */
  protected HashMap<String, Subject> subjects;

  protected HashMap<String, MutableLiveData> liveDatas;

  /**
   * Lives only in memory and is never written to the Bundle, so services do not survive saveState
   * and restoreState; the default service sits under a reserved key in this same map.
   */
  protected HashMap<String, AgentMarker> services;

  public void setDefaultService(AgentMarker service) {
    services.put(DEFAULT_SERVICE_KEY, service);
  }

  /**
   * 可能会返回null
   */
  public <T extends AgentMarker> T getDefaultService() {
    AgentMarker service = services.get(DEFAULT_SERVICE_KEY);
    if (service == null) {
      return null;
    }
    return (T) service;
  }

  /**
   * A null bundle starts an empty board; the three maps always start empty whatever the bundle
   * holds.
   */
  public WhiteBoard(Bundle bundle) {
    this.data = bundle;
    if (data == null) {
      data = new Bundle();
    }
    subjects = new HashMap<>();
    services = new HashMap<>();
    liveDatas = new HashMap<>();
  }

  public WhiteBoard() {
    this(null);
  }


  /**
   * Replaces the whole store without notifying subjects or LiveData. Example: a non-null state
   * lacking BUNDLE_KEY makes getBundle return null, so data becomes a fresh empty Bundle and
   * earlier values are dropped; a null state keeps the current data.
   */
  public void restoreState(Bundle savedInstanceState) {
    if (savedInstanceState != null) {
      data = savedInstanceState.getBundle(BUNDLE_KEY);
    }
    if (data == null) {
      data = new Bundle();
    }
  }

  public void saveState(Bundle savedInstanceState) {
    if (savedInstanceState != null) {
      // Stores a new Bundle so later puts on this board do not change the mapping already handed
      // to the saved state.
      savedInstanceState.putBundle(BUNDLE_KEY, new Bundle(data));
    }
  }

  /**
   * Drops the subject and LiveData maps without completing them, so streams returned earlier get
   * no further updates; callers must observe again.
   */
  public void clear() {
    subjects.clear();
    data.clear();
    services.clear();
    liveDatas.clear();
  }

  public Observable observe(String key) {
    Subject subject;
    if (subjects.containsKey(key)) {
      subject = subjects.get(key);
    } else {
      subject = PublishSubject.create();
      subjects.put(key, subject);
    }
    // A PublishSubject replays nothing, so the current value is prepended, read now at observe
    // time rather than at subscribe time. Example: put 1, observe, put 2, then subscribe: the
    // subscriber gets 1 and misses 2.
    if (get(key) != null) {
      return subject.startWith(get(key));
    }
    return subject;
  }

  public <T> MutableLiveData<T> observeLiveData(String key) {
    MutableLiveData<T> liveData;
    if (liveDatas.containsKey(key)) {
      liveData = liveDatas.get(key);
    } else {
      liveData = new MutableLiveData<T>();
      liveDatas.put(key, liveData);
    }
    // postValue delivers on the main thread later, so getValue may not show it right after this
    // returns; every call re-posts the current value to the one LiveData shared by this key.
    if (get(key) != null) {
      liveData.postValue((T) get(key));
    }
    return liveData;
  }

  /**
   * Reads the value back from the Bundle after the write, so observers get what is actually
   * stored, even when a put replaced a value of another type under the same key.
   */
  protected void notifyChanged(String key) {
    if (subjects.containsKey(key)) {
      Object value = data.get(key);
      subjects.get(key).onNext(value);
    }
    if (liveDatas.containsKey(key)) {
      Object value = data.get(key);
      liveDatas.get(key).postValue(value);
    }
  }

  public void remove(String key) {
    data.remove(key);
    notifyChanged(key);
  }

  public Object get(String key) {
    return data.get(key);
  }

  public boolean contains(String key) {
    return data.containsKey(key);
  }

  /**
   * Copies every entry first and then notifies each incoming key, so an observer of one key
   * already sees the other keys' new values; keys that only exist on the board are not notified.
   */
  public void putAll(Object sender, Bundle bundle) {
    data.putAll(bundle);
    Set<String> keys = bundle.keySet();
    for (String key : keys) {
      notifyChanged(key);
    }
  }

  public Set<String> keys() {
    return data.keySet();
  }

  /**
   * Each typed put follows this pattern: write into the Bundle, then notify that key; a put under
   * an existing key replaces the old value whatever its type.
   */
  public void putBoolean(String key, boolean value) {
    data.putBoolean(key, value);
    notifyChanged(key);
  }

  public void putInt(String key, int value) {
    data.putInt(key, value);
    notifyChanged(key);
  }

  public void putLong(String key, long value) {
    data.putLong(key, value);
    notifyChanged(key);
  }

  public void putDouble(String key, double value) {
    data.putDouble(key, value);
    notifyChanged(key);
  }

  public void putString(String key, String value) {
    data.putString(key, value);
    notifyChanged(key);
  }

  public void putBooleanArray(String key, boolean[] value) {
    data.putBooleanArray(key, value);
    notifyChanged(key);
  }

  public void putIntArray(String key, int[] value) {
    data.putIntArray(key, value);
    notifyChanged(key);
  }

  public void putLongArray(String key, long[] value) {
    data.putLongArray(key, value);
    notifyChanged(key);
  }

  public void putDoubleArray(String key, double[] value) {
    data.putDoubleArray(key, value);
    notifyChanged(key);
  }

  public void putStringArray(String key, String[] value) {
    data.putStringArray(key, value);
    notifyChanged(key);
  }

  public void putByte(String key, byte value) {
    data.putByte(key, value);
    notifyChanged(key);
  }

  public void putChar(String key, char value) {
    data.putChar(key, value);
    notifyChanged(key);
  }

  public void putShort(String key, short value) {
    data.putShort(key, value);
    notifyChanged(key);
  }

  public void putFloat(String key, float value) {
    data.putFloat(key, value);
    notifyChanged(key);
  }

  public void putCharSequence(String key, CharSequence value) {
    data.putCharSequence(key, value);
    notifyChanged(key);
  }

  public void putParcelable(String key, Parcelable value) {
    data.putParcelable(key, value);
    notifyChanged(key);
  }

  public void putParcelableArray(String key, Parcelable[] value) {
    data.putParcelableArray(key, value);
    notifyChanged(key);
  }

  public void putParcelableArrayList(String key, ArrayList<? extends Parcelable> value) {
    data.putParcelableArrayList(key, value);
    notifyChanged(key);
  }

  public void putSparseParcelableArray(String key, SparseArray<? extends Parcelable> value) {
    data.putSparseParcelableArray(key, value);
    notifyChanged(key);
  }

  public void putIntegerArrayList(String key, ArrayList<Integer> value) {
    data.putIntegerArrayList(key, value);
    notifyChanged(key);
  }

  public void putStringArrayList(String key, ArrayList<String> value) {
    data.putStringArrayList(key, value);
    notifyChanged(key);
  }

  public void putCharSequenceArrayList(String key, ArrayList<CharSequence> value) {
    data.putCharSequenceArrayList(key, value);
    notifyChanged(key);
  }

  public void putSerializable(String key, Serializable value) {
    data.putSerializable(key, value);
    notifyChanged(key);
  }

  public void putByteArray(String key, byte[] value) {
    data.putByteArray(key, value);
    notifyChanged(key);
  }

  public void putShortArray(String key, short[] value) {
    data.putShortArray(key, value);
    notifyChanged(key);
  }

  public void putCharArray(String key, char[] value) {
    data.putCharArray(key, value);
    notifyChanged(key);
  }

  public void putFloatArray(String key, float[] value) {
    data.putFloatArray(key, value);
    notifyChanged(key);
  }

  public void putCharSequenceArray(String key, CharSequence[] value) {
    data.putCharSequenceArray(key, value);
    notifyChanged(key);
  }

  public void putBundle(String key, Bundle value) {
    data.putBundle(key, value);
    notifyChanged(key);
  }

  public Bundle getBundle(String key) {
    return data.getBundle(key);
  }

  /**
   * A missing key yields false; the get*Or variants pass their own default instead.
   */
  public boolean getBoolean(String key) {
    return data.getBoolean(key, false);
  }

  public boolean getBooleanOr(String key, boolean defaultValue) {
    return data.getBoolean(key, defaultValue);
  }

  public boolean[] getBooleanArray(String key) {
    return data.getBooleanArray(key);
  }

  /**
   * Plain numeric getters fall back to the Bundle's zero default, so a missing key and a stored 0
   * look alike; use contains or an Or variant to tell them apart.
   */
  public byte getByte(String key) {
    return data.getByte(key);
  }

  public byte getByteOr(String key, byte defaultValue) {
    return data.getByte(key, defaultValue);
  }

  public byte[] getByteArray(String key) {
    return data.getByteArray(key);
  }

  public char getChar(String key) {
    return data.getChar(key);
  }

  public char getCharOr(String key, char defaultValue) {
    return data.getChar(key, defaultValue);
  }

  public char[] getCharArray(String key) {
    return data.getCharArray(key);
  }

  public int getInt(String key) {
    return data.getInt(key);
  }

  public int getIntOr(String key, int defaultValue) {
    return data.getInt(key, defaultValue);
  }

  public int[] getIntArray(String key) {
    return data.getIntArray(key);
  }

  public ArrayList<Integer> getIntegerArrayList(String key) {
    return data.getIntegerArrayList(key);
  }

  public long getLong(String key) {
    return data.getLong(key);
  }

  public long getLongOr(String key, long defaultValue) {
    return data.getLong(key, defaultValue);
  }

  public long[] getLongArray(String key) {
    return data.getLongArray(key);
  }

  public short getShort(String key) {
    return data.getShort(key);
  }

  public short getShortOr(String key, short defaultValue) {
    return data.getShort(key, defaultValue);
  }

  public short[] getShortArray(String key) {
    return data.getShortArray(key);
  }

  public float getFloat(String key) {
    return data.getFloat(key);
  }

  public float getFloatOr(String key, float defaultValue) {
    return data.getFloat(key, defaultValue);
  }

  public float[] getFloatArray(String key) {
    return data.getFloatArray(key);
  }

  public double getDouble(String key) {
    return data.getDouble(key);
  }

  public double getDoubleOr(String key, double defaultValue) {
    return data.getDouble(key, defaultValue);
  }

  public double[] getDoubleArray(String key) {
    return data.getDoubleArray(key);
  }

  public String getString(String key) {
    return data.getString(key);
  }

  /**
   * The Bundle returns the default both for a missing key and for a key mapped to null.
   */
  public String getStringOr(String key, String defaultValue) {
    return data.getString(key, defaultValue);
  }

  public String[] getStringArray(String key) {
    return data.getStringArray(key);
  }

  public ArrayList<String> getStringArrayList(String key) {
    return data.getStringArrayList(key);
  }

  public Serializable getSerializable(String key) {
    return data.getSerializable(key);
  }

  /**
   * The result type is inferred at the call site with no check here, so a stored Parcelable of
   * another class fails at the caller's assignment.
   */
  public <T extends Parcelable> T getParcelable(String key) {
    return data.getParcelable(key);
  }

  public Parcelable[] getParcelableArray(String key) {
    return data.getParcelableArray(key);
  }

  public <T extends Parcelable> ArrayList<T> getParcelableArrayList(String key) {
    return (ArrayList<T>) data.getParcelableArrayList(key);
  }

  public <T extends Parcelable> SparseArray<T> getSparseParcelableArray(String key) {
    return (SparseArray<T>) data.getSparseParcelableArray(key);
  }

  public CharSequence getCharSequence(String key) {
    return data.getCharSequence(key);
  }

  public CharSequence getCharSequenceOr(String key, CharSequence defaultValue) {
    return data.getCharSequence(key, defaultValue);
  }

  public CharSequence[] getCharSequenceArray(String key) {
    return data.getCharSequenceArray(key);
  }

  public ArrayList<CharSequence> getCharSequenceArrayList(String key) {
    return data.getCharSequenceArrayList(key);
  }

}
