/*
 * Declares one single-method callback each for the positive button, the negative button and
 * dismissal, and two showAlertDialog overloads that differ only in the dismiss listener.
 */
package com.cytavel.bundlelibrary.business.presenter.common;

/**
 * A screen that asks the user with an alert dialog; type 1 shows at most one such dialog at a time.
 */
public interface DialogView {
    interface PositiveCallback {
        void onPositiveClick();
    }

    interface NegativeCallback {
        void onNegativeClick();
    }

    interface DismissCallback {
        void onDismiss();
    }

    /**
     * BaseActivity's method of the same signature passes a null dismiss listener to the longer
     * form.
     */
    void showAlertDialog(int type, CharSequence title, CharSequence message, String positive, String negative,
                         PositiveCallback positiveCallback, NegativeCallback negativeCallback);

    void showAlertDialog(int type, CharSequence title, CharSequence message, String positive, String negative,
                         PositiveCallback positiveCallback, NegativeCallback negativeCallback, DismissCallback dismissListener);
}
