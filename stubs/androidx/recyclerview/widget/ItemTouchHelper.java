// Stand-in for androidx.recyclerview:recyclerview (not served here): only the members this app calls.
package androidx.recyclerview.widget;

import android.graphics.Canvas;

/**
 * Swipes rows sideways: while dragged the row follows the finger and the callback's onChildDraw
 * paints under it; let go beyond half the row width it is reported to onSwiped. Dragging to
 * reorder is not supported, so onMove is never called.
 */
public class ItemTouchHelper extends RecyclerView.ItemDecoration {
    public static final int LEFT = 1 << 2;
    public static final int RIGHT = 1 << 3;
    private static final int ACTION_STATE_SWIPE = 1;
    private final SimpleCallback callback;
    private RecyclerView recyclerView;
    private RecyclerView.ViewHolder swiping;
    private float swipeDx;

    public ItemTouchHelper(SimpleCallback callback) {
        this.callback = callback;
    }

    public void attachToRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        recyclerView.addItemDecoration(this);
        recyclerView.touchHelpers.add(this);
    }

    boolean startSwipe(RecyclerView.ViewHolder holder, float dx) {
        int direction = dx < 0 ? LEFT : RIGHT;
        if ((callback.getSwipeDirs(recyclerView, holder) & direction) == 0) {
            return false;
        }
        swiping = holder;
        moveSwipe(dx);
        return true;
    }

    void moveSwipe(float dx) {
        swipeDx = dx;
        swiping.itemView.setTranslationX(dx);
        recyclerView.invalidate();
    }

    void endSwipe(float dx, boolean cancelled) {
        RecyclerView.ViewHolder holder = swiping;
        swiping = null;
        holder.itemView.setTranslationX(0);
        recyclerView.invalidate();
        int direction = dx < 0 ? LEFT : RIGHT;
        if (!cancelled && Math.abs(dx) > holder.itemView.getWidth() / 2f
                && (callback.getSwipeDirs(recyclerView, holder) & direction) != 0) {
            callback.onSwiped(holder, direction);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (swiping != null) {
            callback.onChildDraw(c, parent, swiping, swipeDx, 0f, ACTION_STATE_SWIPE, true);
        }
    }

    public abstract static class SimpleCallback {
        private final int swipeDirs;

        public SimpleCallback(int dragDirs, int swipeDirs) {
            this.swipeDirs = swipeDirs;
        }

        public int getSwipeDirs(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            return swipeDirs;
        }

        public abstract boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target);

        public abstract void onSwiped(RecyclerView.ViewHolder viewHolder, int direction);

        public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        }
    }
}
