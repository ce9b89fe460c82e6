package com.syvoro.blelibrary.newble.dto;

/**
 * A disconnect result.
 */
public class DisconnectRetTO {
}
