/*
 * Builds the worker home page from a layout resource and wires its five menu rows to the screens
 * for adding, listing unreported, listing reported, batch reporting and logging out records.
 * getView must run first: it inflates the layout, caches the two statistics labels and creates the
 * Handler that initView posts to. initView attaches the shared click listener after a 200 ms
 * delay, then swaps the progress area for the page body. stat runs a background task whose result
 * fills the two statistics labels on the UI thread.
 */
package com.braroria.vehiclescrap.activity.home;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.braroria.utils.MyClickUtils;
import com.braroria.utils.MyLog;
import com.braroria.vehiclescrap.R;
import com.braroria.vehiclescrap.activity.ComActivity;
import com.braroria.vehiclescrap.activity.worker.WorkerAddActivity;
import com.braroria.vehiclescrap.activity.worker.WorkerLogoutActivity;
import com.braroria.vehiclescrap.activity.worker.WorkerNoUploadActivity;
import com.braroria.vehiclescrap.activity.worker.WorkerUploadActivity;
import com.braroria.vehiclescrap.impls.Stat;
import com.braroria.vehiclescrap.impls.home;
import com.braroria.vehiclescrap.models.StatInfo;

/**
 * 描述: 报废汽车回收单位(经营业户)功能页面
 */
public class PageWorkerView extends View
{
	/**
	 * Context used for inflation and for launching every activity from the click handler.
	 */
	private Context mContext = null;
	private LayoutInflater mInflater = null;
	/**
	 * Root of the inflated page; null until getView runs, so initView depends on getView having
	 * been called first.
	 */
	private FrameLayout mLayout = null;
	/**
	 * Created in getView on the calling thread, so the delayed runnable in initView runs on that
	 * thread's looper.
	 */
	private Handler mHandler = null;
	
	private RelativeLayout mItemCollect = null;
	private RelativeLayout mItemNoUpload = null;
	private RelativeLayout mItemUpload = null;
	private RelativeLayout mItemBatch = null;
	private RelativeLayout mItemLogout = null;
	
	/**
	 * Cached in getView; onPostExecute checks it for null so a result arriving before getView is
	 * dropped instead of failing.
	 */
	private TextView mStatNoupload = null;
	private TextView mStatLeave = null;
	
	/**
	 * 构造函数
	 */
	public PageWorkerView(Context context)
	{
        super(context);
        mContext = context;
    }
    
	public PageWorkerView(Context context, AttributeSet attrs)
	{
        super(context, attrs);
        mContext = context;
    }
    
	public PageWorkerView(Context context, AttributeSet attrs, int defStyle)
	{
        super(context, attrs, defStyle);
        mContext = context;
    }
    
    /**
     * 获取页面视图
     */
    public View getView() 
    {
    	mInflater = LayoutInflater.from(mContext);
    	// Inflated with no parent, so the caller is responsible for attaching the returned layout.
    	mLayout = (FrameLayout) mInflater.inflate(R.layout.activity_home_page_worker, null);
    	mStatNoupload = (TextView)mLayout.findViewById(R.id.text_stat_noupload);
    	mStatLeave = (TextView)mLayout.findViewById(R.id.text_stat_leave);
    	mHandler = new Handler();
        return mLayout;
    }
    
    /**
     * 初始化视图，绑定按钮事件
     */
    public void initView()
    {
    	// 延迟200毫秒后绑定按钮事件，隐藏进度条并显示页面主体
    	mHandler.postDelayed(new Runnable()
		{
			public void run()
			{
				mItemCollect = (RelativeLayout) mLayout.findViewById(R.id.rlAddNew);
		    	mItemNoUpload = (RelativeLayout) mLayout.findViewById(R.id.rlNoUpload);
		    	mItemUpload = (RelativeLayout) mLayout.findViewById(R.id.rlUpload);
		    	mItemBatch = (RelativeLayout) mLayout.findViewById(R.id.rlBatch);
		    	mItemLogout = (RelativeLayout) mLayout.findViewById(R.id.rlLogout);
		    	
		    	mItemNoUpload.setClickable(true);
		    	mItemUpload.setClickable(true);
		    	mItemBatch.setClickable(true);
		    	mItemLogout.setClickable(true);
		    	
				mItemCollect.setOnClickListener(mItemClickListener);
				mItemNoUpload.setOnClickListener(mItemClickListener);
				mItemUpload.setOnClickListener(mItemClickListener);
				mItemBatch.setOnClickListener(mItemClickListener);
				mItemLogout.setOnClickListener(mItemClickListener);
				
				mLayout.findViewById(R.id.linearLayoutProgress).setVisibility(View.GONE);
				mLayout.findViewById(R.id.linearLayoutBody).setVisibility(View.VISIBLE);
			}
		}, 200);
    }
    
    /**
     * 统计数据（异步方式）
     */
    public void stat()
    {
    	// A new task per call, because an AsyncTask instance can only be executed once.
    	StatTask task = new StatTask();
    	try
        {
    		task.execute();
        }
        catch (Exception x)
        {
        	MyLog.e("PageWorkerView->stat()" + x.getMessage());
        }
    }
    
    // 统计数据异步方式
  	class StatTask extends AsyncTask<Void, Void, Void>
  	{
  		/**
  		 * Starts as an empty StatInfo, so if the statistics call throws, this empty object is what
  		 * onPostExecute shows.
  		 */
  		private StatInfo statInfo = null;
  		
  		public StatTask()
  		{
  			statInfo = new StatInfo();
  		}
  		
  		protected Void doInBackground(Void... params)
  		{
  			try
  			{
  				// Runs off the UI thread; any exception is logged and leaves the empty StatInfo
  				// from the constructor in place.
  				statInfo = Stat.statistics(Stat.STAT_WORKER);
  			}
  			catch (Exception x)
  			{
  				MyLog.e("PageWorkerView->StatTask" + x.getMessage());
  			}
  			return null;
  		}

  		protected void onPostExecute(Void result)
  		{
  			// Both checks are needed: the labels are null before getView, and the statistics call
  			// may return null.
  			if (mStatNoupload != null && statInfo != null)
  			{
  				mStatNoupload.setText(statInfo.workerNoupload);
  				mStatLeave.setText(statInfo.leaveNoupload);
  			}
  			// Cleared after use so the finished task drops its reference to the result.
  			statInfo = null;
  		}
  	}
  	
    // 列表按钮事件
  	private OnClickListener mItemClickListener = new OnClickListener() 
  	{
	  	// The double-tap guard and the user check run before any navigation, so a rejected check
	  	// opens nothing; the row ids are compared against the views found in initView.
	  	public void onClick(View v) 
	  	{
	  		// 防止重复点击
		  	if(MyClickUtils.isFastDoubleClick()) return;
		  	
		  	// 验证用户
	  		if(!home.validate(mContext)) return;
	  		
		  	int id = v.getId();
		  	if (mItemCollect.getId() == id)
		  	{
		  		// 新增资料
		  		mContext.startActivity(new Intent(mContext, WorkerAddActivity.class));
		  	}
		  	else if (mItemNoUpload.getId() == id)
		  	{
		  		// 未上报资料
		  		mContext.startActivity(new Intent(mContext, WorkerNoUploadActivity.class));
		  	}
		  	else if (mItemUpload.getId() == id)
		  	{
		  		// 已上报资料
		  		mContext.startActivity(new Intent(mContext, WorkerUploadActivity.class));
		  	}
		  	else if (mItemLogout.getId() == id)
		  	{
		  		// 注销资料
		  		mContext.startActivity(new Intent(mContext, WorkerLogoutActivity.class));
		  	}
		  	else if (mItemBatch.getId() == id)
		  	{
		  		 // 批量上报
		  		Intent intent = new Intent(mContext, ComActivity.class);
		  		// Batch reporting reuses the generic ComActivity, selected by the "type" extra,
		  		// with an empty "key".
		  		intent.putExtra("type", ComActivity.UPLOAD_BATCH_WORKER);
		  		intent.putExtra("key", "");
		  		mContext.startActivity(intent);
		  	}
	  	}
  	};
}
