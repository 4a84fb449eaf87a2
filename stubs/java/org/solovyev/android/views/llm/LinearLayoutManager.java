package org.solovyev.android.views.llm;

import android.content.Context;

/**
 * Stand-in for org.solovyev's wrap-content LinearLayoutManager (not served by any registry): the
 * support library's LinearLayoutManager.
 */
public class LinearLayoutManager extends android.support.v7.widget.LinearLayoutManager {

    public LinearLayoutManager(Context context) {
        super(context);
    }
}
