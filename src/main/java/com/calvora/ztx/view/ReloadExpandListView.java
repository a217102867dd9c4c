/*
 * Pull-to-refresh frame that hosts an ExpandableListView and adds load-more at the bottom.
 * Scrolling records the last-visible position and item total; when scrolling stops at the end with
 * no load or refresh running, a footer with a spinner appears and onLoadMore fires. The caller
 * ends a load with onLoadMoreComplete or onLoadMoreError and a refresh with onRefreshComplete; if
 * it does not, timers remove the footer or complete the refresh after ten seconds. mIsLoading,
 * isRefresh and isError form the shared state that blocks load-more during a refresh, prevents a
 * second load and keeps the footer visible after an error.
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
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.calvora.ztx.entity.ScreenInfo;
import com.ztx.mfqq.R;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;
import in.srain.cube.views.ptr.header.MaterialHeader;
import in.srain.cube.views.ptr.indicator.PtrIndicator;

/**
 * @des 继RefreshListView添加加载更多功能
 */
public class ReloadExpandListView extends PtrFrameLayout implements AbsListView.OnScrollListener{
	// item的总数
	private int mTotalItemCount;
	// 最后一个可见条目的位置
	private int mLastVisibleItem;
	// 是否正在加载更多
	private boolean mIsLoading;
	/**
	 * Set by onLoadMoreError and cleared when the next load starts; while true, the footer removal
	 * tasks leave the footer showing the no-more-data text.
	 */
	private boolean isError;
	// 加载更多数据回调通知
	private onLoadMoreListener mLoadListener;
	
	private onRefreshListener mRefreshListener;
	private View mFooter;
	private onReloadScrollListener onScrollListener;
	private ProgressBar proBar;
	private TextView tvFooter;
	private ExpandableListView lv;
	protected final Context mContext;
	private boolean isAddFooter;
	/**
	 * True from onRefreshBegin until the refresh completes, and load-more is blocked the whole
	 * time.
	 */
	public boolean isRefresh;
	/**
	 * Read only inside the PtrHandler, so it matters only once setOnRefreshListener has installed
	 * one.
	 */
	private boolean canRefresh = true;
	
	/**
	 * This string and loadMore are read from resources on first use and then reused.
	 */
	private String noMoreData;
	private String loadMore;
	// The pending fallback timers, cancelled when a new load or refresh starts.
	private Runnable footerTimeout, refreshTimeout;
	
	public ReloadExpandListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init(attrs);
	}
	
	/**
	 * Order matters here: the footer views are built first, then buildListView, then the styling
	 * of lv, and lv is added to the frame last, after the header is configured.
	 */
	private void init(AttributeSet attrs) {
		setBackgroundResource(android.R.color.transparent);
		mFooter = LayoutInflater.from(mContext).inflate(R.layout.lay_footer, null);
		tvFooter = (TextView) mFooter.findViewById(R.id.tv_footer);
		// Size unit is pixels, using the screen-scaled size from ScreenInfo.
		tvFooter.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenInfo.getScaleTextSize(47));
		proBar = (ProgressBar) mFooter.findViewById(R.id.pro_bar);
		
		// Subclasses can override buildListView to supply their own list; init styles whatever
		// instance it leaves in lv.
		buildListView();
		lv.setCacheColorHint(getResources().getColor(android.R.color.transparent));

    	lv.setAnimationCacheEnabled(true);
        lv.setFadingEdgeLength(0);
    	lv.setOnScrollListener(this);
    	// Over-scroll mode is changed only above API level 8.
    	if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO) {
    		lv.setOverScrollMode(View.OVER_SCROLL_NEVER);
		}
        // Padding, divider and scrollbars declared on this view in XML are read here and applied
        // to the inner list; each side's padding falls back to android:padding, which itself
        // defaults to 0.
        TypedArray a = mContext.obtainStyledAttributes(attrs, R.styleable.ReloadSwipeListView);
        final int padding = a.getDimensionPixelSize(R.styleable.ReloadSwipeListView_android_padding, 0);
        final int paddingLeft = a.getDimensionPixelSize(R.styleable.ReloadSwipeListView_android_paddingLeft, padding);
        final int paddingTop = a.getDimensionPixelSize(R.styleable.ReloadSwipeListView_android_paddingTop, padding);
        final int paddingRight = a.getDimensionPixelSize(R.styleable.ReloadSwipeListView_android_paddingRight, padding);
        final int paddingBottom = a.getDimensionPixelSize(R.styleable.ReloadSwipeListView_android_paddingBottom, padding);
        if (a.hasValue(R.styleable.ReloadSwipeListView_android_divider)) {
        	Drawable divider = a.getDrawable(R.styleable.ReloadSwipeListView_android_divider);
        	lv.setDivider(divider);
		}
        if (a.hasValue(R.styleable.ReloadSwipeListView_android_dividerHeight)) {
        	int value = a.getDimensionPixelSize(R.styleable.ReloadSwipeListView_android_dividerHeight, 1);
        	lv.setDividerHeight(value);
		}
        lv.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
       
        if (a.hasValue(R.styleable.ReloadSwipeListView_android_scrollbars)) {
			// Bit 0x200 enables the vertical bar and bit 0x100 the horizontal one, e.g. a value of
			// 0x300 enables both.
			int scrollbars = a.getInt(R.styleable.ReloadSwipeListView_android_scrollbars, 0x200);
			lv.setVerticalScrollBarEnabled((scrollbars&0x200) != 0);
        	lv.setHorizontalScrollBarEnabled((scrollbars&0x100) != 0);
		}
        // Returns the TypedArray to the shared pool; it must not be read after this.
        a.recycle();
        
        // header
        final MaterialHeader header = new MaterialHeader(getContext());
        header.setLayoutParams(new PtrFrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        header.setPtrFrameLayout(this);
        // The header's spinner cycles through the colours from this resource array.
        int[] colors = getResources().getIntArray(R.array.c_array_light);
        header.setColorSchemeColors(colors);
    	
    	/**
		 * 这里开始做下拉刷新处理
		 */
		setPullToRefresh(false);
		// 刷新时保持头部显示
		setKeepHeaderWhenRefresh(true);
		
		//阻力系数, 越大，感觉下拉时越吃力 
		setResistance(1.7f);
		
		// 触摸屏幕到刷新的比率, 值越大，一次拖动，需要拖动更长距离，才能到刷新
		setRatioOfHeaderHeightToRefresh(1.2f);
		
		// 刷新完成后，多久回到头部, ms
		setDurationToClose(200);
		// 刷新完成后，头部收起用时, ms 
		setDurationToCloseHeader(100);
		// 刷新最少展示多久, ms
		setLoadingMinTime(100);
		
		//ptr view
		setHeaderView(header);
		
		//ptr view hander
		addPtrUIHandler(header);
		// The list is attached last, once the header and all refresh settings are in place.
		addView(lv);
		
	}
	
	protected void buildListView() {
		lv = new ExpandableListView(mContext);
	}

	@Override
	protected void onPositionChange(boolean isInTouching, byte status, PtrIndicator mPtrIndicator) {
		if (mRefreshListener != null) {
			mRefreshListener.onRefreshStateChange(isInTouching, status, mPtrIndicator);
		}
	}
	
	private void addFootView() {
		lv.addFooterView(mFooter);
	}
	
	private void postRemoveFooter() {
		// Cancels an earlier load's timer so only the latest load can remove the footer.
		removeCallbacks(footerTimeout);
		// If a load is neither completed nor failed within 10*1000 ms, the footer is removed
		// anyway, unless an error has been reported by then.
		postDelayed(footerTimeout = new Runnable() {
			@Override
			public void run() {
				if(!isError)
				lv.removeFooterView(mFooter);
			}
		}, 10*1000);
	}
	
	private void removeFooter() {
		// The removal is posted rather than done at once, and it is still skipped if an error was
		// reported before it runs.
		post(new Runnable() {
			@Override
			public void run() {
				if(!isError)
				lv.removeFooterView(mFooter);
			}
		});
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// 判断当前的滚动状态是否是空闲状态,并且当前最后一个条目的位置是所有数据集合的最后一个位置
		if (onScrollListener != null) {
			onScrollListener.onScrollStateChanged(view, scrollState);
		}
		// mLastVisibleItem is the first visible position plus the visible count, so it equals the
		// total only when the final row is on screen; e.g. first 12 plus 8 visible gives 20 of 20.
		if (mTotalItemCount == mLastVisibleItem
				&& scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
				&& !mIsLoading&&!isRefresh) {
			if (mLoadListener != null) {
				// The footer is added only when none is present, so repeated loads do not stack
				// footers.
				if (lv.getFooterViewsCount() <= 0) {
					addFootView();
				}
				proBar.setVisibility(View.VISIBLE);
				tvFooter.setText(loadMore == null ? (loadMore = mContext.getString(R.string.text_load_more)) : loadMore);
				// mIsLoading is set before the listener is called, so a scroll stop during the
				// load cannot start another one.
				mIsLoading = true;
				isError = false;
				mLoadListener.onLoadMore();
				// The 10 s fallback timer starts only after onLoadMore has returned.
				postRemoveFooter();
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		mLastVisibleItem = (firstVisibleItem + visibleItemCount);
		mTotalItemCount = totalItemCount;
	}
	/**
	 * 是否可以刷新，默认是能的
	 * @param canRefresh
	 */
	 public ReloadExpandListView setCanRefresh(boolean canRefresh) {
		this.canRefresh = canRefresh;
		return this;
	}
	
	public void setVerticalScrollBarEnabled(boolean verticalScrollBarEnabled) {
		lv.setVerticalScrollBarEnabled(verticalScrollBarEnabled);
		
	}
	
	public void setScrollBarStyle(int style) {
		lv.setScrollBarStyle(style);
	}

	/**
	 * 设置下拉刷新监听
	 * @param l
	 */
	public void setOnRefreshListener(onRefreshListener l) {
		this.mRefreshListener = l;
		// A PtrHandler is installed only here, so without this call pulling the header never
		// starts a refresh.
		setPtrHandler(new PtrHandler() {
			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
				// When refreshing is disabled the pull is refused outright; otherwise the
				// library's default check allows it only when the list is scrolled to its top.
				return canRefresh ? PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header) : false;
			}
			
			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				isRefresh = true;
				// After 10 s the refresh is completed anyway, even if onRefreshComplete is never
				// called; an earlier refresh's timer is cancelled first.
				frame.removeCallbacks(refreshTimeout);
				frame.postDelayed(refreshTimeout = new Runnable() {
					@Override
					public void run() {
						onRefreshComplete();
						isRefresh = false;
					}
				}, 10*1000);
				if(mRefreshListener != null) {
					mRefreshListener.onRefresh();
				}
			}
		});
	}
	/**
	 * 向外提供setOnScrollListener()给用户使用
	 * @param l
	 */
	public void setOnScrollListener(onReloadScrollListener l) {
		this.onScrollListener = l;
	}
	
	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		lv.setOnItemClickListener(listener);
	}
	
	public void setOnChildClickListener(ExpandableListView.OnChildClickListener listener) {
		lv.setOnChildClickListener(listener);
	}
	
	/**
	 * 加载更多的回调接口
	 * @param l
	 */
	public void setOnLoadMoreListener(onLoadMoreListener l) {
		this.mLoadListener = l;
	}
	/**
	 * 暴露出来的回调接口
	 */
	public interface onLoadMoreListener {
		/**
		 * 当加载更多时被回调
		 */
		void onLoadMore();
	}
	
	public interface onRefreshListener {
		void onRefresh();
		void onRefreshStateChange(boolean isInTouching, byte status, PtrIndicator mPtrIndicator);
	}
	
	/**
	 * 向外提供setOnScrollListener()给用户使用
	 */
	public interface onReloadScrollListener {
		void onScrollStateChanged(AbsListView view, int scrollState);
	}

	
	/**
	 * 设置适配器
	 */
	public void setAdapter(ExpandableListAdapter adapter) {
		lv.setAdapter(adapter);
	}
	
	/**
	 * Returns the ListAdapter the ExpandableListView builds around the expandable adapter, not the
	 * object passed to setAdapter.
	 */
	public ListAdapter getAdapter() {
		return lv.getAdapter();
	}
	
	public ExpandableListView getListView() {
		return lv;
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
	
	public void setGroupIndicator(Drawable indicator) {
		lv.setGroupIndicator(indicator);
	}
	
	public void setChildDivider(Drawable indicator) {
		lv.setChildDivider(indicator);
	}
	
	public void setDrawSelectorOnTop(boolean onTop) {
		lv.setDrawSelectorOnTop(onTop);
	}
	
	public void onLoadMoreError() {
		// isError stays true until the next load starts, so both the pending timer and
		// removeFooter leave the footer in place.
		isError = true;
		mIsLoading = false;
		onLoadError();
	}
	
	private void onLoadError() {
		post(new Runnable() {
			@Override
			public void run() {
				proBar.setVisibility(View.GONE);
				tvFooter.setText(noMoreData == null ? (noMoreData = mContext.getString(R.string.text_no_more_data)): noMoreData);
				
			}
		});
	}
	
	public void onLoadMoreComplete() {
		// Clears mIsLoading at once so a new load can start, while the footer removal itself is
		// posted.
		mIsLoading = false;
		removeFooter();
	}
	
	public void onRefreshComplete() {
		// Posting moves the flag reset and the header close onto the view's message queue, so
		// callers on any thread can end the refresh.
		post(new Runnable() {
			@Override
			public void run() {
				isRefresh = false;
				refreshComplete();
			}
		});
	}
}
