/*
 * Notified by WebFragment's back-navigation dialog on exit, on continue, and once shown.
 */
package com.cytavel.bundlelibrary.web;

public interface InterceptCallback {

    void onExit();

    void onContinue();

    void onDialogShown();
}
