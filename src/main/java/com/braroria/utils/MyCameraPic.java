/*
 * Full-screen activity that shows a camera preview, takes one photo, scales it to a requested size
 * and writes it as JPEG to a file, then lets the user keep or retake it. The caller may pass
 * "src", "width", "height" and "quality" extras. On save it returns RESULT_OK with "src" holding
 * the file path; on cancel it returns RESULT_CANCELED. The camera is opened 100 ms after onCreate
 * and onResume. mIsPreview records whether a preview is running, and initCamera, resetCamera and
 * takePicture check it before acting.
 */
package com.braroria.utils;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.hardware.Camera.PictureCallback;
import android.hardware.Camera.ShutterCallback;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.braroria.vehiclescrap.R;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;

public class MyCameraPic extends Activity implements SurfaceHolder.Callback {
	private static String TAG = "MyCamera";
	/**
	 * Set after startPreview succeeds and cleared by resetCamera; initCamera opens the camera only
	 * while it is false, and takePicture needs it true.
	 */
	private boolean mIsPreview = false;
	private Camera mCamera;
	private SurfaceView mSurfaceView;
	private SurfaceHolder mSurfaceHolder;

	private LinearLayout mSurLayout, mImgLayout;
	private ImageView mImageView;
	private TextView mShootPic,mSavePic,mDeletePic,mCancel;
	
	private String mTempPicSrc = null;
	/**
	 * Defaults used when the intent lacks the matching extra: a 320x240 output bitmap and JPEG
	 * quality 65 on the 0-100 scale.
	 */
	private int mPicWidth = 320, mPicHeight = 240, mPicQuality = 65;
	/**
	 * Static, so the double-click window is shared by every instance of this activity.
	 */
	private static long lastClickTime;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_camera);

		if (!checkSDCard()) {
			showMsg("存储卡不存在");
		}
		Intent intent = getIntent();
		if (intent != null) {
			if (intent.hasExtra("src")) {
				mTempPicSrc = intent.getStringExtra("src");
			}
			// An absent or empty "src" falls back to camera_temp.jpg in the external storage root;
			// with no card mounted getSDPath returns "" and the name stays a bare relative path.
			if (mTempPicSrc==null || mTempPicSrc.length() <= 0) {
				mTempPicSrc = getSDPath()+"camera_temp.jpg";
			}
			if (intent.hasExtra("width")) {
				mPicWidth = intent.getIntExtra("width", mPicWidth);
			}
			if (intent.hasExtra("height")) {
				mPicHeight = intent.getIntExtra("height", mPicHeight);
			}
			if (intent.hasExtra("quality")) {
				mPicQuality = intent.getIntExtra("quality", mPicQuality);
			}
		}
		setCameraPriview();
		setCamareControl();
		
		// Opening is posted 100 ms later instead of done at once, and the shoot button is enabled
		// only after that, so the first shot waits for the camera.
		new Handler().postDelayed(new Runnable(){
		    public void run() {
		    	initCamera();
		    	mShootPic.setEnabled(true);
		    }
		}, 100);
	}

	
	@Override
	protected void onPause() {
		// Stops the preview and frees the camera so other apps can open it; if mCamera is null the
		// exception is caught and only logged.
		try {
			resetCamera();
			mCamera.release();
			mCamera = null;
		} catch (Exception ex) {
			Log.e(TAG, ex.getMessage());
		}
		super.onPause();
	}

	/**
	 * onPause released the camera. As in onCreate, it is opened again 100 ms later, once the
	 * surface is back. On the first start the shoot button is still disabled and onCreate opens it.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (mShootPic.isEnabled()) {
			new Handler().postDelayed(new Runnable(){
			    public void run() {
			    	initCamera();
			    }
			}, 100);
		}
	}

	private void setCameraPriview() {
		mImageView = (ImageView) findViewById(R.id.imgPriveiw);
		mSurLayout = (LinearLayout) findViewById(R.id.llSurfaceView);
		mImgLayout = (LinearLayout) findViewById(R.id.llImageView);
		mSurfaceView = (SurfaceView) findViewById(R.id.mSurfaceView);
		mSurfaceHolder = mSurfaceView.getHolder();
		mSurfaceHolder.addCallback(this);
		// SURFACE_TYPE_PUSH_BUFFERS is required for a camera preview surface on older Android
		// versions; newer versions set it automatically and ignore this call.
		mSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
	}
	
	private void setCamareControl() {
		mShootPic = (TextView) findViewById(R.id.tvShoot);
		mSavePic = (TextView) findViewById(R.id.tvSave);
		mDeletePic = (TextView) findViewById(R.id.tvDelete);
		mCancel = (TextView) findViewById(R.id.tvCancel);
		mShootPic.setOnClickListener(mControlCameraClickListener);
		mSavePic.setOnClickListener(mControlCameraClickListener);
		mDeletePic.setOnClickListener(mControlCameraClickListener);
		mCancel.setOnClickListener(mControlCameraClickListener);
	}
	
	private void initCamera() {
		// Camera.open() with no argument opens the first back-facing camera and returns null if
		// there is none; an exception is only logged.
		if (!mIsPreview) {
			try {
				mCamera = Camera.open();
			} catch (Exception ex) {
				Log.e(TAG, ex.getMessage());
			}
		}
		if (mCamera != null && !mIsPreview) {
			try {
				Log.i(TAG, "inside the camera");
				mCamera.setPreviewDisplay(mSurfaceHolder);
				Camera.Parameters parameters = mCamera.getParameters();
				// Forces JPEG output so jpegCallback receives encoded bytes that BitmapFactory can
				// decode.
				parameters.setPictureFormat(ImageFormat.JPEG);
				mCamera.setParameters(parameters);
				mCamera.setPreviewDisplay(mSurfaceHolder);
				mCamera.startPreview();
				mIsPreview = true;
				Log.i(TAG, "startPreview");
			} catch (Exception ex) {
				// On any setup failure the camera is released and nulled, so the next initCamera
				// call starts from a fresh open.
				mCamera.release();
				mCamera = null;
				showMsg("initCamera error.");
				Log.e(TAG, ex.getMessage());
			}
		}
	}

	private ShutterCallback shutterCallback = new ShutterCallback() {
		public void onShutter() {
		}
	};

	private PictureCallback rawCallback = new PictureCallback() {
		public void onPictureTaken(byte[] _data, Camera _camera) {
		}
	};

	private PictureCallback jpegCallback = new PictureCallback() {
		public void onPictureTaken(byte[] _data, Camera _camera) {
			// The photo is decoded at full sensor size, then scaled to exactly mPicWidth x
			// mPicHeight with no aspect correction; e.g. a 4:3 capture keeps its shape at the
			// default 320x240, but a 16:9 capture is squeezed to 4:3.
			Bitmap bm = BitmapFactory.decodeByteArray(_data, 0, _data.length);
			
			bm = Bitmap.createScaledBitmap(bm, mPicWidth, mPicHeight, true);
			
			File myCaptureFile = new File(mTempPicSrc);
			BufferedOutputStream bos = null;
			try {
				bos = new BufferedOutputStream(
						new FileOutputStream(myCaptureFile));
				bm.compress(Bitmap.CompressFormat.JPEG, mPicQuality, bos);
				bos.flush();
				bos.close();
				mImageView.setImageBitmap(bm);

				// The stop/start pair leaves a live preview running behind the still image, so
				// Delete can return straight to shooting.
				resetCamera();
				initCamera();
				// Swaps the live view for the still image and the Shoot button for Save and
				// Delete; the Delete branch of the click listener reverses exactly these five
				// changes.
				mSurLayout.setVisibility(LinearLayout.INVISIBLE);
				mImgLayout.setVisibility(LinearLayout.VISIBLE);
				mShootPic.setVisibility(TextView.INVISIBLE);
				mSavePic.setVisibility(TextView.VISIBLE);
				mDeletePic.setVisibility(TextView.VISIBLE);
			} catch (Exception ex) {
				Log.e(TAG, ex.getMessage());
				try {
					if (bos != null) bos.close();
				} catch (Exception e) {
					Log.e(TAG, e.getMessage());
				}
				// takePicture stopped the preview. It is started again so the next shot works.
				resetCamera();
				initCamera();
				showMsg("照片保存失败");
			}
		}
	};

	private void takePicture() {
		// Does nothing until initCamera has opened the camera and started a preview.
		if (mCamera != null && mIsPreview) {
			mCamera.takePicture(shutterCallback, rawCallback, jpegCallback);
		}
	}

	private void resetCamera() {
		if (mCamera != null && mIsPreview) {
			mCamera.stopPreview();
			Log.i(TAG, "stopPreview");
			mIsPreview = false;
		}
	}

	public void surfaceChanged(SurfaceHolder surfaceholder, int format, int w, int h) {
	}

	public void surfaceCreated(SurfaceHolder surfaceholder) {
	}

	/**
	 * Frees the camera when the preview surface is torn down; an exception, such as mCamera
	 * already null after onPause, is only logged.
	 */
	public void surfaceDestroyed(SurfaceHolder surfaceholder) {
		try {
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
			Log.i(TAG, "Surface Destroyed");
		} catch (Exception ex) {
			Log.e(TAG, ex.getMessage());
		}
	}
	
	private final View.OnClickListener mControlCameraClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			// A click within one second of the last accepted click is dropped, whichever of the
			// four buttons it hits.
			if(!isFastDoubleClick())
			{
			  int _id = v.getId();
			  if (mShootPic.getId() == _id) {
				  if (checkSDCard()) {
					takePicture();
				  } else {
					  showMsg("存储卡不存在");
				  }
			  } else if (mSavePic.getId() == _id) {
				  // Only the path is returned; jpegCallback has already written the image file.
				  Intent intent = new Intent();
				  intent.putExtra("src", mTempPicSrc);			
				  MyCameraPic.this.setResult(RESULT_OK, intent);
				  MyCameraPic.this.finish();
			  } else if (mDeletePic.getId() == _id) {
				  mSurLayout.setVisibility(LinearLayout.VISIBLE);
				  mImgLayout.setVisibility(LinearLayout.INVISIBLE);
				  mShootPic.setVisibility(TextView.VISIBLE);
				  mSavePic.setVisibility(TextView.INVISIBLE);
				  mDeletePic.setVisibility(TextView.INVISIBLE);
			  } else if (mCancel.getId() == _id) {
				  MyCameraPic.this.setResult(RESULT_CANCELED);
				  MyCameraPic.this.finish();
			  }
			}
		}
	};
	
	private void showMsg(String msg) {
		Toast.makeText(MyCameraPic.this, msg, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * 判断存储卡是否存在
	 * @return
	 */
	private boolean checkSDCard() {
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * 取得SD卡路径，返回String if true返回路径 if false返回空串
	 * @return
	 */
	private String getSDPath(){
        String path = "";
        boolean sdCardExist = checkSDCard();
        if (sdCardExist){
            // Adds a trailing slash so a file name can be appended directly.
            path = Environment.getExternalStorageDirectory().getPath() + "/";//获取跟目录
        }
        return path;
    }
	
	/**
	 * 是否快速点击
	 * @return
	 */
	private static boolean isFastDoubleClick() {
		long time = System.currentTimeMillis();
		long timeD = time - lastClickTime;
		// The window is 0 < timeD < 1000 ms, and only accepted clicks update lastClickTime: clicks
		// at 0, 600 and 1100 ms accept the first and third, since 1100 - 0 >= 1000. A clock set
		// backwards gives timeD <= 0, and that click is accepted.
		if (0<timeD && timeD<1000) {
			return true;
		}
		lastClickTime = time;
		return false;
	}
}
