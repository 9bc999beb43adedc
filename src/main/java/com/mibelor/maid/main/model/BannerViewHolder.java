package com.mibelor.maid.main.model;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

/**
 * Views of one home banner page: the banner image and the small "ad" mark over it.
 */
public class BannerViewHolder {
    public View rootView;
    public ImageView imageView;
    public View adTag;

    public BannerViewHolder(Context context) {
        rootView = ResourceUtil.inflateLayout(context, "item_banner_view");
        imageView = (ImageView) rootView.findViewById(ResourceUtil.getId(context, "iv_banner"));
        adTag = rootView.findViewById(ResourceUtil.getId(context, "ad_mark2"));
    }
}
