/*
 * Declares an empty public class with no fields or methods.
 */
package com.talrelia.cknetworking.legacy;

public class LegacyPlaceholder {}
