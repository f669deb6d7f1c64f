/*
 * A list that hides a header above its first row, which the user drags down to ask for a refresh,
 * and has a footer button that asks for more rows. Touch moves at the top drive a state machine
 * (DONE, PULL_TO_REFRESH, RELEASE_TO_REFRESH, REFRESHING) and set the header's top padding.
 * Letting go past the header height calls the listener's onRefresh, and onRefreshComplete ends the
 * refresh. Pulls work only after setonRefreshListener, and the footer button posts through the
 * Handler given to setAdapter. A private Handler shows or hides a spinner dialog and forwards
 * delayed bind requests to the listener.
 */
package com.braroria.widgets;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.Time;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.braroria.vehiclescrap.R;

import java.lang.ref.WeakReference;

@SuppressLint("DefaultLocale")
public class MyListView extends ListView implements AbsListView.OnScrollListener {
	/**
	 * Finger travel is divided by this to get header travel. With a 60 px header, the finger must
	 * move 180 px before letting go starts a refresh.
	 */
	private final static int RATIO = 3;

	private LayoutInflater inflater;

	private LinearLayout headView;

	private TextView tipsTextview;
	private TextView lastUpdatedTextView;
	private ImageView arrowImageView;

	private Button loadMoreButton;
	private View loadMoreView;

	private RotateAnimation animation;
	private RotateAnimation reverseAnimation;

	private boolean isRecored;

	/**
	 * Measured header height; a top padding of minus this value hides the header.
	 */
	private int headContentHeight;

	private int startY;

	/**
	 * Index of the first visible row, including the header, as kept by onScroll. A pull starts
	 * only when it is 0.
	 */
	private int firstItemIndex;

	private HDListViewState state;

	/**
	 * Set on entering RELEASE_TO_REFRESH, so a later drop back to PULL_TO_REFRESH plays the
	 * reverse arrow animation once.
	 */
	private boolean isBack;

	private OnUpdateListListener refreshListener;

	private boolean isRefreshable;

	private enum HDListViewState {
		PULL_TO_REFRESH, LOADING, REFRESHING, DONE, RELEASE_TO_REFRESH
	}

	public MyListView(Context context) {
		super(context);
		init(context);
	}

	public MyListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	/**
	 * The footer button posts its delayed load-more work through this, so it has to be set before
	 * that button is clicked.
	 */
	private Handler handler;
	// ============初始化进度条===========
	private MyHandler mHandler;

	/**
	 * This overload, not the inherited setAdapter, supplies the handler that the footer button
	 * relies on.
	 */
	public void setAdapter(BaseAdapter adapter, Handler handler) {
		this.handler = handler;
		lastUpdatedTextView.setText("最近更新:" + getNowLong());
		super.setAdapter(adapter);
	}

	@Override
	public void onScroll(AbsListView arg0, int fistItem, int visibleItemNum,
			int toatlItemNum) {
		firstItemIndex = fistItem;
	}

	@Override
	public void onScrollStateChanged(AbsListView arg0, int scrollState) {
		switch (scrollState) {
		case OnScrollListener.SCROLL_STATE_IDLE:
			break;
		case OnScrollListener.SCROLL_STATE_FLING:
			break;
		case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
			break;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (isRefreshable) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// The start point is recorded on a down event only at the top. A drag that begins
				// lower is picked up in ACTION_MOVE once the list reaches the top.
				if (firstItemIndex == 0 && !isRecored) {
					isRecored = true;
					startY = (int) event.getY();
				}
				break;

			case MotionEvent.ACTION_UP:
				// During a refresh, lifting the finger changes nothing. Otherwise a short pull
				// collapses to DONE and a full pull starts the refresh.
				if (state != HDListViewState.REFRESHING
						&& state != HDListViewState.LOADING) {
					if (state == HDListViewState.PULL_TO_REFRESH) {
						state = HDListViewState.DONE;
						changeHeaderViewByState();
					}
					if (state == HDListViewState.RELEASE_TO_REFRESH) {
						state = HDListViewState.REFRESHING;
						changeHeaderViewByState();
						onRefresh();
					}
				}
				isRecored = false;
				isBack = false;
				break;

			case MotionEvent.ACTION_MOVE:
				int tempY = (int) event.getY();

				if (!isRecored && firstItemIndex == 0) {
					isRecored = true;
					startY = tempY;
				}

				// The blocks below test the state in sequence, so one move can change the state
				// and then apply the new state's padding. For example, a DONE list dragged 30 px
				// down becomes PULL_TO_REFRESH and gets its padding in the same event.
				if (isRecored && state != HDListViewState.REFRESHING
						&& state != HDListViewState.LOADING) {
					if (state == HDListViewState.RELEASE_TO_REFRESH) {
						setSelection(0);
						// Falling below the threshold returns to the pull state. Moving back to or
						// above the start point cancels to DONE.
						if (((tempY - startY) / RATIO < headContentHeight)
								&& (tempY - startY) > 0) {
							state = HDListViewState.PULL_TO_REFRESH;
							changeHeaderViewByState();
						} else if (tempY - startY <= 0) {
							state = HDListViewState.DONE;
							changeHeaderViewByState();
						}
					}

					if (state == HDListViewState.PULL_TO_REFRESH) {
						setSelection(0);
						// Reaching the threshold arms the refresh and sets isBack for the later
						// arrow reversal.
						if ((tempY - startY) / RATIO >= headContentHeight) {
							state = HDListViewState.RELEASE_TO_REFRESH;
							isBack = true;
							changeHeaderViewByState();
						} else if (tempY - startY <= 0) {
							state = HDListViewState.DONE;
							changeHeaderViewByState();
						}
					}

					if (state == HDListViewState.DONE) {
						if (tempY - startY > 0) {
							state = HDListViewState.PULL_TO_REFRESH;
							changeHeaderViewByState();
						}
					}

					// Padding rises from minus the header height toward zero. With a 60 px header,
					// a 90 px drag gives -60 + 30 = -30, so half the header shows.
					if (state == HDListViewState.PULL_TO_REFRESH) {
						headView.setPadding(0, -1 * headContentHeight
								+ (tempY - startY) / RATIO, 0, 0);

					}

					// Past the threshold the padding goes above zero and pushes the header down.
					// With a 60 px header, a 240 px drag gives padding 20.
					if (state == HDListViewState.RELEASE_TO_REFRESH) {
						headView.setPadding(0, (tempY - startY) / RATIO
								- headContentHeight, 0, 0);
					}
				}
				break;
			}
		}
		// The base class still handles every event, so normal scrolling and clicks keep working.
		return super.onTouchEvent(event);
	}

	public void setonRefreshListener(OnUpdateListListener refreshListener) {
		this.refreshListener = refreshListener;
		isRefreshable = true;
	}

	public interface OnUpdateListListener {
		public void onRefresh();

		public void onLoadMore();

		public void onBindList(int operFlag, int rownum);
	}

	/**
	 * Returns the header to DONE and hides it, then stamps the update time. Until this is called,
	 * the list stays in REFRESHING and ignores pulls.
	 */
	public void onRefreshComplete() {
		state = HDListViewState.DONE;
		lastUpdatedTextView.setText("最近更新:" + getNowLong());
		changeHeaderViewByState();
	}

	private void init(Context context) {
		inflater = LayoutInflater.from(context);

		headView = (LinearLayout) inflater.inflate(R.layout.list_head, null);

		arrowImageView = (ImageView) headView
				.findViewById(R.id.head_arrowImageView);
		arrowImageView.setMinimumWidth(70);
		arrowImageView.setMinimumHeight(50);
		tipsTextview = (TextView) headView.findViewById(R.id.head_tipsTextView);
		lastUpdatedTextView = (TextView) headView
				.findViewById(R.id.head_lastUpdatedTextView);

		// Measuring before layout yields headContentHeight, which is needed to hide the header
		// with negative padding.
		measureView(headView);
		headContentHeight = headView.getMeasuredHeight();

		headView.setPadding(0, -1 * headContentHeight, 0, 0);

		headView.invalidate();

		// Added as a header that cannot be selected, so list positions, firstItemIndex included,
		// count it as row 0.
		addHeaderView(headView, null, false);

		loadMoreView = (LinearLayout) inflater.inflate(R.layout.list_loadmore,
				null);
		loadMoreButton = (Button) loadMoreView.findViewById(R.id.loadMoreButton);
		loadMoreButton.setOnClickListener(new MyOnClickListener());
		addFooterView(loadMoreView);

		setOnScrollListener(this);

		// The arrow turns 180 degrees in 250 ms when armed and back in 200 ms. Fill-after keeps
		// the final angle.
		animation = new RotateAnimation(0, -180, RotateAnimation.RELATIVE_TO_SELF,
				0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		animation.setInterpolator(new LinearInterpolator());
		animation.setDuration(250);
		animation.setFillAfter(true);

		reverseAnimation = new RotateAnimation(-180, 0,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		reverseAnimation.setInterpolator(new LinearInterpolator());
		reverseAnimation.setDuration(200);
		reverseAnimation.setFillAfter(true);

		state = HDListViewState.DONE;
		isRefreshable = false;
		this.setFastScrollEnabled(true);
		// Holds only a weak reference to this list and builds its dialog from the context.
		mHandler = new MyHandler(this, context);
	}

	// 当状态改变时候，调用该方法，以更新界面
	private void changeHeaderViewByState() {
		switch (state) {
		case RELEASE_TO_REFRESH:
			arrowImageView.setVisibility(View.VISIBLE);
			tipsTextview.setVisibility(View.VISIBLE);
			lastUpdatedTextView.setVisibility(View.VISIBLE);
			arrowImageView.clearAnimation();
			arrowImageView.startAnimation(animation);
			tipsTextview.setText("松开立即刷新");
			break;

		case PULL_TO_REFRESH:
			tipsTextview.setVisibility(View.VISIBLE);
			lastUpdatedTextView.setVisibility(View.VISIBLE);
			arrowImageView.clearAnimation();
			arrowImageView.setVisibility(View.VISIBLE);
			// 是由RELEASE_To_REFRESH状态转变来的
			if (isBack) {
				isBack = false;
				arrowImageView.clearAnimation();
				arrowImageView.startAnimation(reverseAnimation);
			}
			tipsTextview.setText("下拉可以刷新");
			break;

		case REFRESHING:
			// Zero padding shows the full header while the refresh runs.
			headView.setPadding(0, 0, 0, 0);
			arrowImageView.clearAnimation();
			arrowImageView.setVisibility(View.GONE);
			lastUpdatedTextView.setVisibility(View.VISIBLE);
			tipsTextview.setText("正在刷新...");
			break;

		case DONE:
			headView.setPadding(0, -1 * headContentHeight, 0, 0);
			arrowImageView.clearAnimation();
			arrowImageView.setImageResource(R.drawable.ic_arrow_down);
			lastUpdatedTextView.setVisibility(View.VISIBLE);
			tipsTextview.setText("下拉可以刷新");
			break;
		}
	}

	private class MyOnClickListener implements android.view.View.OnClickListener {
		@Override
		public void onClick(View v) {
			loadMoreButton.setText("正在加载...");
			loadMoreButton.setEnabled(false);
			// The load-more callback runs 350 ms later on the handler's thread, and then the
			// button is restored. The button stays disabled in the meantime, so repeat clicks are
			// ignored.
			MyListView.this.handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					onLoadMore();
					loadMoreButton.setTextColor(0xFF666666);
					loadMoreButton.setText("加载更多");
					loadMoreButton.setEnabled(true);
				}
			},350);
		}
	}

	private void onRefresh() {
		if (refreshListener != null) {
			refreshListener.onRefresh();
		}
	}

	private void onLoadMore() {
		if (refreshListener != null) {
			refreshListener.onLoadMore();
		}
	}

	/**
	 * Measures a view that is not attached. Width comes from its layout params against a zero
	 * parent size. Height is exact if a positive height is set and unconstrained otherwise, so
	 * getMeasuredHeight reports the content height.
	 */
	private void measureView(View child) {
		ViewGroup.LayoutParams p = child.getLayoutParams();
		if (p == null) {
			p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
		}

		int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
		int lpHeight = p.height;
		int childHeightSpec;
		if (lpHeight > 0) {
			childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight,
					MeasureSpec.EXACTLY);
		} else {
			childHeightSpec = MeasureSpec.makeMeasureSpec(0,
					MeasureSpec.UNSPECIFIED);
		}

		child.measure(childWidthSpec, childHeightSpec);
	}

	/**
	 * Formats the current hour and minute as two-digit values after a fixed prefix; for example,
	 * 9:05 becomes 09:05.
	 */
	private String getNowLong() {
		Time time = new Time();
		time.setToNow();
		return String.format("今天 %02d:%02d", time.hour,
				time.minute);
	}

	public void startProgressDialog() {
		Message msgProgress = new Message();
		// 启动进度条
		msgProgress.what = 0;
		mHandler.sendMessage(msgProgress);
	}

	public void finishProgressDialog() {
		Message msg = new Message();
		// 关闭进度条
		msg.what = 1;
		mHandler.sendMessageDelayed(msg, 300);
	}

	/**
	 * The bundle supplies int values under operFlag and rownum, and a missing key reads as 0.
	 * Delivery happens 500 ms later through the list's handler.
	 */
	public void bindList(Bundle bundle) {
		Message msg = new Message();
		msg.setData(bundle);
		// 绑定List索引
		msg.what = 2;
		mHandler.sendMessageDelayed(msg, 500);
	}

	// 进度条spinner
	private static class MyHandler extends Handler {
		/**
		 * A weak reference, so a queued message does not keep the list alive. Messages that arrive
		 * after the list is collected are dropped.
		 */
		private WeakReference<MyListView> refListView;
		private ProgressDialog progressDialog;

		public MyHandler(MyListView myListView, Context context) {
			this.refListView = new WeakReference<MyListView>(myListView);
			progressDialog = new ProgressDialog(context);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setIndeterminate(false);
			progressDialog.setCancelable(false);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			MyListView myListView = refListView.get();
			if (myListView != null) {
				// The what codes are: 0 shows the spinner, 1 dismisses it, 2 forwards a bind
				// request. Any other code is ignored.
				switch (msg.what) {
				// 开启进度条
				case 0:
					if (!progressDialog.isShowing()) {
						progressDialog.show();
					}
					progressDialog.setMessage("正在刷新...");
					break;
				// 关闭进度条
				case 1:
					if (progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
					break;
				// 绑定List索引
				case 2:
					if (myListView.refreshListener != null) {
						myListView.refreshListener.onBindList(msg.getData()
								.getInt("operFlag"), msg.getData().getInt(
								"rownum"));
					}
					break;

				default:
					break;
				}
			}
		}
	}
}
