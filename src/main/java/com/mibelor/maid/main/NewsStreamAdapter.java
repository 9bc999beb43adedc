/*
 * Binds a list of news-stream entries to list rows, building for each entry either an ad row or
 * one of three news layouts (three images, right image, large image) filled with title, source,
 * comment count, relative time and images. getView picks the builder from the entry's ad id,
 * picture and type, then attaches a click listener that opens the article url in a web view
 * activity and posts a click record. Ad rows also get a touch listener. The touch coordinates and
 * the ad display time are kept in shared fields: the listeners and getView write them, and
 * reportAdClick reads them. A click record is posted only when an access token is stored in shared
 * preferences.
 */
package com.mibelor.maid.main;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mibelor.maid.main.model.ResourceUtil;
import com.galtenor.kxqp.stream.bean.JrttStreamBean;
import com.galtenor.kxqp.stream.util.TouTiaoStreamNet;
import com.galtenor.kxqp.stream.util.TouTiaoStreamUtil;
import com.galtenor.kxqp.util.ImageLoaderUtil;

import java.util.List;
import com.mibelor.maid.core.AliWebViewActivity;

/**
 * 资讯流adapter
 */
public class NewsStreamAdapter extends BaseAdapter {
    /**
     * Used to inflate layouts, resolve resource ids and colors, start the detail activity and read
     * shared preferences.
     */
    private Context context;
    private List<JrttStreamBean.DataBean> items;
    /**
     * Only the value 2 changes anything: applyNavigateColors then recolors news rows; any other
     * value keeps the layout colors.
     */
    private int style;
    /**
     * Down and up coordinates of the latest touch on any ad row. They are shared by all rows, so
     * reportAdClick sends the values from the gesture that just produced the click.
     */
    private float downX;
    private float downY;
    private float upX;
    private float upY;
    /**
     * Time in milliseconds when the most recent ad row was built. Each click handler restores its
     * own row's build time here before reporting.
     */
    private long showTime;

    /**
     * The list is kept by reference rather than copied. Changes made to it by the caller show up
     * once the adapter is notified.
     */
    public NewsStreamAdapter(Context context, List<JrttStreamBean.DataBean> items, int style) {
        this.context = context;
        this.items = items;
        this.style = style;
    }

    @Override
    public int getCount() {
        // A null list is treated as empty, so the list shows no rows instead of failing.
        return items == null ? 0 : items.size();
    }

    /**
     * No bounds check: the position must be below getCount, as it is when the list view calls in.
     */
    public JrttStreamBean.DataBean getBean(int position) {
        return items.get(position);
    }

    @Override
    public Object getItem(int position) {
        return getBean(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable across changes to the list.
        return position;
    }

    /**
     * Builds a new row for every call and wires click and touch handling. The builder is chosen
     * from ad_id first and then from picture and type.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        JrttStreamBean.DataBean bean = getBean(position);
        final String title = bean.getTitle();
        final String source = bean.getSource();
        final long commentCount = bean.getComment_count();
        final long publishTime = bean.getPublish_time();
        final String articleUrl = bean.getArticle_url();
        final long groupId = bean.getGroup_id();
        final String category = bean.getCategory();
        int type = bean.getType();
        int picture = bean.getPicture();
        final long adId = bean.getAd_id();
        final String logExtra = bean.getLog_extra();
        // Rows differ by item (ad, three, right or large image), so a recycled row is rebuilt.
        convertView = null;
        if (convertView == null) {
            String layoutName = "";
            // Any positive ad id takes the ad path whatever the picture or type. The build time is
            // stored so the click report can compute how long the ad was shown.
            if (adId > 0) {
                convertView = createAdView(bean, title);
                showTime = System.currentTimeMillis();
            } else {
                // picture selects the mapping table and type selects the row within it. For
                // example, picture 2 with type 5 gives a three-image row, while picture 1 with
                // type 5 gives a large-image row.
                switch (picture) {
                    case 1:
                        switch(type) {
                            case 1:
                                convertView = createThreeImageNews(bean, title, source, commentCount, publishTime);
                                break;
                            case 2:
                                convertView = createRightImageNews(bean, title, source, commentCount, publishTime);
                                break;
                            case 3:
                                convertView = createThreeImageNews(bean, title, source, commentCount, publishTime);
                                break;
                            case 4:
                            case 5:
                            case 6:
                            case 7:
                                convertView = createLargeImageNews(bean, title, source, commentCount, publishTime);
                                break;
                            // An unknown type inflates the bare layout for this picture value and
                            // binds no text or images to it. Picture 1 falls back to the
                            // large-image layout, picture 2 to the right-image layout, and any
                            // other picture value to the three-image layout.
                            default:
                                layoutName = "jrtt_stream_large_image";
                                convertView = DefaultComponent.inflate(context, layoutName);
                                break;
                        }
                        break;
                    case 2:
                        switch(type) {
                            case 1:
                                convertView = createThreeImageNews(bean, title, source, commentCount, publishTime);
                                break;
                            case 2:
                            case 3:
                                convertView = createRightImageNews(bean, title, source, commentCount, publishTime);
                                break;
                            case 4:
                                convertView = createLargeImageNews(bean, title, source, commentCount, publishTime);
                                break;
                            case 5:
                                convertView = createThreeImageNews(bean, title, source, commentCount, publishTime);
                                break;
                            case 6:
                            case 7:
                                convertView = createRightImageNews(bean, title, source, commentCount, publishTime);
                                break;
                            default:
                                layoutName = "jrtt_stream_right_image";
                                convertView = DefaultComponent.inflate(context, layoutName);
                                break;
                        }
                        break;
                    default:
                        switch (type) {
                            case 1:
                                convertView = createThreeImageNews(bean, title, source, commentCount, publishTime);
                                break;
                            case 2:
                                convertView = createRightImageNews(bean, title, source, commentCount, publishTime);
                                break;
                            case 3:
                                convertView = createThreeImageNews(bean, title, source, commentCount, publishTime);
                                break;
                            case 4:
                                convertView = createLargeImageNews(bean, title, source, commentCount, publishTime);
                                break;
                            case 5:
                                convertView = createThreeImageNews(bean, title, source, commentCount, publishTime);
                                break;
                            case 6:
                                convertView = createRightImageNews(bean, title, source, commentCount, publishTime);
                                break;
                            case 7:
                                convertView = createThreeImageNews(bean, title, source, commentCount, publishTime);
                                break;
                            default:
                                layoutName = "jrtt_stream_three_image";
                                convertView = DefaultComponent.inflate(context, layoutName);
                                break;
                        }
                        break;
                }
            }
        }
        // Guards against an inflate that returned null, since both listeners need a view to attach
        // to.
        if (convertView != null) {
            // Captures this row's ad build time. The shared field may be overwritten by ad rows
            // built later, before this row is clicked.
            final long adShowTime = showTime;
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A row with an empty article url ignores clicks entirely: no activity is
                    // started and nothing is reported.
                    if (!TextUtils.isEmpty(articleUrl)) {
                        Intent detailIntent = new Intent(context, AliWebViewActivity.class);
                        detailIntent.putExtra("detail_url", articleUrl);
                        if (adId > 0) {
                            //广告点击不显示红包动画
                            detailIntent.putExtra("ad_not_show_redpocket", true);
                        }
                        context.startActivity(detailIntent);
                        //上传广告点击或者资讯点击事件
                        if (adId > 0) {
                            // Puts this row's build time back into the shared field so
                            // reportAdClick measures display time from when this row was created.
                            showTime = adShowTime;
                            reportAdClick(groupId, adId, logExtra);
                        } else {
                            // News clicks are reported only with a stored token. The check happens
                            // inside reportClickIfLoggedIn.
                            reportClickIfLoggedIn(groupId, category);
                        }
                        //统计资讯流点击
                        com.mibelor.maid.main.ModeHelper.getInstance().reportClick(context, 4, position + 1);
                    }

                }
            });
            // Only ad rows record touch coordinates, because only the ad click report sends them.
            if (adId > 0) {
                convertView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // The touch listener runs before the view's own click handling, so by the
                        // time onClick fires the up coordinates of the same gesture are already
                        // stored.
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                                downX = event.getX();
                                downY = event.getY();
                                Log.v("JrttNewsAdapter", "downX = " + downX + " , downY = " + downY);
                                break;
                            case MotionEvent.ACTION_UP:
                                upX = event.getX();
                                upY = event.getY();
                                Log.v("JrttNewsAdapter", "upX = " + upX + " , upY = " + upY);
                                break;
                            default:
                                break;
                        }
                        // Returning false leaves the event unconsumed, so the normal click still
                        // reaches the OnClickListener.
                        return false;
                    }
                });
            }
        }
        return convertView;
    }


    /**
     * 创建三图资讯样式
     */
    private View createThreeImageNews(JrttStreamBean.DataBean bean, String title, String source, long commentCount, long time) {
        // The text views, image views and divider are looked up by resource name at runtime rather
        // than through generated ids.
        String layoutName = "jrtt_stream_three_image";
        View convertView = DefaultComponent.inflate(context, layoutName);
        TextView tvTitle = (TextView) convertView.findViewById(ResourceUtil.getId(context, "tv_title"));
        TextView tvSource = (TextView) convertView.findViewById(ResourceUtil.getId(context, "tv_source"));
        TextView tvComment = (TextView) convertView.findViewById(ResourceUtil.getId(context, "tv_comment"));
        TextView tvTime = (TextView) convertView.findViewById(ResourceUtil.getId(context, "tv_time"));
        ImageView ivFirst = (ImageView) convertView.findViewById(ResourceUtil.getId(context, "iv_1"));
        ImageView ivSecond = (ImageView) convertView.findViewById(ResourceUtil.getId(context, "iv_2"));
        ImageView ivThird = (ImageView) convertView.findViewById(ResourceUtil.getId(context, "iv_3"));
        View viewDivide = convertView.findViewById(ResourceUtil.getId(context, "view_divide"));
        // An empty title or source leaves the layout's default text in place.
        if (!TextUtils.isEmpty(title)) {
            tvTitle.setText(title);
        }
        if (!TextUtils.isEmpty(source)) {
            tvSource.setText(source);
        }
        // Zero is shown as a count rather than hidden, so an item with no comments reads "0评论".
        tvComment.setText(commentCount + "评论");
        setRelativeTime(tvTime, time);
        List<JrttStreamBean.DataBean.ImageListBean> imageList = bean.getImage_list();
        // At most the first three images are used. With one or two images, loadImage gets null for
        // the missing slots and leaves those views untouched.
        if (imageList != null && imageList.size() > 0) {
            JrttStreamBean.DataBean.ImageListBean imageBean1 = imageList.get(0);
            JrttStreamBean.DataBean.ImageListBean imageBean2 = imageList.size() > 1 ? imageList.get(1) : null;
            JrttStreamBean.DataBean.ImageListBean imageBean3 = imageList.size() > 2 ? imageList.get(2) : null;
            loadImage(ivFirst, imageBean1);
            loadImage(ivSecond, imageBean2);
            loadImage(ivThird, imageBean3);
        }
        // Colors are applied last so they override the layout defaults when style is 2.
        applyNavigateColors(tvTitle, tvSource, tvComment, tvTime, viewDivide);
        return convertView;
    }

    /**
     * 创建右图资讯样式
     */
    private View createRightImageNews(JrttStreamBean.DataBean bean, String title, String source, long commentCount, long time) {
        String layoutName = "jrtt_stream_right_image";
        View convertView = DefaultComponent.inflate(context, layoutName);
        TextView tvTitle = (TextView) convertView.findViewById(ResourceUtil.getId(context, "tv_title"));
        TextView tvSource = (TextView) convertView.findViewById(ResourceUtil.getId(context, "tv_source"));
        TextView tvComment = (TextView) convertView.findViewById(ResourceUtil.getId(context, "tv_comment"));
        TextView tvTime = (TextView) convertView.findViewById(ResourceUtil.getId(context, "tv_time"));
        ImageView ivRight = (ImageView) convertView.findViewById(ResourceUtil.getId(context, "iv_right"));
        View viewDivide = convertView.findViewById(ResourceUtil.getId(context, "view_divide"));
        if (!TextUtils.isEmpty(title)) {
            tvTitle.setText(title);
        }
        if (!TextUtils.isEmpty(source)) {
            tvSource.setText(source);
        }
        tvComment.setText(commentCount + "评论");
        setRelativeTime(tvTime, time);
        // Only the middle image is used for this layout. With no middle image, the right image
        // view keeps whatever the layout defines.
        JrttStreamBean.DataBean.MiddleImageBean middleImageBean = bean.getMiddle_image();
        if (middleImageBean != null) {
            loadMiddleImage(ivRight, middleImageBean);
        }
        applyNavigateColors(tvTitle, tvSource, tvComment, tvTime, viewDivide);
        return convertView;
    }

    /**
     * 创建大图资讯样式
     */
    private View createLargeImageNews(JrttStreamBean.DataBean bean, String title, String source, long commentCount, long time) {
        String layoutName = "jrtt_stream_large_image";
        View convertView = DefaultComponent.inflate(context, layoutName);
        TextView tvTitle = (TextView) convertView.findViewById(ResourceUtil.getId(context, "tv_title"));
        TextView tvSource = (TextView) convertView.findViewById(ResourceUtil.getId(context, "tv_source"));
        TextView tvComment = (TextView) convertView.findViewById(ResourceUtil.getId(context, "tv_comment"));
        TextView tvTime = (TextView) convertView.findViewById(ResourceUtil.getId(context, "tv_time"));
        ImageView ivLarge = (ImageView) convertView.findViewById(ResourceUtil.getId(context, "iv_large"));
        View viewDivide = convertView.findViewById(ResourceUtil.getId(context, "view_divide"));
        if (!TextUtils.isEmpty(title)) {
            tvTitle.setText(title);
        }
        if (!TextUtils.isEmpty(source)) {
            tvSource.setText(source);
        }
        tvComment.setText(commentCount + "评论");
        setRelativeTime(tvTime, time);
        // Only the first large image is shown. Additional entries in the list are ignored.
        List<JrttStreamBean.DataBean.LargeImageListBean> imageList = bean.getLarge_image_list();
        if (imageList != null && imageList.size() > 0) {
            JrttStreamBean.DataBean.LargeImageListBean largeImageListBean = imageList.get(0);
            loadLargeImage(ivLarge, largeImageListBean);
        }
        applyNavigateColors(tvTitle, tvSource, tvComment, tvTime, viewDivide);
        return convertView;
    }

    /**
     * 创建广告样式
     */
    private View createAdView(JrttStreamBean.DataBean bean, String title) {
        // Ad rows show only the title and images. The source, comment and time views are hidden,
        // and applyNavigateColors is not applied to them.
        View convertView = null;

        String layoutName = "jrtt_stream_right_image";
        ResourceUtil.getLayoutId(context, layoutName);
        List<JrttStreamBean.DataBean.ImageListBean> imageList = bean.getImage_list();
        // Ads with any image list use the three-image layout, swapping its text block for its ad
        // block. Ads without one use the right-image layout.
        if (imageList != null && imageList.size() > 0) {
            layoutName = "jrtt_stream_three_image";
            convertView = DefaultComponent.inflate(context, layoutName);
            TextView tvTitle = (TextView) convertView.findViewById(ResourceUtil.getId(context, "tv_title"));
            ImageView ivFirst = (ImageView) convertView.findViewById(ResourceUtil.getId(context, "iv_1"));
            ImageView ivSecond = (ImageView) convertView.findViewById(ResourceUtil.getId(context, "iv_2"));
            ImageView ivThird = (ImageView) convertView.findViewById(ResourceUtil.getId(context, "iv_3"));
            View rlTextView = convertView.findViewById(ResourceUtil.getId(context, "rl_text"));
            rlTextView.setVisibility(View.GONE);
            View rlAdView = convertView.findViewById(ResourceUtil.getId(context, "rl_ad"));
            rlAdView.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(title)) {
                tvTitle.setText(title);
            }
            JrttStreamBean.DataBean.ImageListBean imageBean1 = imageList.get(0);
            JrttStreamBean.DataBean.ImageListBean imageBean2 = imageList.size() > 1 ? imageList.get(1) : null;
            JrttStreamBean.DataBean.ImageListBean imageBean3 = imageList.size() > 2 ? imageList.get(2) : null;
            loadImage(ivFirst, imageBean1);
            loadImage(ivSecond, imageBean2);
            loadImage(ivThird, imageBean3);
        } else {
            // In the right-image layout the bottom text row is hidden and the ad button is shown
            // in its place.
            layoutName = "jrtt_stream_right_image";
            convertView = DefaultComponent.inflate(context, layoutName);
            TextView tvTitle = (TextView) convertView.findViewById(ResourceUtil.getId(context, "tv_title"));
            ImageView ivRight = (ImageView) convertView.findViewById(ResourceUtil.getId(context, "iv_right"));
            View rlTextView = convertView.findViewById(ResourceUtil.getId(context, "rl_bottom_text"));
            rlTextView.setVisibility(View.GONE);
            View button = convertView.findViewById(ResourceUtil.getId(context, "ad_but"));
            button.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(title)) {
                tvTitle.setText(title);
            }
            // A large image and a middle image are both requested for the same view. When both
            // exist, the middle image is requested second.
            List<JrttStreamBean.DataBean.LargeImageListBean> largeImageList = bean.getLarge_image_list();
            if (largeImageList != null && largeImageList.size() > 0) {
                JrttStreamBean.DataBean.LargeImageListBean largeImageListBean = largeImageList.get(0);
                loadLargeImage(ivRight, largeImageListBean);
            }
            // A missing middle image leaves the view with the large image, if one was requested.
            JrttStreamBean.DataBean.MiddleImageBean middleImageBean = bean.getMiddle_image();
            if (middleImageBean != null) {
                loadMiddleImage(ivRight, middleImageBean);
            }
        }
        // The result is never null here, since both branches inflate a layout.
        return convertView;
    }

    /**
     * 加载普通图片,url为空时取url列表中第一个非空地址
     */
    private void loadImage(ImageView imageView, JrttStreamBean.DataBean.ImageListBean imageListBean) {
        // When the direct url is empty, the first non-empty entry of url_list is used. If every
        // entry is empty, the url stays empty and nothing is loaded, so the view keeps its layout
        // image.
        // A missing image (fewer than three in the list) loads nothing.
        String url = imageListBean == null ? null : imageListBean.getUrl();
        // Null means there is no image for this slot, so the url list is not searched and the url
        // stays null.
        if (TextUtils.isEmpty(url) && imageListBean != null) {
            List<JrttStreamBean.DataBean.ImageListBean.UrlListBean> urlListBeans = imageListBean.getUrl_list();
            for (JrttStreamBean.DataBean.ImageListBean.UrlListBean bean : urlListBeans) {
                url = bean.getUrl();
                if (!TextUtils.isEmpty(url)) break;
            }
        }
        // The trailing zeros pass no placeholder or size options to the image loader.
        if (!TextUtils.isEmpty(url)) {
            ImageLoaderUtil.displayImage(context, url, imageView, null, 0, 0, 0);
        }
    }

    /**
     * 加载大图
     */
    private void loadLargeImage(ImageView imageView, JrttStreamBean.DataBean.LargeImageListBean imageListBean) {
        // The caller must pass a non-null bean; both call sites check before calling.
        String url = imageListBean.getUrl();
        // A non-empty direct url wins. Otherwise the first non-empty url in the list is used, and
        // if there is none nothing is loaded.
        if (TextUtils.isEmpty(url)) {
            List<JrttStreamBean.DataBean.LargeImageListBean.UrlListBean> urlListBeans = imageListBean.getUrl_list();
            for (JrttStreamBean.DataBean.LargeImageListBean.UrlListBean bean : urlListBeans) {
                url = bean.getUrl();
                if (!TextUtils.isEmpty(url)) break;
            }
            if (!TextUtils.isEmpty(url)) {
                ImageLoaderUtil.displayImage(context, url, imageView, null, 0, 0, 0);
            }
        } else {
            // Loads the direct url with the same loader options as the fallback path.
            ImageLoaderUtil.displayImage(context, url, imageView, null, 0, 0, 0);
        }
    }

    /**
     * 加载中图
     */
    private void loadMiddleImage(ImageView imageView, JrttStreamBean.DataBean.MiddleImageBean imageListBean) {
        // Same lookup order as loadLargeImage: the direct url first, then the first non-empty url
        // in the list. Callers check the bean for null beforehand.
        String url = imageListBean.getUrl();
        if (TextUtils.isEmpty(url)) {
            List<JrttStreamBean.DataBean.MiddleImageBean.UrlListBean> urlListBeans = imageListBean.getUrl_list();
            for (JrttStreamBean.DataBean.MiddleImageBean.UrlListBean bean : urlListBeans) {
                url = bean.getUrl();
                if (!TextUtils.isEmpty(url)) break;
            }
            if (!TextUtils.isEmpty(url)) {
                ImageLoaderUtil.displayImage(context, url, imageView, null, 0, 0, 0);
            }
        } else {
            ImageLoaderUtil.displayImage(context, url, imageView, null, 0, 0, 0);
        }
    }

    /**
     * 转换服务器的时间格式(秒)为相对时间
     */
    private void setRelativeTime(TextView tv, long time) {
        // The server time is in seconds, so the current millisecond clock is divided by 1000
        // before subtracting. The difference is a count of seconds.
        long current = System.currentTimeMillis() / 1000 - time;
        long temp = 0;
        String tip = "";
        // Integer division picks the largest whole unit. For example, 90000 seconds gives
        // 90000/86400 = 1, so "1天前". 7300 seconds gives 0 days but 7300/3600 = 2, so "2小时前".
        if ((temp = current / 60 / 60 / 24) != 0) {
            tip = temp + "天前";
        } else if ((temp = current / 60 / 60) != 0) {
            tip = temp + "小时前";
        } else if ((temp = current / 60) != 0) {
            tip = temp + "分钟前";
        } else if ((temp = current) != 0) {
            tip = temp + "秒前";
        } else {
            // A difference of exactly zero sets no text, so the view keeps its inflated text.
            return;
        }
        tv.setText(tip);
    }

    /**
     * 适应字体颜色
     */
    private void applyNavigateColors(TextView title, TextView source, TextView comment,
                                     TextView time, View divide) {
        // Each of title, source, comment and time gets the same normal navigate color, while the
        // divider gets its own color.
        if (style == 2) {
            title.setTextColor(ResourceUtil.getColor(context, "navigate_text_normal"));
            source.setTextColor(ResourceUtil.getColor(context, "navigate_text_normal"));
            comment.setTextColor(ResourceUtil.getColor(context, "navigate_text_normal"));
            time.setTextColor(ResourceUtil.getColor(context, "navigate_text_normal"));
            divide.setBackgroundColor(ResourceUtil.getColor(context, "jrtt_navigate_divide"));
        }
    }

    /**
     * 上传此新闻点击
     */
    private void postNewsClick(String token, long groupId, String category) {
        // Builds the request as a form-style query string. The first pair has no leading ampersand
        // and every later pair adds one.
        String nonce = "nonce=" + TouTiaoStreamUtil.getNonce();
        String timestamp = "&timestamp=" + TouTiaoStreamUtil.getTimeStamp();
        String signature = "&signature=" + TouTiaoStreamUtil.getSignature();
        String partner = "&partner=YOUR_PARTNER_ID";
        String accessToken = "&access_token=" + token;
        String groupIdPara = "&group_id=" + groupId;
        String type = "&type=news";
        String clientTime = "&client_at=" + (System.currentTimeMillis()) / 1000;
        String categoryPara = "&category=" + category;
        String url = "https://open.snssdk.com/log/app_log_for_partner/v3/";
        // The order of the pairs is fixed by this concatenation. No value here is percent-encoded.
        String param = nonce + timestamp + signature + partner + accessToken + groupIdPara
                + type + clientTime + categoryPara;
        // The post is asynchronous. Success and failure are only logged, and nothing is retried or
        // reported back to the list.
        TouTiaoStreamNet.getInstance(context).post(url, param, new TouTiaoStreamNet.NetCallBack() {
            @Override
            public void onFailed(String error) {
                Log.v("JrttNewsAdapter", "Upload click error>>>" + error);
            }

            @Override
            public void onSuccess(String response) {
                Log.v("JrttNewsAdapter", "Upload click response>>>" + response.toString());
            }
        });
    }

    /**
     * 有access_token时上传点击
     */
    private void reportClickIfLoggedIn(long groupId, String category) {
        // On Honeycomb and later the preferences are opened in multi-process mode, so a token
        // written by another process is read again. Older versions use private mode.
        SharedPreferences sp = context.getSharedPreferences("jrttStream",
                (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) ?
                        Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS);
        // An empty default means a missing token reads as empty, and that skips the upload.
        String token = sp.getString("access_token", "");
        if (!TextUtils.isEmpty(token)) {
            postNewsClick(token, groupId, category);
        }
    }

    /**
     * 上传广告点击
     */
    private void reportAdClick(long groupId, long adId, String logExtra) {
        // Reads the token the same way as reportClickIfLoggedIn, and likewise sends nothing when
        // it is empty.
        SharedPreferences sp = context.getSharedPreferences("jrttStream",
                (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) ?
                        Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS);
        String token = sp.getString("access_token", "");
        if (!TextUtils.isEmpty(token)) {
            String nonce = "nonce=" + TouTiaoStreamUtil.getNonce();
            String timestamp = "&timestamp=" + TouTiaoStreamUtil.getTimeStamp();
            String signature = "&signature=" + TouTiaoStreamUtil.getSignature();
            String partner = "&partner=YOUR_PARTNER_ID";
            String accessToken = "&access_token=" + token;
            String groupIdPara = "&group_id=" + groupId;
            String type = "&type=ad";
            String clientTime = "&client_at=" + (System.currentTimeMillis()) / 1000;
            String networkType = "&nt=" + TouTiaoStreamUtil.getNt(context);
            // Display time in milliseconds, measured from the build time the click handler just
            // restored. For example, a row built at 1000 and clicked at 4500 reports 3500.
            String showTime = "&show_time=" + (System.currentTimeMillis() - this.showTime);
            // The coordinates come from the shared touch fields. Before any touch on an ad row
            // they are still 0.0.
            String downX = "&dx=" + this.downX;
            String downY = "&dy=" + this.downY;
            String upX = "&ux=" + this.upX;
            String upY = "&uy=" + this.upY;
            String ip = "&client_ip=" + TouTiaoStreamUtil.getIp();
            // The user agent and the log extra are percent-encoded because they may contain spaces
            // or separator characters. The other values are appended as they are.
            String userAgent = "&ua=" + Uri.encode(TouTiaoStreamUtil.getUserAgent(context));
            String label = "&label=click";
            String udid = "&pdid=" + TouTiaoStreamUtil.getUdid(context);
            String deviceType = "&device_type=android";
            String logExtraPara = "&log_extra=" + Uri.encode(logExtra);
            String adIdPara = "&ad_id=" + adId;
            String url = "https://open.snssdk.com/log/app_log_for_partner/v3/";
            // Extends the news parameters with network type, display time, touch coordinates,
            // client ip, user agent, label, device id, device type, log extra and ad id.
            String param = nonce + timestamp + signature + partner + accessToken + groupIdPara
                    + type + clientTime + networkType
                    + showTime + downX + downY + upX + upY + ip + userAgent + label + udid +
                    deviceType + logExtraPara + adIdPara;
            // Posted to the same endpoint as news clicks. The result is only logged.
            TouTiaoStreamNet.getInstance(context).post(url, param,
                    new TouTiaoStreamNet.NetCallBack() {
                @Override
                public void onFailed(String error) {
                    Log.v("JrttNewsAdapter", "Upload ad click error>>>" + error);
                }

                @Override
                public void onSuccess(String response) {
                    Log.v("JrttNewsAdapter", "Upload ad click response>>>" + response.toString());
                }
            });
        }
    }
}
