/*
 * Hosts the main screen: a ViewPager with four prebuilt pages (home, receive, worker, system), tab
 * labels that switch pages, and a header with an exit button and an about link. Each page's
 * initView runs once, on the first visit to that page, tracked by the mIsInit flags; the home page
 * is initialized at startup. Every page change and every resume calls stat on the visible page.
 * Leaving, whether by the back key or the header button, goes through a confirm dialog that
 * finishes the activity and ends the process.
 */
package com.braroria.vehiclescrap.activity.home;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.braroria.utils.MyMsg;
import com.braroria.vehiclescrap.R;
import com.braroria.vehiclescrap.activity.AboutActivity;

import java.util.ArrayList;
import java.util.List;

public class HomeActivity extends Activity implements View.OnClickListener {

	// 视图切换索引
	private static final int TAB_ITEM_HOME = 0;
	private static final int TAB_ITEM_RECEIVE = 1;
	private static final int TAB_ITEM_WORKER = 2;
	private static final int TAB_ITEM_SYSTEM = 3;

	private ImageButton imageButtonBack;
	private TextView textViewMore;
	private TextView textViewTitle;

	// 标签切换按钮
	private TextView mTabHome = null;
	private TextView mTabReceive = null;
	private TextView mTabWorker = null;
	private TextView mTabSystem = null;

	// 当前视图页面
	private ViewPager mViewPager = null;
	private HomePagerAdapter mHomePagerAdapter = null;

	// 切换项目列表
	private List<View> mListViews = null;

	// 视图页面
	private PageHomeView mPageHomeView = null;
	private PageReceiveView mPageReceiveView = null;
	private PageWorkerView mPageWorkerView = null;
	private PageSystemView mPageSystemView = null;

	// 初始化状态
	private boolean mIsInitHome = false;
	private boolean mIsInitReceive = false;
	private boolean mIsInitWorker = false;
	private boolean mIsInitSystem = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_home);
		setView();
	}

	@Override
	protected void onResume() {
		// Refreshes the visible page's stat each time the screen returns to the foreground.
		stat();
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		mListViews = null;
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == imageButtonBack.getId()) {
			exit();
		} else if (id == textViewMore.getId()) {
			startActivity(new Intent(this, AboutActivity.class));
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// The back key is always consumed, so returning true here replaces the default finish with
		// the exit confirmation.
		boolean isStop = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exit();
		} else {
			isStop = super.onKeyUp(keyCode, event);
		}
		return isStop;
	}

	private void setView() {
		imageButtonBack = (ImageButton) findViewById(R.id.imageButtonBack);
		textViewMore = (TextView) findViewById(R.id.textViewMore);
		textViewTitle = (TextView) findViewById(R.id.textViewTitle);

		textViewMore.setText("关于");
		textViewMore.setVisibility(View.VISIBLE);
		textViewTitle.setText("机动车回收与拆解");
		imageButtonBack.setOnClickListener(this);
		textViewMore.setOnClickListener(this);

		mTabHome = (TextView) findViewById(R.id.textViewHome);
		mTabReceive = (TextView) findViewById(R.id.textViewReceive);
		mTabWorker = (TextView) findViewById(R.id.textViewWorker);
		mTabSystem = (TextView) findViewById(R.id.textViewSystem);

		mTabHome.setClickable(true);
		mTabReceive.setClickable(true);
		mTabWorker.setClickable(true);
		mTabSystem.setClickable(true);

		mTabHome.setOnClickListener(mTabItemClickListener);
		mTabReceive.setOnClickListener(mTabItemClickListener);
		mTabWorker.setOnClickListener(mTabItemClickListener);
		mTabSystem.setOnClickListener(mTabItemClickListener);

		// The home tab starts highlighted to match the pager's initial position 0.
		setTabItemState(mTabHome);

		// The order of these adds fixes each page's position: home 0, receive 1, worker 2, system
		// 3.
		mListViews = new ArrayList<View>();
		mPageHomeView = new PageHomeView(this);
		mListViews.add(mPageHomeView.getView());
		mPageReceiveView = new PageReceiveView(this);
		mListViews.add(mPageReceiveView.getView());
		mPageWorkerView = new PageWorkerView(this);
		mListViews.add(mPageWorkerView.getView());
		mPageSystemView = new PageSystemView(this);
		mListViews.add(mPageSystemView.getView());
		mHomePagerAdapter = new HomePagerAdapter();

		mViewPager = (ViewPager) findViewById(R.id.pager);
		// An offscreen limit equal to the page count keeps all four views attached, so the pager
		// never destroys them while swiping.
		mViewPager.setOffscreenPageLimit(mListViews.size());
		mViewPager.setAdapter(mHomePagerAdapter);
		mViewPager.setOnPageChangeListener(new PagerChangeListener());

		// The home page is initialized here because the page-change listener fires only when the
		// page changes, not for the starting page.
		mPageHomeView.initView();
		mIsInitHome = true;
	}

	private void exit() {
		MyMsg.confirm(this, "确定要退出系统吗？", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				HomeActivity.this.finish();
				// Ends the whole process right after finishing, rather than just closing this
				// activity.
				System.exit(0);
			}
		});
	}

	private void stat() {
		// There is no case for the system page, so stat does nothing while that page is shown.
		switch (mViewPager.getCurrentItem()) {
		case TAB_ITEM_HOME:
			mPageHomeView.stat();
			break;
		case TAB_ITEM_RECEIVE:
			mPageReceiveView.stat();
			break;
		case TAB_ITEM_WORKER:
			mPageWorkerView.stat();
			break;
		}
	}

	private View.OnClickListener mTabItemClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int id = v.getId();
			if (mTabHome.getId() == id) {
				mViewPager.setCurrentItem(TAB_ITEM_HOME);
			} else if (mTabReceive.getId() == id) {
				mViewPager.setCurrentItem(TAB_ITEM_RECEIVE);
			} else if (mTabWorker.getId() == id) {
				mViewPager.setCurrentItem(TAB_ITEM_WORKER);
			} else if (mTabSystem.getId() == id) {
				mViewPager.setCurrentItem(TAB_ITEM_SYSTEM);
			}
		}
	};

	/**
	 * Clears all four tabs and then marks only the given one, so exactly one tab shows as
	 * selected.
	 */
	private void setTabItemState(TextView v) {
		mTabHome.setSelected(false);
		mTabReceive.setSelected(false);
		mTabWorker.setSelected(false);
		mTabSystem.setSelected(false);
		v.setSelected(true);
	}

	private class PagerChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int position) {
			// On the first visit to a page, it is initialized and then flagged; later visits only
			// move the tab highlight.
			if (position == TAB_ITEM_HOME) {
				setTabItemState(mTabHome);
				if (!mIsInitHome) {
					mPageHomeView.initView();
					mIsInitHome = true;
				}
			} else if (TAB_ITEM_RECEIVE == position) {
				setTabItemState(mTabReceive);
				if (!mIsInitReceive) {
					mPageReceiveView.initView();
					mIsInitReceive = true;
				}
			} else if (TAB_ITEM_WORKER == position) {
				setTabItemState(mTabWorker);
				if (!mIsInitWorker) {
					mPageWorkerView.initView();
					mIsInitWorker = true;
				}
			} else if (TAB_ITEM_SYSTEM == position) {
				setTabItemState(mTabSystem);
				if (!mIsInitSystem) {
					mPageSystemView.initView();
					mIsInitSystem = true;
				}
			}
			// Runs after any initialization, so a page's first stat sees an initialized view.
			stat();
		}
	}

	/**
	 * Serves the prebuilt views in mListViews. instantiateItem adds the view to the pager and
	 * returns that same view as the page key, which is why isViewFromObject can compare by
	 * identity.
	 */
	private class HomePagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return mListViews.size();
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(mListViews.get(position), 0);
			return mListViews.get(position);
		}

		@Override
		public void destroyItem(View container, int position, Object view) {
			((ViewPager) container).removeView(mListViews.get(position));
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

	}

}
