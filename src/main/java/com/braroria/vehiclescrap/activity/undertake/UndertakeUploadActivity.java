/*
 * The uploaded-records list screen, which is UndertakeNoUploadActivity built with true and nothing
 * else added.
 */
package com.braroria.vehiclescrap.activity.undertake;

/**
 * 已上传承接记录
 * The uploaded twin of UndertakeNoUploadActivity: lists F_IS_UPLOAD='1', long press offers only
 * delete (photos are removed from history/), and the query dialog's upload-time range applies.
 */
public class UndertakeUploadActivity extends UndertakeNoUploadActivity {

	public UndertakeUploadActivity() {
		super(true);
	}
}
