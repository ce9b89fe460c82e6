/*
 * Two separate entry points let an implementation show errors differently from plain messages.
 */
package com.cytavel.bundlelibrary.business.presenter.common;

/**
 * A screen that tells the user of an error or a message.
 */
public interface ErrorView {
    void showError(String errorMessage);

    void showMessage(String msg);
}
