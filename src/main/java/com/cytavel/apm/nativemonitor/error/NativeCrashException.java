/*
 * Throwable subclass with no members, so instances carry no message or cause.
 */
package com.cytavel.apm.nativemonitor.error;

public class NativeCrashException extends Throwable {

}
