package com.syvoro.blelibrary.newble.dto;

/**
 * A disconnect request (the client drops its current connection).
 */
public class DisconnectTO {
}
