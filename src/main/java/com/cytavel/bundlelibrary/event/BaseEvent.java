/*
 * Abstract event carrying a payload, integer codes and a callback; Lombok @Data generates the
 * accessors.
 */
package com.cytavel.bundlelibrary.event;

import lombok.Data;

/**
 * 所有事件的基类
 */
@Data
public abstract class BaseEvent<T> implements Event{
   public int arg1;
   public int arg2;
   private T data;
   private int what = -1;
   private Runnable callback;

}
