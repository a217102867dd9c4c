/*
 * Wraps a ScrollListView in a pull-to-refresh frame with a material header, and adds a load-more
 * footer when the list end comes into view. onScrollStateChanged stores the scroll state, and
 * onScroll uses it: while idle, with the last row visible and no load running, it adds the footer
 * and calls the load listener. Only onLoadMoreComplete clears the loading flag and removes the
 * footer, and loads have no timeout. Refresh starts through the handler installed by
 * setOnRefreshListener and ends through onRefreshComplete or a 10-second timer.
 */
package com.calvora.ztx.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListAdapter;

import com.calvora.ztx.entity.ScreenInfo;
import com.ztx.mfqq.R;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;
import in.srain.cube.views.ptr.header.MaterialHeader;

public class ReloadScrollListView extends PtrFrameLayout implements AbsListView.OnScrollListener {
	/**
	 * True from the start of a pull refresh until it completes or times out; the load-more check
	 * in onScroll does not read it.
	 */
	public boolean isRefresh;
	private final Context mContext;
	/**
	 * listview
	 */
	private ScrollListView lv;

	/**
	 * footerview
	 */
	private View mFooter;
	/**
	 * Set when onLoadMore is called and cleared only by onLoadMoreComplete.
	 */
	private boolean mIsLoading;
	private boolean canRefresh = true;

	/**
	 * Starts at 0, which is SCROLL_STATE_IDLE, so onScroll before any state change counts as idle;
	 * e.g. three items that all fit give 0 + 3 == 3 and trigger a load on first layout.
	 */
	private int mScrollState;
	private onLoadMoreListener mLoadListener;

	private onRefreshListener mRefreshListener;
	// The pending fallback timer, cancelled when a new refresh starts.
	private Runnable refreshTimeout;



	public ReloadScrollListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init(attrs);
	}

	private void init(AttributeSet attrs) {
		this.setBackgroundResource(android.R.color.transparent);
		mFooter = LayoutInflater.from(mContext).inflate(R.layout.lay_footer,
				null);

		lv = new ScrollListView(mContext);

		lv.setCacheColorHint(getResources().getColor(
				android.R.color.transparent));
		lv.setAnimationCacheEnabled(true);
		lv.setSelector(android.R.color.transparent);
		lv.setFadingEdgeLength(0);
		lv.setOnScrollListener(this);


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
			lv.setDivider(a.getDrawable(R.styleable.ReloadSwipeListView_android_divider));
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
		a.recycle();



		// header
		MaterialHeader header = new MaterialHeader(getContext());
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		header.setLayoutParams(lp);
		header.setPtrFrameLayout(this);

		// the following are default settings
		setPullToRefresh(true);
		setKeepHeaderWhenRefresh(true);
		setResistance(1.7f);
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


	private void addFootView() {
		lv.addFooterView(mFooter);
	}

	/** 移除 */
	public void removeFooterView() {
		lv.removeFooterView(mFooter);
	}



	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Stored for onScroll, which gets no scroll state of its own.
		this.mScrollState = scrollState;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// mIsLoading stops repeated onLoadMore calls while the end stays in view, until
		// onLoadMoreComplete clears it.
		if (mScrollState == SCROLL_STATE_IDLE
				&& firstVisibleItem + visibleItemCount == totalItemCount
				&& !mIsLoading) {
			if (mLoadListener != null) {
				// Adds the footer once per load; onLoadMoreComplete removes it again.
				addFootView();
				mIsLoading = true;
				mLoadListener.onLoadMore();
			}
		}
	}


	/**
	 * Returns this for chaining; the flag is read on each pull by the handler installed in
	 * setOnRefreshListener.
	 */
	public ReloadScrollListView setCanRefresh(boolean canRefresh){
		this.canRefresh = canRefresh;
		return this;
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
						// Ends a refresh the caller never completed; the flag is also cleared
						// directly.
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


	public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
		lv.setOnItemClickListener(onItemClickListener);
	}

	public void setOnLoadMoreListener(onLoadMoreListener onLoadMoreListener) {
		mLoadListener = onLoadMoreListener;
	}

	public void setAdapter(ListAdapter adapter) {
		lv.setAdapter(adapter);
	}


	public void setEmptyView(View emptyView) {
		lv.setEmptyView(emptyView);
	}

	public void setDividerHeight(int height) {
		// Passes the value through ScreenInfo.dip2Px before setting it; the dividerHeight
		// attribute in init is set as a pixel size directly.
		lv.setDividerHeight(ScreenInfo.dip2Px(height));
	}


	/**
	 * Acts on the list directly rather than posting, so it must be called on the UI thread.
	 */
	public void onLoadMoreComplete() {
		mIsLoading = false;
		removeFooterView();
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
	 * Called once each time the end of the list comes into view while idle and not loading.
	 */
	public interface onLoadMoreListener {
		void onLoadMore();
	}

	public interface onRefreshListener {
		void onRefresh();
	}


}
