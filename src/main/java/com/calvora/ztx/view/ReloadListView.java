/*
 * Wraps a ListView in a pull-to-refresh frame with a material header, and adds a load-more footer
 * when the list stops scrolling at its end. Construction inflates the footer and builds the list.
 * It then copies padding, divider and scrollbar attributes onto the list and sets up the header.
 * onScroll records the end position and item count, and onScrollStateChanged compares them when
 * scrolling stops. Unless a load or refresh is running, it shows the footer and calls the load
 * listener. Callers end a load with onLoadMoreComplete or onLoadMoreError and a refresh with
 * onRefreshComplete; 10-second timers remove the footer or end the refresh otherwise.
 */
package com.calvora.ztx.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.calvora.ztx.entity.ScreenInfo;
import com.ztx.mfqq.R;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;
import in.srain.cube.views.ptr.header.MaterialHeader;
import in.srain.cube.views.ptr.indicator.PtrIndicator;

public class ReloadListView extends PtrFrameLayout implements AbsListView.OnScrollListener {

	/**
	 * True from the start of a pull refresh until it completes or times out; while true, reaching
	 * the end of the list does not start a load-more.
	 */
	public boolean isRefresh;

	/**
	 * listview
	 */
	private ListView lv;
	protected final Context mContext;

	/**
	 * footerview
	 */
	private View mFooter;
	private ProgressBar proBar;
	private TextView tvFooter;
	/**
	 * Set when a load-more is triggered and cleared by onLoadMoreComplete or onLoadMoreError;
	 * while set, further loads are not started.
	 */
	private boolean mIsLoading;
	private boolean isAddFooter;
	/**
	 * Set by onLoadMoreError so the pending and posted footer removals leave the footer and its
	 * no-more-data text in place; cleared when the next load starts.
	 */
	private boolean isError;
	/**
	 * Item count from the latest onScroll, footer included.
	 */
	private int mTotalItemCount;

	/**
	 * One past the last visible position from the latest onScroll; equal to mTotalItemCount
	 * exactly when the last row is on screen.
	 */
	private int mLastVisibleItem;
	/**
	 * 是否允许刷新
	 */
	private boolean canRefresh = true;

	private onLoadMoreListener mLoadListener;

	private onRefreshListener mRefreshListener;

	private onReloadScrollListener onScrollListener;
	/**
	 * Cached load-more text, read from resources on first use.
	 */
	private String loadMore;
	/**
	 * Cached no-more-data text, read from resources on first use.
	 */
	private String noMoreData;
	// The pending fallback timers, cancelled when a new load or refresh starts.
	private Runnable footerTimeout, refreshTimeout;


	public ReloadListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init(attrs);
	}

	private void init(AttributeSet attrs) {
		this.setBackgroundResource(android.R.color.transparent);
		mFooter = LayoutInflater.from(mContext).inflate(R.layout.lay_footer,
				null);
		tvFooter = (TextView) mFooter.findViewById(R.id.tv_footer);
		tvFooter.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				ScreenInfo.getScaleTextSize(47f));
		proBar = (ProgressBar) mFooter.findViewById(R.id.pro_bar);

		// Must assign lv, since every following line uses it; an override runs during
		// construction, before subclass field initializers.
		buildListView();

		lv.setCacheColorHint(getResources().getColor(
				android.R.color.transparent));
		lv.setAnimationCacheEnabled(true);
		lv.setSelector(android.R.color.transparent);
		lv.setFadingEdgeLength(0);
		lv.setOnScrollListener(this);

		// setOverScrollMode exists only from API 9, one level above FROYO.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO)
			lv.setOverScrollMode(View.OVER_SCROLL_NEVER);

		TypedArray a = mContext.obtainStyledAttributes(attrs,
				R.styleable.ReloadSwipeListView);
		// android:padding is the fallback for each side that is not set.
		int padding = a.getDimensionPixelSize(R.styleable.ReloadSwipeListView_android_padding, 0);
		int paddingLeft = a.getDimensionPixelSize(R.styleable.ReloadSwipeListView_android_paddingLeft, padding);
		int paddingTop = a.getDimensionPixelSize(R.styleable.ReloadSwipeListView_android_paddingTop, padding);
		int paddingRight = a.getDimensionPixelSize(R.styleable.ReloadSwipeListView_android_paddingRight, padding);
		int paddingBottom = a.getDimensionPixelSize(R.styleable.ReloadSwipeListView_android_paddingBottom, padding);
		if (a.hasValue(R.styleable.ReloadSwipeListView_android_divider)) {
			Drawable d = a.getDrawable(R.styleable.ReloadSwipeListView_android_divider);
			lv.setDivider(d);
		}
		if (a.hasValue(R.styleable.ReloadSwipeListView_android_dividerHeight)) {
			lv.setDividerHeight(a.getDimensionPixelSize(R.styleable.ReloadSwipeListView_android_dividerHeight, 1));
		}
		lv.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
		if (a.hasValue(R.styleable.ReloadSwipeListView_android_scrollbars)) {
			// 0x200 = vertical scrollbars, 0x100 = horizontal scrollbars
			int flag = a.getInt(R.styleable.ReloadSwipeListView_android_scrollbars, 0x200);
			lv.setVerticalScrollBarEnabled((flag & 0x200) != 0);
			lv.setHorizontalScrollBarEnabled((flag & 0x100) != 0);
		}
		// Every attribute is read before recycling, because the TypedArray must not be used
		// afterwards.
		a.recycle();


		// header
		MaterialHeader header = new MaterialHeader(getContext());
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		header.setLayoutParams(lp);
		header.setPtrFrameLayout(this);

		int[] colors = getResources().getIntArray(R.array.c_array_light);
		header.setColorSchemeColors(colors);

		// the following are default settings
		setPullToRefresh(false);
		setKeepHeaderWhenRefresh(true);
		setResistance(1.7f);
		// The header must be pulled to 1.2 times its height before release triggers a refresh.
		setRatioOfHeaderHeightToRefresh(1.2f);
		setDurationToClose(200);
		setDurationToCloseHeader(100);
		setLoadingMinTime(100);
		setHeaderView(header);
		// Registering the header as a UI handler lets it animate with the pull.
		addPtrUIHandler(header);
		// end

		addView(lv);
	}

	protected void buildListView() {
		lv = new ListView(mContext);

	}


	/**
	 * Forwards each header position change to the refresh listener, if one is set.
	 */
	@Override
	protected void onPositionChange(boolean isInTouching, byte status, PtrIndicator mPtrIndicator) {
		if(mRefreshListener != null){
			mRefreshListener.onRefreshStateChange(isInTouching, status, mPtrIndicator);
		}

	}

	private void addFootView() {
		lv.addFooterView(mFooter);
	}

	/**
	 * Cancels any earlier timer so only the latest load's 10-second removal is pending; the footer
	 * is removed then unless an error is showing.
	 */
	private void postRemoveFooter() {
		removeCallbacks(footerTimeout);
		this.postDelayed(footerTimeout = new Runnable() {

			@Override
			public void run() {
				if (!isError)
					lv.removeFooterView(mFooter);
			}
		}, 10000);
	}

	/**
	 * Posts the removal to the UI thread; an error reported in between keeps the footer.
	 */
	private void removeFooter(){
		post(new Runnable() {

			@Override
			public void run() {
				if (!isError)
					lv.removeFooterView(mFooter);
			}
		});
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if(onScrollListener!=null){
			onScrollListener.onScrollStateChanged(view, scrollState);
		}
		// Loads only when scrolling comes to rest with the last row visible, e.g. first visible 15
		// plus 5 visible gives 20, matching a total of 20.
		if (mTotalItemCount == mLastVisibleItem
				&& scrollState == SCROLL_STATE_IDLE) {

			if (!mIsLoading && !isRefresh && mLoadListener != null) {
				// Adds the footer only if the list has none, so repeated loads never stack
				// footers.
				if (lv.getFooterViewsCount() <= 0) {
					addFootView();
				}
				proBar.setVisibility(View.VISIBLE);
				tvFooter.setText(loadMore == null
						?(loadMore = mContext.getString(R.string.text_load_more))
						:loadMore
				);
				mIsLoading = true;
				isError = false;
				mLoadListener.onLoadMore();
				// Starts the timer that removes the footer if the caller never reports completion.
				postRemoveFooter();
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Stored for onScrollStateChanged, which has no position arguments of its own.
		mLastVisibleItem = firstVisibleItem + visibleItemCount;
		mTotalItemCount = totalItemCount;
	}


	/**
	 * Returns this for chaining; the flag is read on each pull by the handler installed in
	 * setOnRefreshListener.
	 */
	public ReloadListView setCanRefresh(boolean canRefresh){
		this.canRefresh = canRefresh;
		return this;
	}

	/**
	 * Scrollbar settings go to the inner list rather than to the frame.
	 */
	@Override
	public void setVerticalScrollBarEnabled(boolean enabled) {
		lv.setVerticalScrollBarEnabled(enabled);
	}

	@Override
	public void setScrollBarStyle(int style) {
		lv.setScrollBarStyle(style);
	}

	public void setOnRefreshListener(onRefreshListener listener) {
		mRefreshListener = listener;
		// The handler that gates pulls and starts the refresh is installed only here.
		setPtrHandler(new PtrHandler() {
			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
				// A pull is allowed only when refresh is enabled and the content can be pulled
				// down.
				return canRefresh?PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header):false;
			}

			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				isRefresh = true;
				// Ends the refresh after 10 s even if the caller never calls onRefreshComplete; an
				// earlier refresh's timer is cancelled first.
				frame.removeCallbacks(refreshTimeout);
				frame.postDelayed(refreshTimeout = new Runnable() {
					@Override
					public void run() {
						onRefreshComplete();
						isRefresh = false;
					}
				}, 10000);
				if (mRefreshListener != null) {
					mRefreshListener.onRefresh();
				}
			}
		});
	}

	public void setOnScrollListener(onReloadScrollListener onScrollListener) {
		this.onScrollListener = onScrollListener;
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
		lv.setOnItemClickListener(onItemClickListener);
	}

	public void setOnLoadMoreListener(onLoadMoreListener onLoadMoreListener) {
		mLoadListener = onLoadMoreListener;
	}

	public void setAdapter(ListAdapter adapter) {
		lv.setAdapter(adapter);
	}

	public ListAdapter getAdapter() {
		return lv.getAdapter();
	}

	public void setEmptyView(View emptyView) {
		lv.setEmptyView(emptyView);
	}

	public void setDividerHeight(int height) {
		lv.setDividerHeight(height);
	}

	public void setDivider(Drawable divider) {
		lv.setDivider(divider);
	}


	/**
	 * Stops loading and keeps the footer with the spinner hidden and the no-more-data text shown.
	 */
	public void onLoadMoreError() {
		isError = true;
		mIsLoading = false;
		onLoadError();
	}

	private void onLoadError() {
		post(new Runnable() {

			@Override
			public void run() {
				proBar.setVisibility(View.GONE);
				tvFooter.setText(noMoreData == null?(noMoreData = mContext.getString(R.string.text_no_more_data)):noMoreData);
			}
		});
	}

	public void onLoadMoreComplete() {
		mIsLoading = false;
		removeFooter();
	}

	/**
	 * Posts the reset so the flag and refreshComplete, which closes the header, run on the UI
	 * thread.
	 */
	public void onRefreshComplete(){
		post(new Runnable() {
			@Override
			public void run() {
				isRefresh = false;
				refreshComplete();
			}
		});

	}

	/**
	 * Called once each time the list comes to rest at its end while idle.
	 */
	public interface onLoadMoreListener {
		void onLoadMore();
	}

	public interface onRefreshListener {
		void onRefresh();
		/**
		 * Receives every header position change, not just the start of a refresh.
		 */
		void onRefreshStateChange(boolean isInTouching, byte status, PtrIndicator mPtrIndicator);
	}

	/**
	 * Receives each scroll state change before the load-more check runs.
	 */
	public interface onReloadScrollListener{
		void onScrollStateChanged(AbsListView view, int scrollState);
	}


}
