package com.cytavel.bundlelibrary.business.presenter.common;

/**
 * A screen that hands work on to other pages while its loading indicator shows.
 */
public interface IntentView extends CancelableView {
}
