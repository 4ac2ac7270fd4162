// Stand-in for BannerPager (com.joker.pager.listener.OnItemClickListener), which no registry serves.
package com.joker.pager.listener;

public interface OnItemClickListener {
    /** location: the pager's own page index; position: the index in the list given to setPages. */
    void onItemClick(int location, int position);
}
