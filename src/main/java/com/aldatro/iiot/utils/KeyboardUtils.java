package com.aldatro.iiot.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

public class KeyboardUtils {

    public interface SoftKeyboardToggleListener {
        void onToggleSoftKeyboard(boolean isVisible);
    }

    /**
     * Watches the visible height of the activity's content. When the hidden part grows past a
     * fifth of the screen the soft keyboard counts as shown. The listener hears each change once.
     */
    public static void addKeyboardToggleListener(Activity activity, final SoftKeyboardToggleListener listener) {
        final View contentView = activity.findViewById(android.R.id.content);
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            private Boolean wasVisible;

            @Override
            public void onGlobalLayout() {
                Rect visibleFrame = new Rect();
                contentView.getWindowVisibleDisplayFrame(visibleFrame);
                int screenHeight = contentView.getRootView().getHeight();
                boolean isVisible = screenHeight - visibleFrame.bottom > screenHeight / 5;
                if (wasVisible == null || wasVisible != isVisible) {
                    wasVisible = isVisible;
                    listener.onToggleSoftKeyboard(isVisible);
                }
            }
        });
    }
}
