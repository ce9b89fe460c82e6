/*
 * Holds the Bundle key that carries a frame's decode time in milliseconds.
 */
package com.cytavel.scancode.decode;

class DecodeConstants {

    static final String DECODE_SPEED = "decode_speed";
}
