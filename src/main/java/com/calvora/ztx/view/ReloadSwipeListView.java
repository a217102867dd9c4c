/*
 * Wraps a swipe-menu list inside a pull-to-refresh frame with a material header, and adds a
 * load-more footer below the list. The list reports scrolling back to this class: onScroll records
 * where the visible rows end, and onScrollStateChanged starts a load when the list stops at its
 * end. A load does not start while another load or a refresh is running, and callers end it with
 * onLoadMoreComplete or onLoadMoreError. Pull-to-refresh works only after setOnRefreshListener
 * installs the handler, and callers end it with onRefreshComplete. For both kinds of work, a 10
 * second timer closes the footer or header if the caller never reports back.
 */
package com.calvora.ztx.view;

import android.annotation.SuppressLint;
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
import android.widget.ProgressBar;
import android.widget.TextView;

import com.calvora.ztx.entity.ScreenInfo;
import com.calvora.ztx.swipelistview.SwipeMenuCreator;
import com.calvora.ztx.swipelistview.SwipeMenuListView;
import com.ztx.mfqq.R;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;
import in.srain.cube.views.ptr.header.MaterialHeader;
import in.srain.cube.views.ptr.indicator.PtrIndicator;

/**
 * The frame registers itself as the list's scroll listener in init, so a caller's listener goes
 * through setOnScrollListener and only receives scroll-state changes.
 */
public class ReloadSwipeListView extends PtrFrameLayout implements AbsListView.OnScrollListener {

  /**
   * Read on every pull by the handler installed in setOnRefreshListener; false blocks the pull
   * even when the list is at its top.
   */
  private boolean canRefresh = true;
  protected final Context mContext;
  private SwipeMenuListView lv;
  private View mFooter;
  private TextView tvFooter;
  private ProgressBar proBar;
  /**
   * True from the load trigger in onScrollStateChanged until onLoadMoreComplete or
   * onLoadMoreError, and blocks a second trigger in between.
   */
  private boolean mIsLoading;
  /**
   * The footer is attached to the list only once; later loads only switch its visibility.
   */
  private boolean isAddFooter;
  /**
   * One past the last visible position, set in onScroll; it equals mTotalItemCount exactly when
   * the last row is on screen.
   */
  private int mLastVisibleItem;
  private int mTotalItemCount;
  private onLoadMoreListener mLoadListener;
  private onRefreshListener mRefreshListener;
  private onReloadScrollListener onScrollListener;
  /**
   * Set by onLoadMoreError so that the pending footer timer leaves the footer in place; cleared
   * each time a new load starts.
   */
  private boolean isError;
  // The pending fallback timers, cancelled when a new load or refresh starts.
  private Runnable footerTimeout, refreshTimeout;

  public ReloadSwipeListView(Context context, AttributeSet attrs) {
    super(context, attrs);
    mContext = context;
    init(attrs);
  }

  @SuppressLint("InflateParams")
  private void init(AttributeSet attrs) {

    setBackgroundResource(android.R.color.transparent);
    // Inflated without a parent and attached to the list only on the first load, in addFootView.
    mFooter = LayoutInflater.from(mContext).inflate(R.layout.lay_footer, null);
    tvFooter = (TextView) mFooter.findViewById(R.id.tv_footer);
    tvFooter.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenInfo.getScaleTextSize(47f));
    proBar = (ProgressBar) mFooter.findViewById(R.id.pro_bar);

    // lv must exist before the lines below use it, so an override of buildListView has to assign
    // it; the call runs inside the constructor, before any subclass field initializers.
    buildListView();
    lv.setCacheColorHint(getResources().getColor(android.R.color.transparent));
    lv.setAnimationCacheEnabled(true);
    lv.setSelector(android.R.color.transparent);
    lv.setFadingEdgeLength(0);
    // This listener is the only source of the mLastVisibleItem and mTotalItemCount values that the
    // load trigger compares.
    lv.setOnScrollListener(this);
    // setOverScrollMode needs API 9, which is why the SDK check is greater than FROYO.
    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO) {
      lv.setOverScrollMode(OVER_SCROLL_NEVER);
    }

    TypedArray a = mContext.obtainStyledAttributes(attrs, R.styleable.ReloadSwipeListView);
    // android:padding is the fallback for each side that is not set, and 0 is used when neither
    // is set.
    int defPadding = a.getDimensionPixelSize(R.styleable.ReloadSwipeListView_android_padding, 0);
    int leftPadding = a.getDimensionPixelSize(R.styleable.ReloadSwipeListView_android_paddingLeft,
            defPadding);
    int topPadding = a.getDimensionPixelSize(R.styleable.ReloadSwipeListView_android_paddingTop,
            defPadding);
    int rightPadding = a.getDimensionPixelSize(R.styleable.ReloadSwipeListView_android_paddingRight,
            defPadding);
    int bottomPadding = a.getDimensionPixelSize(
            R.styleable.ReloadSwipeListView_android_paddingBottom, defPadding);
    if (a.hasValue(R.styleable.ReloadSwipeListView_android_divider)) {
      Drawable divider = a.getDrawable(R.styleable.ReloadSwipeListView_android_divider);
      lv.setDivider(divider);
    }
    if (a.hasValue(R.styleable.ReloadSwipeListView_android_dividerHeight)) {
      // The height is read only when present, so the default of 1 px never applies; without the
      // attribute the list keeps its own divider height.
      int dividerHeight = a.getDimensionPixelSize(
              R.styleable.ReloadSwipeListView_android_dividerHeight, 1);
      lv.setDividerHeight(dividerHeight);
    }
    lv.setPadding(leftPadding, topPadding, rightPadding, bottomPadding);
    // These are the android:scrollbars flags: 0x200 is vertical and 0x100 is horizontal, so
    // "vertical|horizontal" gives 0x300 and enables both. The 0x200 default is never used, because
    // the read only happens when the attribute is present.
    if (a.hasValue(R.styleable.ReloadSwipeListView_android_scrollbars)) {
      int scrollbar = a.getInt(R.styleable.ReloadSwipeListView_android_scrollbars,
              0x200);
      lv.setVerticalScrollBarEnabled((scrollbar & 0x200) != 0);
      lv.setHorizontalScrollBarEnabled((scrollbar & 0x100) != 0);
    }
    // Recycled only after the last attribute read; the TypedArray must not be used after this.
    a.recycle();

    final MaterialHeader header = new MaterialHeader(getContext());
    header.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    header.setPtrFrameLayout(this);
    int[] colors = getResources().getIntArray(R.array.c_array_light);
    header.setColorSchemeColors(colors);
    // With false, the refresh starts when the finger is released past the threshold, not as soon
    // as the pull crosses it.
    setPullToRefresh(false);
    setKeepHeaderWhenRefresh(true);
    setResistance(1.7f);
    // The pull must pass 1.2 times the header height before a release starts a refresh; the
    // resistance of 1.7 makes the header move less than the finger.
    setRatioOfHeaderHeightToRefresh(1.2f);
    setDurationToClose(200);
    setDurationToCloseHeader(100);
    setLoadingMinTime(100);
    setHeaderView(header);
    // Registering the header as a UI handler lets it animate its progress ring as the pull
    // position changes.
    addPtrUIHandler(header);
    // The list is added last as the frame's content view, after the header.
    addView(lv);
  }

  /**
   * Protected so a subclass can supply its own SwipeMenuListView; it is called once, from init.
   */
  protected void buildListView() {
    lv = new SwipeMenuListView(mContext);
  }

  /**
   * Forwards every header position change, including while the finger is down, to the refresh
   * listener; nothing is forwarded until setOnRefreshListener has been called.
   */
  @Override
  protected void onPositionChange(boolean isInTouching, byte status, PtrIndicator mPtrIndicator) {
    if (mRefreshListener != null) {
      mRefreshListener.onRefreshStateChange(isInTouching, status, mPtrIndicator);
    }
  }

  private void addFootView() {
    lv.addFooterView(mFooter);
  }

  /**
   * Posted so it can be called from any thread; it also shows the spinner again and resets the
   * footer text to the load-more string.
   */
  private void setFooterVisibility(final int visibility) {
    post(new Runnable() {
      public void run() {
        if (proBar.getVisibility() == View.GONE)
          proBar.setVisibility(View.VISIBLE);
        mFooter.setVisibility(visibility);
        // Resetting the text here clears any message left by setFooterText, whether the footer is
        // being shown or hidden.
        tvFooter.setText(R.string.text_load_more);
      }
    });
  }

  @Override
  public void onScrollStateChanged(AbsListView view, int scrollState) {
    if (onScrollListener != null)
      onScrollListener.onScrollStateChanged(view, scrollState);
    // End of list plus idle scroll starts a load. For example, firstVisibleItem 20 with 5 visible
    // rows and 25 items gives 25 == 25. With an empty list both values are 0, so the condition
    // also holds.
    if (mTotalItemCount == mLastVisibleItem && scrollState == SCROLL_STATE_IDLE) {
      if (!mIsLoading) {
        if (!isRefresh) {
          if (mLoadListener != null) {
            if (!isAddFooter) {
              addFootView();
              isAddFooter = true;
            } else {
              setFooterVisibility(View.VISIBLE);
            }
            mIsLoading = true;
            isError = false;
            mLoadListener.onLoadMore();
            // The timeout is scheduled after the listener returns, so the 10 seconds count from
            // the request.
            footerPostGone();
          }
        }
      }
    }
  }

  /**
   * Cancels any earlier footer timer before scheduling a new one, so only the latest load can hide
   * the footer. The footer is hidden after 10 s unless onLoadMoreError has marked the load as
   * failed.
   */
  private void footerPostGone() {
    removeCallbacks(footerTimeout);
    postDelayed(footerTimeout = new Runnable() {
      @Override
      public void run() {
        if (!isError)
          onLoadMoreComplete();
      }
    }, 10000);
  }

  /**
   * Shows the footer with a fixed message and no spinner. The message stays until the next
   * setFooterVisibility call resets the text.
   */
  public void setFooterText(final String text) {
    post(new Runnable() {
      @Override
      public void run() {
        mFooter.setVisibility(View.VISIBLE);
        proBar.setVisibility(View.GONE);
        tvFooter.setText(text);
      }
    });
  }

  @Override
  public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                       int totalItemCount) {
    // Example: first visible 10 with 8 rows on screen gives 18, which is compared against the
    // total count when scrolling stops.
    mLastVisibleItem = firstVisibleItem + visibleItemCount;
    mTotalItemCount = totalItemCount;
  }

  // ---------------------------------lisenter-------------------------------------//

  public ReloadSwipeListView setCanRefresh(boolean canRefresh) {
    this.canRefresh = canRefresh;
    return this;
  }

  /**
   * Public; true from onRefreshBegin until the posted reset in onRefreshComplete, and it blocks
   * load-more triggers while set.
   */
  public boolean isRefresh = false;

  /**
   * Applies to the inner list only, not to the frame itself.
   */
  public void setVerticalScrollBarEnabled(boolean enabled) {
    lv.setVerticalScrollBarEnabled(enabled);
  }

  /**
   * The handler is installed here, so a frame that never gets this call has no pull-to-refresh
   * handler. A null listener still installs the handler and its timeout.
   */
  public void setOnRefreshListener(onRefreshListener refreshListener) {
    this.mRefreshListener = refreshListener;
    setPtrHandler(new PtrHandler() {
      @Override
      public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
        // checkContentCanBePulledDown allows the pull only when the list is scrolled to its top.
        return canRefresh ? PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header) : false;
      }

      @Override
      public void onRefreshBegin(PtrFrameLayout frame) {
        isRefresh = true;
        // Safety timeout: the refresh is closed after 10 s even if onRefreshComplete is never
        // called. It is scheduled before the listener runs, after an earlier refresh's timer is
        // cancelled.
        frame.removeCallbacks(refreshTimeout);
        frame.postDelayed(refreshTimeout = new Runnable() {
          public void run() {
            onRefreshComplete();
            isRefresh = false;
          }
        }, 10000);
        if (mRefreshListener != null)
          mRefreshListener.onRefresh();
      }
    });
  }

  /**
   * 设置滚动监听
   */
  public void setOnScrollListener(onReloadScrollListener onScrollListener) {
    this.onScrollListener = onScrollListener;
  }

  public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
    lv.setOnItemClickListener(listener);
  }

  public void setOnLoadMoreListener(onLoadMoreListener loadMoreListener) {
    this.mLoadListener = loadMoreListener;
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

  //----------------------继承于ListView-----------------------//
  public void setOnMenuItemClickListener(SwipeMenuListView.OnMenuItemClickListener onMenuItemClickListener) {
    lv.setOnMenuItemClickListener(onMenuItemClickListener);
  }

  public void smoothOpenMenu(int menuIndex) {
    lv.smoothOpenMenu(menuIndex);
  }

  public void setMenuCreator(SwipeMenuCreator creator) {
    lv.setMenuCreator(creator);
  }

  public void setDividerHeight(int dividerHeight) {
    lv.setDividerHeight(dividerHeight);
  }

  public void setDivider(Drawable divider) {
    lv.setDivider(divider);
  }
  /**
   * 失败调用这个
   */
  public void onLoadMoreError() {
    isError = true;
    mIsLoading = false;
    onLoadError();
  }

  /**
   * Posted to the UI thread; it only shows the spinner again and leaves the footer text as it is.
   */
  private void onLoadError() {
    post(new Runnable() {
      @Override
      public void run() {
        if (proBar.getVisibility() == View.GONE)
          proBar.setVisibility(View.VISIBLE);

      }
    });
  }

  /**
   * The flag is cleared on the calling thread, while the footer is hidden through a post. A later
   * run of the footer timer hides it again, which changes nothing.
   */
  public void onLoadMoreComplete() {
    mIsLoading = false;
    setFooterVisibility(View.GONE);
  }

  /**
   * Posted so that isRefresh and refreshComplete, which lets the header close, both run on the UI
   * thread.
   */
  public void onRefreshComplete() {
    post(new Runnable() {
      @Override
      public void run() {
        isRefresh = false;
        refreshComplete();
      }
    });
  }

  /**
   * onRefreshStateChange receives every header position change, not only refresh starts.
   */
  public interface onRefreshListener {
    void onRefresh();

    void onRefreshStateChange(boolean isInTouching, byte status, PtrIndicator mPtrIndicator);
  }

  public interface onReloadScrollListener {
    void onScrollStateChanged(AbsListView view, int scrollState);
  }

  public interface onLoadMoreListener {
    void onLoadMore();
  }


}
