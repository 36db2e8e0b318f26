// Stand-in for androidx.appcompat:appcompat (not served here): only the members this app calls.
package androidx.appcompat.app;

/**
 * Wraps the framework action bar of an activity.
 */
public class ActionBar {
    private final android.app.ActionBar actionBar;

    ActionBar(android.app.ActionBar actionBar) {
        this.actionBar = actionBar;
    }

    public void setDisplayHomeAsUpEnabled(boolean showHomeAsUp) {
        actionBar.setDisplayHomeAsUpEnabled(showHomeAsUp);
    }
}
