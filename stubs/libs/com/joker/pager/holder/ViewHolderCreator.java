// Stand-in for BannerPager (com.joker.pager.holder.ViewHolderCreator), which no registry serves.
package com.joker.pager.holder;

public interface ViewHolderCreator<VH extends ViewHolder> {
    VH createViewHolder();
}
