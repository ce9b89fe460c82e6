package app.talnelio;

/**
 * Receives the first focus change of a wrapped Activity window.
 */
public interface WindowFocusListener {

    void onPageFocused(boolean hasFocus, ActivityWindowCallback activityWindowCallback);
}
