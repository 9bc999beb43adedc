/*
 * Folder panel with an editable title above a grid of CellInfo items; it pops out from a given
 * point and shrinks back into it. expandFrom and retract run scale and translate animations on the
 * centred cell layout, then tell the OnCellActionListener with codes 2 and 1. A changed title is
 * stored through FolderStore and reported with code 3. The int field state drives title editing:
 * clicks, the back, home and menu keys, and touches on the panel move it between 2, 4 and 8, and
 * switchTitleEdit animates between the TextView and the EditText. A Handler fades the background
 * colour in alpha steps of 15.
 */
package com.mibelor.maid.main.model;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mibelor.maid.main.CellInfo;
import com.mibelor.maid.main.DensityUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * Layouts and ids are looked up by name with getIdentifier against the app package, so the
 * inflated layout must hold cell_layout, inner_GridView, title, edit_title, fill_space and
 * title_layout, and the clickable title views need matching string tags for onClick.
 */
public class InnerCellView extends RelativeLayout implements
		View.OnClickListener {
	private Context context;
	private InnerCellView self;

	private LayoutInflater inflater;
	private LinearLayout cellLayout;
	private TextView titleView;
	private EditText titleEdit;
	private int columnCount = 3;
	private InnerGridView gridView;
	private RelativeLayout titleLayout;
	private List<CellInfo> datas = new ArrayList<CellInfo>();

	/**
	 * Offset that the pop animation starts from and the put animation returns to; expandFrom sets
	 * it, and retract animates only when it is non-null.
	 */
	private Point anchorPoint;
	private FolderInfo folderInfo;

	private OnCellActionListener callback;
	/**
	 * Screen size parsed in the constructor; initViews takes the smaller value as width and the
	 * larger as height, so the sizes do not depend on orientation.
	 */
	private int height = 0, width = 0;
	private boolean animating = false;
	private String packageName;
	/**
	 * Title edit state: 2 shows the title, 4 is set when the switch to the edit field starts, and
	 * 8 asks switchTitleEdit to commit the edit and switch back.
	 */
	private int state = 2;

	/**
	 * Passed to AppUtils.isFastClick by both onClick and dispatchKeyEvent, so clicks and keys
	 * share one throttle; events it flags are ignored.
	 */
	public long[] clickTimes = new long[2];

	public InnerCellView(Context context) {
		this(context, null);
	}

	public InnerCellView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public InnerCellView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		this.self = this;
		packageName = context.getPackageName();
		// Field initialisers run before this constructor body, so handler already exists here;
		// this starts the background fade-in from alpha 0.
		setBackground(true);
		setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
		inflater = LayoutInflater.from(context);

		// getScreenSize returns a "width,height" string: index 1 is the height and index 0 the
		// width.
		height = Integer.parseInt(DensityUtil.getScreenSize(context)
				.split(",")[1]);
		width = Integer.parseInt(DensityUtil.getScreenSize(context).split(",")[0]);

		initViews();
	}

	/**
	 * Picks a branch from state and which title view is visible, then plays the matching switch
	 * animation; view visibility and focus change only in the end listener.
	 */
	private void switchTitleEdit(final View view) {
		AnimatorSet set = null;
		AnimatorListenerAdapter listener = null;
		if (state == 2 && titleEdit.getVisibility() != View.VISIBLE) {
			state = 4;
			set = createSwitchAnimator(titleView, titleEdit);
			listener = new AnimatorListenerAdapter() {
				@Override
				public void onAnimationEnd(Animator animation) {
					titleView.setVisibility(View.GONE);
					titleEdit.setVisibility(View.VISIBLE);
					titleEdit.requestFocus(FOCUS_DOWN);
					// folderInfo must be set by setmFolderInfo before the first edit; an empty
					// title becomes empty text, and selectAll lets typing replace it.
					titleEdit.setText(TextUtils.isEmpty(folderInfo.getTitle()) ? ""
							: folderInfo.getTitle());

					titleEdit.selectAll();
					titleEdit.setEnabled(true);
					titleEdit.setClickable(true);
					titleEdit.setFocusable(true);
				}
			};

		} else if (state == 4 && titleView.getVisibility() == View.VISIBLE) {
			state = 2;
			return;

		} else if (state == 8 && titleEdit.getVisibility() == View.VISIBLE) {
			// Commit branch: the grid fades back in, and the new text is only read once the edit
			// field has shrunk away.
			state = 2;
			setGridAlpha(false);
			set = createSwitchAnimator(titleEdit, titleView);
			listener = new AnimatorListenerAdapter() {
				@Override
				public void onAnimationEnd(Animator animation) {
					String text = titleEdit.getText().toString();
					titleEdit.setVisibility(View.GONE);
					titleView.setVisibility(View.VISIBLE);
					String oldTitle = titleView.getText().toString();
					// Empty or unchanged text keeps the old title and skips both saving and the
					// callback.
					if (!TextUtils.isEmpty(text) && !text.equals(oldTitle)) {
						titleView.setText(text);
						saveTitle(text);
						if (callback != null) {
							callback.onCellAction(3);
						}
					}
				}
			};
		} else {
			// Any other combination, such as a click on the edit field while editing (state 4,
			// edit visible), does nothing.
			return;
		}
		set.addListener(listener);
		set.start();
	}

	/**
	 * Exceptions from storing are swallowed, so the caller's titleView has already changed even if
	 * saving fails.
	 */
	private void saveTitle(String title) {
		if (folderInfo == null) {
			return;
		}
		try {
			folderInfo.setTitle(title);
			FolderStore.getInstance().saveFolder(context, folderInfo);
		} catch (Exception e) {
		}
	}

	/**
	 * Removes every character other than ASCII letters, digits, '@', '_', '.' and the CJK unified
	 * ideographs range, then trims; for example "my app!" becomes "myapp".
	 */
	private static String filterTitle(String title)
			throws PatternSyntaxException {
		String reg = "[^a-zA-Z0-9@_.\u4e00-\u9fa5]";
		Pattern p = Pattern.compile(reg);
		Matcher m = p.matcher(title);
		return m.replaceAll("").trim();
	}

	private void refreshTitle() {
		if (titleView != null) {
			titleView.setText(folderInfo.getTitle());
		}
	}

	private void refreshGrid() {
		if (gridView != null) {
			gridView.setList(datas);
		}
	}

	private void initViews() {
		// Example: on a 1080x1920 screen, width is 1080 and height is 1920 in either orientation.
		final int width = Math.min(this.width, this.height);
		int height = Math.max(this.width, this.height);
		final int horizontalPadding = context.getResources().getIdentifier(
				"inner_cell_title", "layout", packageName);
		// horizontalPadding holds the layout id; inflating with a root attaches the layout to this
		// view and returns that root, so contentView is this view.
		View contentView = inflater.inflate(horizontalPadding, self);

		cellLayout = (LinearLayout) contentView.findViewById(context
				.getResources().getIdentifier("cell_layout", "id", packageName));

		RelativeLayout.LayoutParams cellLayoutParams = (RelativeLayout.LayoutParams) cellLayout
				.getLayoutParams();

		cellLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT,
				RelativeLayout.TRUE);
		cellLayout.setLayoutParams(cellLayoutParams);
		gridView = (InnerGridView) contentView.findViewById(context
				.getResources().getIdentifier("inner_GridView", "id",
						packageName));

		LinearLayout.LayoutParams gridLinearParams = (LinearLayout.LayoutParams) gridView
				.getLayoutParams();
		// Integer division comes first: 1080 / 3 * 2 gives a grid 720 wide and 1080 tall.
		gridLinearParams.width = width / 3 * 2;
		gridLinearParams.height = width;
		gridView.setLayoutParams(gridLinearParams);

		final int titleViewHeight = DensityUtil.dpToPx(context, 45f);
		final int horizontalMargin = DensityUtil.dpToPx(context, 20f);
		titleView = (TextView) contentView.findViewById(context.getResources()
				.getIdentifier("title", "id", packageName));

		RelativeLayout.LayoutParams titleViewParams = (RelativeLayout.LayoutParams) titleView
				.getLayoutParams();
		titleViewParams.height = titleViewHeight;
		titleViewParams.leftMargin = horizontalMargin;
		titleViewParams.rightMargin = horizontalMargin;
		titleView.setLayoutParams(titleViewParams);

		titleEdit = (EditText) contentView.findViewById(context.getResources()
				.getIdentifier("edit_title", "id", packageName));
		RelativeLayout.LayoutParams titleEditParams = (RelativeLayout.LayoutParams) titleEdit
				.getLayoutParams();
		titleEditParams.height = titleViewHeight;
		titleEditParams.leftMargin = horizontalMargin;
		titleEditParams.rightMargin = horizontalMargin;

		titleEdit.setLayoutParams(titleEditParams);
		titleEdit.setOnClickListener(this);
		bindEditListeners();

		View fillSpace = contentView.findViewById(context.getResources()
				.getIdentifier("fill_space", "id", packageName));

		LinearLayout.LayoutParams fillParams = (LinearLayout.LayoutParams) fillSpace.getLayoutParams();
		// Two fifths of the height left after the grid, status bar and title; for example (1920 -
		// 1080 - 72 - 135) / 5 * 2 = 252.
		fillParams.height = ((height - width - DensityUtil
				.getStatusBarHeight(context)) - titleViewHeight) / 5 * 2;
		fillSpace.setLayoutParams(fillParams);

		titleLayout = (RelativeLayout) contentView.findViewById(context
				.getResources().getIdentifier("title_layout", "id", packageName));
		LinearLayout.LayoutParams titleLayoutParams = (LinearLayout.LayoutParams) titleLayout
				.getLayoutParams();
		// Keeps the title area exactly as wide as the grid.
		titleLayoutParams.width = gridLinearParams.width;
		titleLayout.setLayoutParams(titleLayoutParams);

		titleLayout.setOnClickListener(this);
	}

	private void bindEditListeners() {
		// Focus on the edit field shows the keyboard and dims the grid; losing focus only hides
		// the keyboard.
		titleEdit.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					showKeyboard();
					setGridAlpha(true);
				} else {
					hideKeyboard();
				}
			}
		});

		titleEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				String text = titleEdit.getText().toString();
				String newText = filterTitle(text);
				if (!text.equals(newText)) {
					// setText calls this watcher again, but the filtered text passes unchanged, so
					// the recursion stops after one extra call; the cursor is moved to the end.
					titleEdit.setText(newText);
					titleEdit.setSelection(newText.length());
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}

	private void hideKeyboard() {
		InputMethodManager inputMethodManager = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		inputMethodManager.hideSoftInputFromWindow(getWindowToken(), 0);
	}

	private void showKeyboard() {
		InputMethodManager imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.toggleSoftInputFromWindow(getWindowToken(),
				InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_NOT_ALWAYS);
	}

	/**
	 * Applies one fade step and schedules the next every 20 ms while the alpha is strictly between
	 * 0 and 255; reaching either end stops it.
	 */
	private void setBackground(Message m) {
		int alpha = m.arg2;
		setBackgroundColor(Color.argb(alpha, 46, 61, 89));
		if (alpha > 0 && alpha < 255) {
			// Clearing pending steps first keeps only one fade running at a time.
			handler.removeMessages(1);
			Message msg = handler.obtainMessage(m.what, m.arg1, m.arg2);
			handler.sendMessageDelayed(msg, 20);
		} else {
			handler.removeMessages(1);
		}
	}

	/**
	 * Built with the constructing thread's looper, so the view must be created on a looper thread
	 * such as the UI thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message m) {
			if (m.what == 1) {// background fade step
				int alpha = m.arg2;
				if (m.arg1 == 1) {
					// 255 is a multiple of 15, so a fade-in goes 0, 15 and on to exactly 255 in 17
					// steps, and a fade-out ends exactly at 0.
					alpha += 15;
				} else if (m.arg1 == -1) {
					alpha -= 15;
				}
				// The handled message is recycled after dispatch, so setBackground copies its
				// values into a new message instead of resending this one.
				m.arg2 = alpha;
				setBackground(m);
			}
		}

	};

	/**
	 * true fades in from alpha 0 with direction +1; false fades out from 255 with direction -1.
	 */
	private void setBackground(boolean f) {
		Message m = handler.obtainMessage();
		m.what = 1;
		m.arg1 = 1;
		int arg2 = 0;
		if (!f) {
			m.arg1 = -1;
			arg2 = 0xff;
		}
		m.arg2 = arg2;
		handler.removeMessages(1);
		handler.sendMessageDelayed(m, 20);
	}

	/**
	 * Each with() binds to the play() animator, so hiddenX runs first, then shownX, shownY and
	 * hiddenY run together, each for 200 ms.
	 */
	public AnimatorSet createSwitchAnimator(View hiddenView, View shownView) {
		AnimatorSet animator = new AnimatorSet();
		ObjectAnimator hiddenXAnimator = ObjectAnimator.ofFloat(hiddenView,
				"scaleX", 1f, 0f);
		ObjectAnimator hiddenYAnimator = ObjectAnimator.ofFloat(hiddenView,
				"scaleY", 1f, 0f);
		ObjectAnimator shownXAnimator = ObjectAnimator.ofFloat(shownView,
				"scaleX", 0f, 1f);
		ObjectAnimator shownYAnimator = ObjectAnimator.ofFloat(shownView,
				"scaleY", 0f, 1f);
		animator.play(shownXAnimator).with(shownYAnimator)
				.after(hiddenXAnimator).with(hiddenYAnimator);
		animator.setDuration(200);
		return animator;
	}

	// Retract self
	public void retract() {
		if (animating) { // already animating
			return;
		}
		// animating is not cleared here, so later expandFrom or retract calls on this instance
		// return early.
		animating = true;
		if (anchorPoint != null) {
			Animator anim = getPutAnimation();
			anim.addListener(new AnimatorListenerAdapter() {

				@Override
				public void onAnimationEnd(Animator animation) {
					Log.d("InnerCellView", "finish self");
					if (callback != null) {
						callback.onCellAction(1);
					}

				}

				@Override
				public void onAnimationStart(Animator animation) {
					setBackground(false);
				}
			});
			anim.start();
		} else {
			if (callback != null) {
				callback.onCellAction(1);
			}
		}
	}

	// Expand self
	public void expandFrom(Point pos) {
		if (animating) {
			return;
		}
		animating = true;
		anchorPoint = pos;
		if (pos != null) {
			final Animator animation = getPopAnimation();
			animation.addListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationEnd(Animator animation) {
					if (callback != null) {
						callback.onCellAction(2);
					}
					animating = false;
				}
			});
			animation.start();
		} else {
			if (callback != null) {
				callback.onCellAction(2);
			}
			animating = false;
		}
	}

	/**
	 * Unlike setmDatas, an empty list is accepted and replaces the grid contents; only null is
	 * ignored.
	 */
	public void updateDatas(List<CellInfo> datas) {
		if (datas == null) {
			return;
		}
		this.datas = datas;
		refreshGrid();
	}

	/**
	 * Fades the grid between full and 0.4 alpha over 200 ms and tells the grid whether it is
	 * faded.
	 */
	public void setGridAlpha(boolean isTitleEdit) {
		ObjectAnimator animaotrAlpha;
		if (isTitleEdit) {
			animaotrAlpha = ObjectAnimator.ofFloat(gridView, "alpha", 1f, 0.4f);
			gridView.setFaded(true);
		} else {
			animaotrAlpha = ObjectAnimator.ofFloat(gridView, "alpha", 0.4f, 1f);
			gridView.setFaded(false);
		}
		animaotrAlpha.setDuration(200);
		animaotrAlpha.start();
	}

	public void resetGrid(){
		if(gridView != null){
			gridView.reset();
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Key code 4 is KEYCODE_BACK; both the down and the up event of a key reach this check.
		if (event.getKeyCode() == 4 || event.getKeyCode() == KeyEvent.KEYCODE_HOME || event.getKeyCode() == KeyEvent.KEYCODE_MENU) {
			if (callback != null && !AppUtils.isFastClick(clickTimes)) {
				// While editing, the key commits the title instead of closing the panel.
				if (state == 4) {
					state = 8;
					switchTitleEdit(titleLayout);
				} else {
					retract();
				}
				return true;
			}
		}
		return super.dispatchKeyEvent(event);
	}

	/**
	 * Total of 400 ms: scale 0 to 1.05 while moving from the anchor offset to the centre, then
	 * settle from 1.05 to 1.
	 */
	public Animator getPopAnimation() {
		float radio = 1.05f;
		AnimatorSet popAnimator = new AnimatorSet();
		ObjectAnimator animatorScaXLeft = ObjectAnimator.ofFloat(cellLayout,
				"scaleX", 0f, radio);
		ObjectAnimator animatorScaYLeft = ObjectAnimator.ofFloat(cellLayout,
				"scaleY", 0f, radio);
		ObjectAnimator animatorctrnslationXLeft = ObjectAnimator.ofFloat(
				cellLayout, "translationX", anchorPoint.x, 0);
		ObjectAnimator animatorctrnslationYLeft = ObjectAnimator.ofFloat(
				cellLayout, "translationY", anchorPoint.y, 0);
		ObjectAnimator animatorScaXRight = ObjectAnimator.ofFloat(cellLayout,
				"scaleX", radio, 1f);
		ObjectAnimator animatorScaYRight = ObjectAnimator.ofFloat(cellLayout,
				"scaleY", radio, 1f);

		popAnimator.play(animatorScaXLeft).with(animatorScaYLeft)
				.with(animatorctrnslationXLeft).with(animatorctrnslationYLeft);

		// after(animatorScaXLeft) makes the settle step wait for the whole first step, which
		// shares its 200 ms duration.
		popAnimator.play(animatorScaXRight).with(animatorScaYRight)
				.after(animatorScaXLeft);

		popAnimator.setDuration(200);
		return popAnimator;
	}

	/**
	 * Reverse of the pop: shrinks to 0 and moves from the centre to the anchor offset together
	 * over 250 ms; anchorPoint must be non-null.
	 */
	public Animator getPutAnimation() {
		AnimatorSet putAnimator = new AnimatorSet();
		Log.d("lyl", "innerGridView.getChildCount()::" + gridView.getChildCount());
		putAnimator.playTogether(
				ObjectAnimator.ofFloat(cellLayout, "scaleX", 1f, 0f),
				ObjectAnimator.ofFloat(cellLayout, "scaleY", 1f, 0f),
				ObjectAnimator.ofFloat(cellLayout, "translationX", 0,
						anchorPoint.x),
				ObjectAnimator.ofFloat(cellLayout, "translationY", 0,
						anchorPoint.y));

		putAnimator.setDuration(250);
		return putAnimator;
	}

	// toggles title editing when the title area or the edit field is clicked
	@Override
	public void onClick(View v) {
		if (AppUtils.isFastClick(clickTimes)) {
			return;
		}
		// The view's tag must be set, since it is read with toString.
		String viewTag = v.getTag().toString();
		if (("title_layout".equals(viewTag))
				|| ("edit_title".equals(viewTag))) {
			switchTitleEdit(v);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// KeyEvent.ACTION_DOWN has the same value, 0, as MotionEvent.ACTION_DOWN, so this reacts
		// to a touch press.
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			if (state == 4) {
				state = 8;
				// Routes through onClick, so the commit is subject to the same click throttle.
				onClick(titleEdit);
			} else {
				retract();
			}
			return true;
		} else {
			return super.onTouchEvent(event);
		}
	}

	@Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
    }

    public void setCallBack(OnCellActionListener listener) {
		this.callback = listener;
	}

	public void setInnerCallbcak(GridCallback callback) {
		if (gridView != null) {
			gridView.setInnerCallbcak(callback);
		}
	}

	/**
	 * Null and empty lists are ignored, leaving the current grid contents in place.
	 */
	public void setmDatas(List<CellInfo> datas) {
		if (datas == null || datas.size() == 0) {
			return;
		}
		this.datas = datas;
		refreshGrid();
	}

	public void setmFolderInfo(FolderInfo folderInfo) {
		if (folderInfo != null) {
			this.folderInfo = folderInfo;
			refreshTitle();
		} else {
			// A null argument gets an empty FolderInfo so saveTitle has a target, but the shown
			// title is not refreshed.
			this.folderInfo = new FolderInfo();
		}
	}

	/**
	 * Receives 1 after retract, 2 after expand and 3 after a title change.
	 */
	public interface OnCellActionListener {
		public void onCellAction(int action);
	}

}
