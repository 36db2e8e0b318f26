// Stand-in for androidx.recyclerview:recyclerview (not served here): only the members this app calls.
package androidx.recyclerview.widget;

import android.content.Context;

/**
 * One item per row, top to bottom.
 */
public class LinearLayoutManager extends RecyclerView.LayoutManager {

    public LinearLayoutManager(Context context) {
    }
}
