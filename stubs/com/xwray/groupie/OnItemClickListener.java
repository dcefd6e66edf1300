// Stand-in for groupie (not on Maven Central): a click on a whole row.
package com.xwray.groupie;

import android.view.View;

public interface OnItemClickListener {
    void onItemClick(Item item, View view);
}
