// Stand-in for androidx.recyclerview:recyclerview (not served here): only the members this app calls.
package androidx.recyclerview.widget;

import android.content.Context;

/**
 * Items in rows of spanCount equal columns, top to bottom.
 */
public class GridLayoutManager extends LinearLayoutManager {
    private final int spanCount;

    public GridLayoutManager(Context context, int spanCount) {
        super(context);
        this.spanCount = spanCount;
    }

    @Override
    int spanCount() {
        return spanCount;
    }
}
