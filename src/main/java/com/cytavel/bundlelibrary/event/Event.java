package com.cytavel.bundlelibrary.event;

/**
 * 事件标签，空实现
 */
public interface Event {
}
