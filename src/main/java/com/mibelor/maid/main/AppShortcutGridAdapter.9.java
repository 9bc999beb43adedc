package com.mibelor.maid.main;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.mibelor.maid.GameInfo;
import com.mibelor.maid.BackgroundHelper;
import com.mibelor.maid.main.model.ResourceUtil;
import java.util.List;

/**
 * Grid adapter that mixes several item kinds in one list: apps, a private entry, recommended
 * games, ads, and activity icons. Each view type 0..8 has its own holder class, and each holder is
 * kept in the view's tag.
 */
public class AppShortcutGridAdapter extends BaseShortcutAdapter {
	protected Context mContext;
	private String packageName;

	private List mAppList;
	// 广告
	private List<AppInfo> offLineDataCc;

	// 广告
	private List<AppInfo> offLineData;

	// 新游推荐
	public static List<GameInfo> recommNum;

	// 秘密基地
	public boolean needAddPriv;

	// 秘密基地隐藏状态
	public boolean isPrivate;
	// 是否广告
	public boolean needAdv;

	/**
	 * View built for each position. It is filled only during the reuse window after creation and
	 * is indexed by adapter position.
	 */
	private List<View> mCacheViewList;

	/**
	 * View type recorded for each position, kept parallel to mCacheViewList. A value of -1 in
	 * getView means no entry exists.
	 */
	private List<Integer> mCacheTypeList;

	/**
	 * Start of the short reuse window. When it is 0, cached views are never returned.
	 */
	private long mCreatedTime;

	/**
	 * Side length used for every square cell.
	 */
	private int gridViewWidth;

	@Override
	public View getView(final int parmInt, View paramView, ViewGroup paramViewGroup) {
		long currTime = System.currentTimeMillis();
		// 创建后800毫秒内复用已缓存的视图
		boolean needReserve = this.mCreatedTime == 0 || Math.abs(currTime - this.mCreatedTime) >= 800 ? false : true;

		int type = getItemViewType(parmInt);
		Log.v("AppShortcutGridAdapter", "  parmInt:" + parmInt + " paramView" + paramView);
		packageName = this.mContext.getPackageName();
		View cacheView = null;
		int cacheType = -1;

		if (needReserve) {
			if (parmInt < this.mCacheViewList.size()) {
				cacheView = this.mCacheViewList.get(parmInt);
			}

			if (parmInt < this.mCacheTypeList.size()) {
				cacheType = this.mCacheTypeList.get(parmInt);
			}

			// Returns early only when the cached entry for this position has the same type, is not
			// type 2, and is the very view passed in. Type 2 is always rebuilt because its ad
			// index depends on the "move" value read from preferences on each call.
			if ((cacheType == -1) || (cacheType != type) || (cacheType == 2) || (cacheView == null) || (cacheView != paramView)) {

			} else {
				return paramView;
			}
		} else {
			// Outside the reuse window the position caches are emptied, so they restart from an
			// empty state once the window reopens.
			this.mCacheViewList.clear();
			this.mCacheTypeList.clear();
		}
		{
			Log.v("WHEG", "type=" + type);
			switch (type) {
			case 3:

				if ((paramView == null) || (paramView.getTag() == null) || (!(paramView.getTag() instanceof AppShortcutGridAdapter.BannerHolder))) {
					int identifier =
							this.mContext.getResources().getIdentifier(
									"app_category_shortcut_activity_adv", "layout",
									packageName);
					// Inflated with no parent, so the grid supplies the outer layout params. The
					// inner root's size is set explicitly below.
					paramView = LayoutInflater.from(this.mContext).inflate(
							identifier, null);

					int backgroundId =
							paramView
									.getContext()
									.getResources()
									.getIdentifier("selector_grid_view",
											"drawable",
											paramView.getContext()
													.getPackageName());

					BackgroundHelper.setBackgroundDrawable(
							backgroundId, paramView, paramView.getContext());

					AppShortcutGridAdapter.BannerHolder holder = new AppShortcutGridAdapter.BannerHolder();

					int id = this.mContext.getResources().getIdentifier("root", "id",
							packageName);
					holder.root = (LinearLayout) paramView.findViewById(id);

					// Each cell is made square, gridViewWidth on both sides, so all item types
					// line up in the grid.
					holder.root
							.setLayoutParams(new AbsListView.LayoutParams(this.gridViewWidth,
									this.gridViewWidth));

					id = this.mContext.getResources().getIdentifier("item_app_name", "id",
							packageName);
					holder.label = (TextView) paramView.findViewById(id);

					id = this.mContext.getResources().getIdentifier("item_app_icon", "id",
							packageName);
					holder.icon = (ImageView) paramView.findViewById(id);

					id = this.mContext.getResources().getIdentifier("hint_point", "id",
							packageName);
					holder.badge = (ImageView) paramView.findViewById(id);
					// 8 is View.GONE. The badge starts hidden and takes no space until something
					// shows it.
					holder.badge.setVisibility(8);

					paramView.setTag(holder);
				}
				getLuckView((AppShortcutGridAdapter.BannerHolder) paramView.getTag(),
						paramView);

				break;
			case 2:
				int index = -1;

				if (this.needAdv) {
					SharedPreferences sp = this.mContext.getSharedPreferences(
							"spAdinfosList", Build.VERSION.SDK_INT < 11 ? ContextWrapper.MODE_PRIVATE
									: ContextWrapper.MODE_MULTI_PROCESS);
					int move = sp.getInt("move", 0);
					// Ad items start after the recommended, app, and offLineDataCc entries, plus
					// one slot when the private entry is shown. For example, 2 + 4 + 1 + 1 gives a
					// first ad position of 8.
					int itemBegin = this.checkList(AppShortcutGridAdapter.recommNum)
							+ this.checkList(this.mAppList) + this.checkList(this.offLineDataCc)
							+ (this.needAddPriv ? 1 : 0);
					if (this.offLineData != null && this.offLineData.size() > 0) {
						// 找出当前位置在广告列表中的序号，找不到为-1
						int offset = 0;
						int pos = -1;
						// Finds parmInt's offset inside the ad block starting at itemBegin. With
						// itemBegin 8 and 3 ads, position 9 gives offset 1. A position outside
						// 8..10 gives offset -1.
						while (true) {
							if (offset >= this.checkList(this.offLineData)) {
								offset = -1;
								break;
							}
							pos = (pos < 0) ? itemBegin : pos + 1;
							if (pos == parmInt) {
								break;
							}
							offset++;
						}
						// Rotates the ad shown by "move". For example, offset 1 with move 2 and 3
						// ads gives (1 + 2) % 3 = 0. Java's % keeps the sign, so offset -1 with
						// move 0 gives -1.
						index = (offset + move) % this.offLineData.size();
					}
				}

				if ((paramView == null) || (paramView.getTag() == null) || (!(paramView.getTag() instanceof AppShortcutGridAdapter.AdGridItemHolder))) {
					int identifier =
							this.mContext.getResources().getIdentifier(
									"app_category_shortcut_activity_adv", "layout",
									packageName);
					paramView = LayoutInflater.from(this.mContext).inflate(
							identifier, null);

					int backgroundId =
							paramView
									.getContext()
									.getResources()
									.getIdentifier("selector_grid_view",
											"drawable",
											paramView.getContext()
													.getPackageName());

					BackgroundHelper.setBackgroundDrawable(
							backgroundId, paramView, paramView.getContext());

					AppShortcutGridAdapter.AdGridItemHolder holder = new AppShortcutGridAdapter.AdGridItemHolder();

					int id = this.mContext.getResources().getIdentifier("root_relative", "id",
							packageName);
					holder.root = ((RelativeLayout) paramView.findViewById(id));
					// Relative-root layouts get LinearLayout.LayoutParams here, while the
					// LinearLayout roots above get AbsListView.LayoutParams. The size is the same
					// square in both cases.
					holder.root.setLayoutParams(new LinearLayout.LayoutParams(
							this.gridViewWidth, this.gridViewWidth));

					id = this.mContext.getResources().getIdentifier("item_app_name", "id",
							packageName);
					holder.title = ((TextView) paramView.findViewById(id));

					id = this.mContext.getResources().getIdentifier("item_app_icon", "id",
							packageName);
					holder.icon = ((ImageView) paramView.findViewById(id));

					id = this.mContext.getResources().getIdentifier("circle_progress_view", "id",
							packageName);

					// getIdentifier returns 0 when the name is missing from the package. The
					// progress view is then left null, and later code must allow for that.
					if (id != 0) {
						holder.progressBar = ((CpView) paramView.findViewById(id));
					}

					id = this.mContext.getResources().getIdentifier("hint_point", "id",
							packageName);
					holder.statusIcon = ((ImageView) paramView.findViewById(id));
					holder.statusIcon.setVisibility(8);

					id = this.mContext.getResources().getIdentifier("secret_item", "id",
							packageName);
					holder.badge = ((ImageView) paramView.findViewById(id));
					holder.badge.setVisibility(8);

					int identifier1 =
							this.mContext.getResources().getIdentifier(
									"adv_hint_img", "id", packageName);

					// adv_hint_img, adv_download_img and item_gif_view are optional in the layout.
					// Their holder fields stay null when the identifier is not found.
					if (identifier1 > 0) {
						holder.advHintImage =
								((ImageView) paramView.findViewById(identifier1));
					}
					identifier1 =
							this.mContext.getResources().getIdentifier(
									"adv_download_img", "id", packageName);

					if (identifier1 > 0) {
						holder.badge2 =
								((ImageView) paramView.findViewById(identifier1));
					}
					int gifId =
							this.mContext.getResources().getIdentifier(
									"item_gif_view", "id", packageName);

					if (gifId > 0) {
						holder.gifView =
								(GameStatusInfo) paramView
										.findViewById(gifId);
					}

					paramView.setTag(holder);
				}

				getAdvView((AppShortcutGridAdapter.AdGridItemHolder) paramView.getTag(),
						index, paramView);

				break;
			case 1:

				int a = -1;
				// Recommended items sit directly after the app list and the optional private slot.
				// "a" becomes parmInt minus that start, or stays -1 when parmInt is outside the
				// block. For example, with 4 apps, the private slot, and 3 recommendations,
				// positions 5..7 map to 0..2.
				if (checkList(recommNum) > 0) {
					int index1 = checkList(this.mAppList) + (this.needAddPriv ? 1 : 0);

					int b = -1;
					int pos = 0;
					// The loop runs at most recommNum.size() times, so "a" is never beyond the
					// last recommendation.
					while (pos < recommNum.size()) {
						b = (b < 0) ? index1 : ++b;

						if (b == parmInt) {
							a = pos;
							break;
						}
						pos++;
					}
				}
				if ((paramView == null) || (paramView.getTag() == null) || (!(paramView.getTag() instanceof AppShortcutGridAdapter.RecomHolder))) {
					int identifier =
							this.mContext.getResources().getIdentifier(
									"app_category_shortcut_activity_recomm", "layout",
									packageName);
					paramView = LayoutInflater.from(this.mContext).inflate(
							identifier, null);

					AppShortcutGridAdapter.RecomHolder holder = new AppShortcutGridAdapter.RecomHolder();

					int id = this.mContext.getResources().getIdentifier("root", "id",
							packageName);
					holder.root = (LinearLayout) paramView.findViewById(id);

					holder.root
							.setLayoutParams(new AbsListView.LayoutParams(this.gridViewWidth,
									this.gridViewWidth));

					id = this.mContext.getResources().getIdentifier("item_front", "id",
							packageName);
					holder.appBadge = (ImageView) paramView.findViewById(id);

					int iconId =
							this.mContext.getResources().getIdentifier("icon_front",
									"drawable", this.mContext.getPackageName());

					// The front icon is set only when the drawable exists in the package.
					// Otherwise the layout's own image is kept.
					if (iconId != 0) {
						Drawable drawable = this.mContext.getResources()
								.getDrawable(iconId);
						holder.appBadge.setImageDrawable(drawable);
					}
					holder.appBadge.setVisibility(8);

					id = this.mContext.getResources().getIdentifier("item_app_name",
							"id", packageName);
					holder.label = (TextView) paramView.findViewById(id);

					id = this.mContext.getResources().getIdentifier("item_app_icon",
							"id", packageName);
					holder.appIcon = (ImageView) paramView.findViewById(id);

					id = this.mContext.getResources().getIdentifier("hint_point",
							"id", packageName);
					holder.badge = (ImageView) paramView.findViewById(id);
					holder.badge.setVisibility(8);

					id = this.mContext.getResources().getIdentifier("delete_item",
							"id", packageName);
					holder.icon = (ImageView) paramView.findViewById(id);

					paramView.setTag(holder);

				}

				getRecomView((AppShortcutGridAdapter.RecomHolder) paramView.getTag(),
						a, paramView);

				break;
			case 0:

				// A recycled edit view keeps its holder, so its selected flag must be refreshed
				// from this position's item before it is drawn.
				if ((paramView != null) && (paramView.getTag() != null)
						&& (paramView.getTag() instanceof AppShortcutGridAdapter.EditHolder)) {

					AppInfo info =
							(AppInfo) this
									.getItem(parmInt);

					((AppShortcutGridAdapter.EditHolder) paramView.getTag()).selected =
							info.isPreToList();
				}
				if ((paramView == null) || (paramView.getTag() == null) || (!(paramView.getTag() instanceof AppShortcutGridAdapter.EditHolder))) {

					int identifier =
							this.mContext.getResources().getIdentifier(
									"app_category_shortcut_activity_recomm", "layout",
									packageName);
					paramView = LayoutInflater.from(this.mContext).inflate(
							identifier, null);

					int backgroundId =
							paramView
									.getContext()
									.getResources()
									.getIdentifier("selector_grid_view",
											"drawable",
											paramView.getContext()
													.getPackageName());

					BackgroundHelper.setBackgroundDrawable(
							backgroundId, paramView, paramView.getContext());

					AppShortcutGridAdapter.EditHolder holder = new AppShortcutGridAdapter.EditHolder();
					int id = this.mContext.getResources().getIdentifier("root_relative", "id",
							packageName);
					holder.root = (RelativeLayout) paramView.findViewById(id);
					holder.root.setLayoutParams(new LinearLayout.LayoutParams(this.gridViewWidth, this.gridViewWidth));

					id = this.mContext.getResources().getIdentifier("item_front", "id",
							packageName);
					holder.badge = (ImageView) paramView.findViewById(id);
					int iconId = this.mContext.getResources().getIdentifier("icon_front", "drawable", this.mContext.getPackageName());

					if (iconId != 0) {
						Drawable localDrawable = this.mContext.getResources().getDrawable(iconId);
						holder.badge.setImageDrawable(localDrawable);
					}
					// In the hidden (private) state, the front badge of edit items is not shown.
					if (this.isPrivate) {
						holder.badge.setVisibility(View.GONE);
					}

					id = this.mContext.getResources().getIdentifier("hint_point", "id",
							packageName);
					holder.actionIcon = (ImageView) paramView.findViewById(id);
					holder.actionIcon.setVisibility(View.GONE);

					id = this.mContext.getResources().getIdentifier("item_app_name", "id",
							packageName);
					holder.title = (TextView) paramView.findViewById(id);

					id = this.mContext.getResources().getIdentifier("item_app_icon", "id",
							packageName);
					holder.icon = (ImageView) paramView.findViewById(id);

					int lid = this.mContext.getResources().getIdentifier("item_count", "id", packageName);

					if (lid != 0) {
						holder.lockIcon = (ImageView) paramView.findViewById(lid);
					}

					// A newly built holder takes the selected flag from the item at this position.
					// The recycled path above does the same for reused views.
					holder.selected = ((AppInfo) this.getItem(parmInt)).isPreToList();

					id = this.mContext.getResources().getIdentifier("edit_item", "id", packageName);
					holder.badgeTwo = (ImageView) paramView.findViewById(id);

					id = this.mContext.getResources()
							.getIdentifier("delete_item", "id", packageName);
					holder.downloadView = (ImageView) paramView.findViewById(id);

					id = this.mContext.getResources().getIdentifier("iv_superscript", "id", packageName);
					holder.badgeSix = (ImageView) paramView.findViewById(id);

					paramView.setTag(holder);
				}

				getUseView((AppShortcutGridAdapter.EditHolder) paramView.getTag(),
						parmInt, paramView);

				break;
			case 4:

				if ((paramView == null) || (paramView.getTag() == null) || (!(paramView.getTag() instanceof AppShortcutGridAdapter.AdHolder))) {
					int identifier =
							this.mContext.getResources().getIdentifier(
									"app_category_shortcut_activity_adv", "layout",
									packageName);
					paramView = LayoutInflater.from(this.mContext).inflate(
							identifier, null);

					int backgroundId =
							paramView
									.getContext()
									.getResources()
									.getIdentifier("selector_grid_view",
											"drawable",
											paramView.getContext()
													.getPackageName());

					BackgroundHelper.setBackgroundDrawable(
							backgroundId, paramView, paramView.getContext());

					AppShortcutGridAdapter.AdHolder holder = new AppShortcutGridAdapter.AdHolder();

					int id = this.mContext.getResources().getIdentifier("root", "id",
							packageName);
					holder.root = (LinearLayout) paramView.findViewById(id);

					holder.root
							.setLayoutParams(new AbsListView.LayoutParams(this.gridViewWidth,
									this.gridViewWidth));

					id = this.mContext.getResources().getIdentifier("item_app_name", "id",
							packageName);
					holder.label = (TextView) paramView.findViewById(id);

					id = this.mContext.getResources().getIdentifier("item_app_icon", "id",
							packageName);
					holder.icon = (ImageView) paramView.findViewById(id);

					paramView.setTag(holder);
				}

				getAddView((AppShortcutGridAdapter.AdHolder) paramView.getTag(),
						paramView);
				break;
			case 5:

				if ((paramView == null) || (paramView.getTag() == null) || (!(paramView.getTag() instanceof AppShortcutGridAdapter.ActivityIconHolder2))) {
					int identifier =
							this.mContext.getResources().getIdentifier(
									"app_category_shortcut_activity_adv", "layout",
									packageName);
					paramView = LayoutInflater.from(this.mContext).inflate(
							identifier, null);

					int backgroundId =
							paramView
									.getContext()
									.getResources()
									.getIdentifier("selector_grid_view",
											"drawable",
											paramView.getContext()
													.getPackageName());

					BackgroundHelper.setBackgroundDrawable(
							backgroundId, paramView, paramView.getContext());

					AppShortcutGridAdapter.ActivityIconHolder2 holder = new AppShortcutGridAdapter.ActivityIconHolder2();

					int id = this.mContext.getResources().getIdentifier("root", "id",
							packageName);
					holder.root = (LinearLayout) paramView.findViewById(id);

					holder.root
							.setLayoutParams(new AbsListView.LayoutParams(this.gridViewWidth,
									this.gridViewWidth));

					id = this.mContext.getResources().getIdentifier("item_app_name", "id",
							packageName);
					holder.label = (TextView) paramView.findViewById(id);

					id = this.mContext.getResources().getIdentifier("item_app_icon", "id",
							packageName);
					holder.icon = (ImageView) paramView.findViewById(id);

					paramView.setTag(holder);
				}

				getShareView((AppShortcutGridAdapter.ActivityIconHolder2) paramView.getTag(),
						paramView);

				break;
			case 6:

				if (paramView != null) {
					if ((paramView.getTag() != null) && ((paramView.getTag() instanceof AppShortcutGridAdapter.AdGridItemHolder))) {

						paramView.getTag();
					}

				}
				if ((paramView == null) || (paramView.getTag() == null) || (!(paramView.getTag() instanceof AppShortcutGridAdapter.AdGridItemHolder))) {
					int identifier =
							this.mContext.getResources().getIdentifier(
									"app_category_shortcut_activity_adv", "layout",
									packageName);
					paramView = LayoutInflater.from(this.mContext).inflate(
							identifier, null);

					int backgroundId =
							paramView
									.getContext()
									.getResources()
									.getIdentifier("selector_grid_view",
											"drawable",
											paramView.getContext()
													.getPackageName());

					BackgroundHelper.setBackgroundDrawable(
							backgroundId, paramView, paramView.getContext());

					AppShortcutGridAdapter.AdGridItemHolder holder = new AppShortcutGridAdapter.AdGridItemHolder();

					// Types 2, 6 and 7 all use AdGridItemHolder, so the instanceof check accepts a
					// view built for any of them. Only this branch sets position to 6.
					holder.position = 6;
					int id = this.mContext.getResources().getIdentifier("root_relative", "id",
							packageName);
					holder.root = ((RelativeLayout) paramView.findViewById(id));

					holder.root.setLayoutParams(new LinearLayout.LayoutParams(
							this.gridViewWidth, this.gridViewWidth));

					id = this.mContext.getResources().getIdentifier("hint_point", "id",
							packageName);
					holder.statusIcon = ((ImageView) paramView.findViewById(id));
					holder.statusIcon.setVisibility(8);

					id = this.mContext.getResources().getIdentifier("circle_progress_view",
							"id", packageName);
					// Unlike types 2 and 7, this branch does not check the identifier first. It
					// expects circle_progress_view to exist in the layout.
					holder.progressBar = ((CpView) paramView.findViewById(id));
					holder.progressBar.setVisibility(8);

					id = this.mContext.getResources().getIdentifier("item_app_name", "id",
							packageName);
					holder.title = ((TextView) paramView.findViewById(id));

					id = this.mContext.getResources().getIdentifier("item_app_icon", "id",
							packageName);
					holder.icon = ((ImageView) paramView.findViewById(id));

					id = this.mContext.getResources().getIdentifier("secret_item", "id",
							packageName);
					holder.badge = ((ImageView) paramView.findViewById(id));

					int identifier1 =
							this.mContext.getResources().getIdentifier(
									"adv_hint_img", "id", packageName);

					if (identifier1 > 0) {
						holder.advHintImage =
								((ImageView) paramView.findViewById(identifier1));
					}
					identifier1 =
							this.mContext.getResources().getIdentifier(
									"adv_download_img", "id", packageName);

					if (identifier1 > 0) {
						holder.badge2 =
								((ImageView) paramView.findViewById(identifier1));
					}
					int identifier2 =
							this.mContext.getResources().getIdentifier(
									"item_gif_view", "id", packageName);

					if (identifier2 > 0) {
						holder.gifView =
								(GameStatusInfo) paramView
										.findViewById(identifier2);
					}
					paramView.setTag(holder);
				}

				getSecretView(
						(AppShortcutGridAdapter.AdGridItemHolder) paramView.getTag(),
						parmInt, paramView);

				break;
			case 7:

				if ((paramView == null) || (paramView.getTag() == null) || (!(paramView.getTag() instanceof AppShortcutGridAdapter.AdGridItemHolder))) {
					int identifier =
							this.mContext.getResources().getIdentifier(
									"app_category_shortcut_activity_adv", "layout",
									packageName);
					paramView = LayoutInflater.from(this.mContext).inflate(
							identifier, null);

					int backgroundId =
							paramView
									.getContext()
									.getResources()
									.getIdentifier("selector_grid_view",
											"drawable",
											paramView.getContext()
													.getPackageName());

					BackgroundHelper.setBackgroundDrawable(
							backgroundId, paramView, paramView.getContext());

					AppShortcutGridAdapter.AdGridItemHolder holder = new AppShortcutGridAdapter.AdGridItemHolder();

					int id = this.mContext.getResources().getIdentifier("root_relative", "id",
							packageName);
					holder.root = ((RelativeLayout) paramView.findViewById(id));

					holder.root.setLayoutParams(new LinearLayout.LayoutParams(
							this.gridViewWidth, this.gridViewWidth));

					id = this.mContext.getResources().getIdentifier("item_app_name", "id",
							packageName);
					holder.title = ((TextView) paramView.findViewById(id));

					id = this.mContext.getResources().getIdentifier("item_app_icon", "id",
							packageName);
					holder.icon = ((ImageView) paramView.findViewById(id));
					id = this.mContext.getResources().getIdentifier("circle_progress_view", "id",
							packageName);

					if (id != 0) {
						holder.progressBar = ((CpView) paramView.findViewById(id));
					}

					id = this.mContext.getResources().getIdentifier("hint_point", "id",
							packageName);
					holder.statusIcon = ((ImageView) paramView.findViewById(id));
					holder.statusIcon.setVisibility(8);

					id = this.mContext.getResources().getIdentifier("hint_point", "id",
							packageName);
					holder.statusIcon = ((ImageView) paramView.findViewById(id));
					holder.statusIcon.setVisibility(8);

					id = this.mContext.getResources().getIdentifier("secret_item", "id",
							packageName);
					holder.badge = ((ImageView) paramView.findViewById(id));
					holder.badge.setVisibility(8);

					int identifier1 =
							this.mContext.getResources().getIdentifier(
									"adv_hint_img", "id", packageName);

					if (identifier1 > 0) {
						holder.advHintImage =
								((ImageView) paramView.findViewById(identifier1));
					}
					identifier1 =
							this.mContext.getResources().getIdentifier(
									"adv_download_img", "id", packageName);

					if (identifier1 > 0) {
						holder.badge2 =
								((ImageView) paramView.findViewById(identifier1));
					}
					paramView.setTag(holder);
				}

				// Converts the adapter position into an index within the block of type 7 items,
				// counting from 0 at the first item of that block.
				int index2 = parmInt - getItemViewStartIndexByType(7);
				Log.v("AppShortcutGridAdapter", "index:" + index2 + "  parmInt:" + parmInt + " -recommNum:" + this.checkList(recommNum)
						+ " checkList(mAppList):" + this.checkList(this.mAppList));

				getAdvCcView((AppShortcutGridAdapter.AdGridItemHolder) paramView.getTag(),
						index2,
						paramView);

				break;
			case 8:
				Log.d("AppShortcutGridAdapter", "type = 8");

				if ((paramView == null) || (paramView.getTag() == null)
						|| (!(paramView.getTag() instanceof AppShortcutGridAdapter.ActivityIconHolder))) {
					int identifier =
							this.mContext.getResources().getIdentifier(
									"ly_item_activity_icon", "layout", packageName);
					paramView = LayoutInflater.from(this.mContext).inflate(
							identifier, null);

					int backgroundId =
							paramView
									.getContext()
									.getResources()
									.getIdentifier("dr_leftmenu_item",
											"drawable",
											paramView.getContext()
													.getPackageName());

					BackgroundHelper.setBackgroundDrawable(
							backgroundId, paramView, paramView.getContext());

					AppShortcutGridAdapter.ActivityIconHolder holder = new AppShortcutGridAdapter.ActivityIconHolder();

					int id = this.mContext.getResources().getIdentifier("root_relative", "id",
							packageName);
					holder.root = ((RelativeLayout) paramView.findViewById(id));

					holder.root.setLayoutParams(new LinearLayout.LayoutParams(this.gridViewWidth, this.gridViewWidth));

					holder.icon = ((ImageView) paramView.findViewById(ResourceUtil.getId(this.mContext, "item_front")));
					holder.icon.setVisibility(View.GONE);

					id = this.mContext.getResources().getIdentifier("iv_superscript", "id", packageName);
					holder.badge = ((ImageView) paramView.findViewById(id));

					id = this.mContext.getResources().getIdentifier("item_app_name", "id",
							packageName);
					holder.title = ((TextView) paramView.findViewById(id));

					id = this.mContext.getResources().getIdentifier("item_app_icon", "id",
							packageName);
					holder.arrow = ((ImageView) paramView.findViewById(id));

					id = this.mContext.getResources().getIdentifier("circle_progress_view",
							"id", packageName);

					if (id != 0) {
						holder.cpView = (CpView) paramView.findViewById(id);
					}

					id = this.mContext.getResources().getIdentifier("hint_point", "id",
							packageName);
					holder.adBadge = ((ImageView) paramView.findViewById(id));
					holder.adBadge.setVisibility(8);

					paramView.setTag(holder);
				}

				// Same conversion for type 8 items, giving an index within their block.
				int index1 = parmInt - getItemViewStartIndexByType(8);

				getActivityIconView(
						(AppShortcutGridAdapter.ActivityIconHolder) paramView.getTag(),
						index1, paramView);
			}
		}
		// Every view, whatever its type, ends up with the selector_grid_view background. This
		// replaces whatever background was set inside the switch, including dr_leftmenu_item for
		// type 8.
		if (paramView != null) {

			int backgroundID =
					paramView
							.getContext()
							.getResources()
							.getIdentifier("selector_grid_view",
									"drawable",
									paramView.getContext().getPackageName());
			BackgroundHelper.setBackgroundDrawable(
					backgroundID, paramView, paramView.getContext());
			if ((paramView.getTag() instanceof AppShortcutGridAdapter.EditHolder)) {
				// For a selected edit item, the front badge is hidden and a plain pressed color is
				// set. Because this runs after the selector background, the color is what shows.
				if (((AppShortcutGridAdapter.EditHolder) paramView.getTag()).selected) {
					((AppShortcutGridAdapter.EditHolder) paramView.getTag()).badge.setVisibility(
							View.GONE);
					int identifier = this.mContext.getResources().getIdentifier("gridView_background_pressed", "color", packageName);

					paramView.setBackgroundColor(this.mContext.getResources()
							.getColor(identifier));
				}

			}
		}

		// Caches are written only inside the reuse window. add() appends, so a list index equals
		// parmInt only while positions are first requested in order from 0 upward.
		if (needReserve) {
			if (cacheView != null) {
				// An existing entry at this position is overwritten with the view just produced,
				// keeping the cache in step with what the grid now shows.
				this.mCacheViewList.set(parmInt, paramView);
			} else {
				this.mCacheViewList.add(paramView);
			}

			if (cacheType != -1) {
				this.mCacheTypeList.set(parmInt, type);
			} else {
				this.mCacheTypeList.add(Integer.valueOf(type));
			}
		}

		return paramView;
	}

	/**
	 * Holder for recommended-game cells (type 1). The front badge starts hidden.
	 */
	private class RecomHolder {
		LinearLayout root;
		ImageView icon;
		ImageView appIcon;
		ImageView badge;
		ImageView appBadge;
		TextView label;
	}

	/**
	 * Holder for app cells (type 0). selected mirrors the item's isPreToList() and drives the
	 * highlight applied after the switch.
	 */
	private class EditHolder {
		RelativeLayout root;
		ImageView icon;

		ImageView actionIcon;
		ImageView badge;
		ImageView badgeTwo;
		ImageView downloadView;
		ImageView badgeSix;
		ImageView lockIcon;

		TextView title;
		boolean selected;
	}

	/**
	 * Holder for activity icon cells (type 8). The front icon starts hidden, and cpView is null
	 * when the layout lacks circle_progress_view.
	 */
	private class ActivityIconHolder {
		ImageView icon;
		ImageView badge;
		ImageView arrow;
		ImageView adBadge;
		RelativeLayout root;
		TextView title;
		CpView cpView;
	}

	private class ActivityIconHolder2 {
		LinearLayout root;
		ImageView icon;
		TextView label;
	}
	// 广告
	private class AdGridItemHolder {
		RelativeLayout root;
		ImageView icon;
		ImageView statusIcon;
		ImageView advHintImage;
		ImageView badge;
		ImageView badge2;

		GameStatusInfo gifView;

		TextView title;
		CpView progressBar;
		int position;
	}
	/**
	 * Holder for type 4 cells: a label and an icon only.
	 */
	private class AdHolder {
		LinearLayout root;
		ImageView icon;
		TextView label;
	}

	/**
	 * Holder for type 3 cells. Its badge starts hidden.
	 */
	private class BannerHolder {
		LinearLayout root;
		ImageView icon;
		ImageView badge;
		TextView label;
	}

}
