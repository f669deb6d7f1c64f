/*
 * Shows one worker record, read only, chosen by the "workerId" intent extra, across two ViewPager
 * pages ("basic" and "other") with matching tab headers. setView inflates both page layouts into
 * mListViews, hands them to the pager adapter and looks up every field. initView then loads the
 * record through Worker.getWorkerDetail and fills the fields, or shows a toast and finishes if the
 * record is missing. Tab clicks move the pager, and page selection updates the tab highlight
 * through setTabItemState. setView must run before initView because initView uses the fields
 * setView assigns.
 */
package com.braroria.vehiclescrap.activity.worker;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.braroria.utils.MyClickUtils;
import com.braroria.utils.MyMsg;
import com.braroria.utils.MyText;
import com.braroria.vehiclescrap.R;
import com.braroria.vehiclescrap.impls.Worker;
import com.braroria.vehiclescrap.models.WorkerInfo;
import com.braroria.widgets.MyHintEditText;

import java.util.ArrayList;
import java.util.List;

public class WorkerDetailActivity extends Activity implements View.OnClickListener {

	/**
	 * These are both indexes into mListViews and ViewPager positions, so the order of the inflate
	 * calls in setView must match them.
	 */
	private static final int VIEW_BASIC = 0;
	private static final int VIEW_OTHER = 1;
	//控件对象
	private ImageButton mBack;
	private TextView mTitle;
    private TextView mTabBasic;
    private View mTabVBasic;
    private TextView mTabOther;
    private View mTabVOther;
    private ViewPager mViewPager;
    
    private List<View> mListViews;
    private WorkerPagerAdapter mPagerAdapter;
    private LayoutInflater mPagerInflater;
    
    private MyHintEditText mLogoutDate;
    private MyHintEditText mUploadDate;
	private MyHintEditText mCardId;
	private MyHintEditText mName;
	private MyHintEditText mNation;
	private MyHintEditText mAddress;
	private MyHintEditText mLinkTel;
	private ImageView mPhoto;
	private ImageView mDeletePhoto;
	private Button mReadCardId;
	
	private MyHintEditText mNowRegion;
	private MyHintEditText mNowAddress;
	private MyHintEditText mInDate;
	private MyHintEditText mRank;
	private MyHintEditText mCulture;
	private MyHintEditText mMarriage;
	private MyHintEditText mStature;
	private MyHintEditText mBloodType;
	private MyHintEditText mQQ;
	
	/**
	 * Supplies both the record lookup and the photo lookup.
	 */
	Worker mPersonObj;
	
	private String workerId="";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_worker);
		mPersonObj = new Worker();
		
		Intent intent = getIntent();
		// getExtras() returns null when the intent has no extras, so the caller must always start
		// this screen with a "workerId" extra.
		workerId = intent.getExtras().getString("workerId");//获取传递过来的从业人员ID
		
		setView();
		initView();
	}

	@Override
	public void onClick(View v) {
		// Clicks that isFastDoubleClick flags are dropped; the back button is the only view
		// handled here, and it closes the screen.
		if (!MyClickUtils.isFastDoubleClick()) {	//防止快速重复点击
    		int id = v.getId();
    		if (mBack.getId() == id) {
    			finish();
    		}
    	}
	}

	/**
	 * 初始化控件
	 */
	private void setView() {
		//标题栏
		mBack = (ImageButton) findViewById(R.id.imageButtonBack);
		mTitle = (TextView) findViewById(R.id.textViewTitle);
		mTitle.setText(getString(R.string.title_activity_worker_detail));
		mBack.setOnClickListener(this);
		
		//tab标签
    	mTabBasic = (TextView) findViewById(R.id.tvBasic);
        mTabVBasic = findViewById(R.id.vBasic);
        mTabOther = (TextView) findViewById(R.id.tvOther);
        mTabVOther = findViewById(R.id.vOther);
        mTabBasic.setOnClickListener(mTabItemClickListener);
        mTabOther.setOnClickListener(mTabItemClickListener);
        //2个page页面
        mListViews = new ArrayList<View>();
        mPagerInflater = this.getLayoutInflater();
        // The pages are inflated without a parent; the adapter attaches them to the pager when
        // asked.
        mListViews.add(mPagerInflater.inflate(R.layout.activity_worker_page_basic, null));
        mListViews.add(mPagerInflater.inflate(R.layout.activity_worker_page_other, null));
        //page适配器
        mPagerAdapter = new WorkerPagerAdapter();
        //page控件，初始化page
        mViewPager = (ViewPager) findViewById(R.id.pager);
	    // The limit equals the page count (2), so the pager keeps both pages attached instead of
	    // destroying the one off screen.
	    mViewPager.setOffscreenPageLimit(mListViews.size());
	    mViewPager.setAdapter(mPagerAdapter);
	    mViewPager.setOnPageChangeListener(new PagerChangeListener());
	    
	    //基本信息界面控件
		View vBasic = mListViews.get(VIEW_BASIC);
		mLogoutDate = (MyHintEditText)vBasic.findViewById(R.id.etLogoutDate);
		mUploadDate = (MyHintEditText)vBasic.findViewById(R.id.etUploadDate);
		mCardId = (MyHintEditText)vBasic.findViewById(R.id.etCardId);
		mName = (MyHintEditText)vBasic.findViewById(R.id.etName);
		mNation = (MyHintEditText)vBasic.findViewById(R.id.etNation);
		mAddress = (MyHintEditText)vBasic.findViewById(R.id.etAddress);
		mLinkTel = (MyHintEditText)vBasic.findViewById(R.id.etLinkTel);
		mPhoto = (ImageView) vBasic.findViewById(R.id.imgPhoto);
		mDeletePhoto = (ImageView) vBasic.findViewById(R.id.imgDeletePhoto);
		mReadCardId = (Button)vBasic.findViewById(R.id.btnReadCard);
		//隐藏控件
		mReadCardId.setVisibility(View.GONE);
		vBasic.findViewById(R.id.takePhoto).setVisibility(View.GONE);
		vBasic.findViewById(R.id.btnRecognitionCard).setVisibility(View.GONE);
		
		//其他信息界面控件
		View vOther = mListViews.get(VIEW_OTHER);
		mNowRegion = (MyHintEditText)vOther.findViewById(R.id.etNowRegion);
		mNowAddress = (MyHintEditText)vOther.findViewById(R.id.etNowAddress);
		mInDate = (MyHintEditText)vOther.findViewById(R.id.etInDate);
		mRank = (MyHintEditText)vOther.findViewById(R.id.etRank);
		mCulture = (MyHintEditText)vOther.findViewById(R.id.etCulture);
		mMarriage = (MyHintEditText)vOther.findViewById(R.id.etMarriage);
		mStature = (MyHintEditText)vOther.findViewById(R.id.etStature);
		mBloodType = (MyHintEditText)vOther.findViewById(R.id.etBloodType);
		mQQ = (MyHintEditText)vOther.findViewById(R.id.etQQ);
	}

	/**
	 * 初始化界面显示
	 */
	private void initView() {
		// The pager starts at position 0, so setCurrentItem(VIEW_BASIC) does not change the page
		// and would not trigger onPageSelected; the tab highlight is therefore set directly.
		setTabItemState(mTabBasic);
		mViewPager.setCurrentItem(VIEW_BASIC);
		
		//填充控件的值
		WorkerInfo worker=mPersonObj.getWorkerDetail(workerId);
		// A null record, a null id and an empty id all count as missing. finish() only schedules
		// closing, and the method returns without filling any field.
		if(worker==null||worker.workerId==null||worker.workerId.length()<=0){
			MyMsg.toastSC(WorkerDetailActivity.this, "该从业人员不存在或已被删除");
			finish();
		}else{
			mLogoutDate.setText(worker.leaveDate);
			mUploadDate.setText(worker.uploadTime);
			mCardId.setText(worker.cardId);
			mName.setText(worker.name);
			// Nation, region, rank, culture, marriage and blood type are passed through
			// getAfterSpaceStr; the other fields are shown as stored.
			mNation.setText(getAfterSpaceStr(worker.nation));
			mAddress.setText(worker.address);
			mLinkTel.setText(worker.linkTel);
			
			mNowRegion.setText(getAfterSpaceStr(worker.nowRegion));
			mNowAddress.setText(worker.nowAddress);
			mInDate.setText(worker.inDate);
			mRank.setText(getAfterSpaceStr(worker.rank));
			mCulture.setText(getAfterSpaceStr(worker.culture));
			mMarriage.setText(getAfterSpaceStr(worker.marriage));
			mStature.setText(worker.stature);
			mBloodType.setText(getAfterSpaceStr(worker.bloodType));
			mQQ.setText(worker.qq);
			
			// The default image is set first, so a null photo or one with zero height leaves the
			// placeholder. The delete icon is hidden because nothing here is editable.
			mPhoto.setVisibility(View.VISIBLE);
			mPhoto.setImageResource(R.drawable.photo_default);
			mDeletePhoto.setVisibility(View.GONE);
			// The upload flag selects how getPhoto looks up the photo. isUpload and isLeave must
			// be non-null, because equals is called on them directly.
			Bitmap bt=mPersonObj.getPhoto(workerId, worker.isUpload.equals("1"));
			if(bt!=null&&bt.getHeight()>0){
				mPhoto.setImageBitmap(bt);
			}
			
			// The leave date and upload date are made visible only when their flag is "1"; in any
			// other case their visibility stays as the layout defines it.
			mLogoutDate.setIsDetail(true);
			if(worker.isLeave.equals("1"))
				mLogoutDate.setVisibility(View.VISIBLE);
			
			mUploadDate.setIsDetail(true);
			if(worker.isUpload.equals("1"))
				mUploadDate.setVisibility(View.VISIBLE);
			
			// Every displayed field is put into detail mode with setIsDetail(true), matching the
			// two date fields above.
			mCardId.setIsDetail(true);
			mName.setIsDetail(true);
			mNation.setIsDetail(true);
			mAddress.setIsDetail(true);
			mLinkTel.setIsDetail(true);
			
			mNowRegion.setIsDetail(true);
			mNowAddress.setIsDetail(true);
			mInDate.setIsDetail(true);
			mRank.setIsDetail(true);
			mCulture.setIsDetail(true);
			mMarriage.setIsDetail(true);
			mStature.setIsDetail(true);
			mBloodType.setIsDetail(true);
			mQQ.setIsDetail(true);
		}
	}

	/**
	 * 页面改变的监听器，根据选中的页面更新tab状态
	 */
	private class PagerChangeListener implements ViewPager.OnPageChangeListener{

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int position) {//当页面被选中时调用
			// Only the two known positions update the tabs; any other position leaves the
			// highlight unchanged.
			if(position == VIEW_BASIC){
				setTabItemState(mTabBasic);
			}else if(VIEW_OTHER == position){
				setTabItemState(mTabOther);
			}
		}
	}
	
	/**
	 * 处理tab点击事件
	 */
    private View.OnClickListener mTabItemClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            int id = v.getId();
            // Tab clicks only move the pager; the highlight then follows through onPageSelected,
            // so both paths share one update route.
            if (mTabBasic.getId() == id) {
                mViewPager.setCurrentItem(VIEW_BASIC);
            } else if (mTabOther.getId() == id) {
                mViewPager.setCurrentItem(VIEW_OTHER);
            }
        }
    };

    /**
	 * 设置TAB选项状态
	 * @param v
	 */
	private void setTabItemState(TextView v){
		// All four views are cleared first, then the text and indicator pair matching v is
		// selected; a view matching neither tab leaves both unselected.
		mTabBasic.setSelected(false);
		mTabVBasic.setSelected(false);
		mTabOther.setSelected(false);
		mTabVOther.setSelected(false);
		if(mTabBasic.getId() == v.getId()){
			mTabBasic.setSelected(true);
			mTabVBasic.setSelected(true);
		}else if(mTabOther.getId() == v.getId()){
			mTabOther.setSelected(true);
			mTabVOther.setSelected(true);
		}
	}
	
	/**
     * ViewPager适配器
     */
    private class WorkerPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return mListViews.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page is its own key, because instantiateItem returns the same view it adds.
            return view == object;
        }

        @Override
        public Object instantiateItem(View collection, int position) {
            ((ViewPager) collection).addView(mListViews.get(position), 0);
            return mListViews.get(position);
        }

        @Override
        public void destroyItem(View collection, int position, Object view) {
            ((ViewPager) collection).removeView(mListViews.get(position));
        }

    }
    
    /**
     * Wraps MyText.getAfterStr with a single-space separator for the coded fields.
     */
    private String getAfterSpaceStr(String str){
    	return MyText.getAfterStr(str, " ");
    }
}
