/*
 * Records a voice clip while showing a full-screen dialog. The dialog is built from an inflated
 * layout, and a MediaRecorder writes AAC audio in an MPEG-4 container to the file the caller
 * passes in. While recording, a handler reads the recorder's peak amplitude every 200 ms and swaps
 * the volume image to match. recodeEnd stops the recorder through stopRecording, measures
 * wall-clock duration and shows a too-short notice under one second. The recording state and the
 * volume image view are static, so every instance shares them, and the most recently constructed
 * instance supplies the image.
 */
package com.rd.mbservice.voice.tools;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.rd.mbservice.R;
import com.rd.mbservice.config.MyApplication;

import java.io.File;

@TargetApi(Build.VERSION_CODES.GINGERBREAD_MR1)
public class VoiceTools {

	private Context context;

	/**
	 * voiceCancel compares the drag distance with this value: -40 shows the release-to-cancel
	 * prompt, while -25 or anything above it keeps the normal prompt.
	 */
	public static final int CANCLE_DANSTANCE = -25;

	public static int RECORD_NO = 0; // 不在录音

	public static int RECORD_ING = 1; // 正在录音

	public static int RECODE_ED = 2; // 完成录音

	/**
	 * Shared by every instance; recodeEnd acts only when this equals RECORD_ING, and this class
	 * never sets that value itself, so callers must set it before recording ends.
	 */
	public static int RECODE_STATE = 0; // 录音的状态

	private static int MIN_TIME = 1000; // 最短录音时间，1000毫秒

	private static long recodeTime = 0; // 录音总时间

	/**
	 * Computed once when the class loads, so each recording reuses this name unless a caller
	 * reassigns it; getCurrentVoicePath places it under the application's voice store directory.
	 */
	public static String currentRecName = System.currentTimeMillis() + ".amr"; // 当前录音名

	/** ******************Record */
	private long mStartRecTime;
	private long mEndRecTime;
	private MediaRecorder mRecorder = null; // 录音机
	private final Handler mHandler = new Handler();
	/**
	 * Reschedules itself every 200 ms only while mRecorder is non-null, so nulling the recorder in
	 * stopRecording ends the polling loop on the next tick.
	 */
	private Runnable mUpdateMicStatusTimer = new Runnable() {
		@Override
		public void run() {
			if (mRecorder != null) {
				int amplitude = mRecorder.getMaxAmplitude();
				Log.i("ZHAOMIN", "amplitude:  " + amplitude);
				setDialogImage(amplitude);
				mHandler.postDelayed(this, 200);
			}
		}
	};

	/************************************************ Dialog */
	private View view;
	private Dialog mDialog;
	private TextView rVoiceCancel; // 取消提示文字
	private ImageView mCancelIcon;
	private static ImageView ampImage; // 显示音量图片
	private LinearLayout recordImage;
	private RelativeLayout mVoiceRecRy;
	private LinearLayout mVoiceShortLy;

	/**
	 * The context is cast to Activity to get its layout inflater, so it must be an Activity; the
	 * view is attached to the dialog later, in showVoiceDialog.
	 */
	public VoiceTools(Context context, ListView mListView) {
		this.context = context;
		view = ((Activity) context).getLayoutInflater().inflate(
				R.layout.voice_rec_dialog, null);
		rVoiceCancel = (TextView) view.findViewById(R.id.voice_rcd_cancel);
		mCancelIcon = (ImageView) view.findViewById(R.id.voice_rcd_cancle_icon);
		mVoiceRecRy = (RelativeLayout) view.findViewById(R.id.voice_rcd_rl);
		mVoiceShortLy = (LinearLayout) view.findViewById(R.id.voice_rcd_tooshort);
		ampImage = (ImageView) view.findViewById(R.id.dialog_img);
		recordImage = (LinearLayout) view.findViewById(R.id.voice_dialog_record_image);
		mDialog = new Dialog(context, R.style.RecDialogStyle);
		mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mDialog.getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	public void showVoiceDialog() {
		this.mVoiceRecRy.setVisibility(View.VISIBLE);
		this.mVoiceShortLy.setVisibility(View.GONE);
		// The view gains a parent on the first setContentView, so later calls only show the dialog
		// again.
		if (view.getParent() != null) {
			this.mDialog.show();
		} else {
			this.mDialog.setContentView(view);
			this.mDialog.show();
		}
	}

	// 关闭dialog
	public void closeVoiceDialog() {

		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
		}

	}

	// 录音结束
	public long recodeEnd(Button voice_record_btn) {

		long time = 0;
		// Acts only once per recording, because the state leaves RECORD_ING before anything else
		// runs.
		if (RECODE_STATE == RECORD_ING) {
			RECODE_STATE = RECODE_ED;
			recodeTime = stopRecording(); // 总时间
			voice_record_btn.setBackgroundResource(R.drawable.im_bt_send_normal);
			voice_record_btn.setText(R.string.voice_chat_recode_start);
			// For example, 700 ms shows the too-short layout, resets the state to RECORD_NO and
			// returns 0, while 1500 ms leaves the state at RECODE_ED and returns 1500; a failed
			// stop also yields 0 and takes this branch.
			if (recodeTime < MIN_TIME) { // 时间太短，弹布局提示
				mVoiceRecRy.setVisibility(View.GONE);
				mVoiceShortLy.setVisibility(View.VISIBLE);
				RECODE_STATE = RECORD_NO;
				recodeTime = 0;
				time = 0;
			} else { // 时间正常
				time = recodeTime;
			}
			voice_record_btn.setEnabled(true);
		}

		return time;
	}

	public void voiceCancel(float mDistance, Button voice_record_btn) {

		System.out.println("mDistance:" + mDistance);
		if (mDistance < CANCLE_DANSTANCE) { // 是否要取消
			if (rVoiceCancel != null) {
				rVoiceCancel.setText(R.string.voice_cancel_rcd_release);
				mCancelIcon.setVisibility(View.VISIBLE);
				recordImage.setVisibility(View.GONE);
			}
		} else {
			rVoiceCancel.setText(R.string.voice_cancel_rcd);
			mCancelIcon.setVisibility(View.GONE);
			recordImage.setVisibility(View.VISIBLE);

		}

	}

	public static File getCurrentVoicePath() {

		return new File(MyApplication.getInstance().getVoiceStore(),
				currentRecName);
	}

	public static void setDialogImage(double voiceValue) {

		// Maps the peak amplitude to one of six images, for example 500 selects the second and
		// 30000 the sixth.
		if (voiceValue < 200.0) {
			ampImage.setBackgroundResource(R.drawable.voice_interphone01);
		} else if (voiceValue > 200.0 && voiceValue < 800) {
			ampImage.setBackgroundResource(R.drawable.voice_interphone02);
		} else if (voiceValue > 800 && voiceValue < 2400) {
			ampImage.setBackgroundResource(R.drawable.voice_interphone03);
		} else if (voiceValue > 2400 && voiceValue < 10000) {
			ampImage.setBackgroundResource(R.drawable.voice_interphone04);
		} else if (voiceValue > 10000 && voiceValue < 28000) {
			ampImage.setBackgroundResource(R.drawable.voice_interphone05);
		} else if (voiceValue > 28000) {
			ampImage.setBackgroundResource(R.drawable.voice_interphone06);
		}

	}

	public static boolean isLocalAmr(String url)
	{
		return new File(url).exists();

	}

	/** ******************************************** Record ***************************** */

	public void startRecording(File mAudioFile) {

		Log.i("ZHAOMIN", "startRecording.........................");
		try {

			// An earlier recorder is released before it is replaced, so its native resources are
			// freed.
			if (mRecorder == null) {
				mRecorder = new MediaRecorder();
			} else {
				mRecorder.release();
				mRecorder = new MediaRecorder();
			}

			mRecorder
					.setOnErrorListener(new MediaRecorder.OnErrorListener() {

						@Override
						public void onError(MediaRecorder mr, int what,
								int extra) {

							Toast.makeText(context, "录制错误", Toast.LENGTH_LONG)
									.show();
						}
					});

			// MediaRecorder requires this order of calls: source, format, encoder, output file,
			// prepare, start. Any failure is caught below.
			mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);

			mRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);

			mRecorder
					.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
			mRecorder.setOutputFile(mAudioFile.getAbsolutePath());
			mRecorder.prepare();
			mRecorder.start();
			// The start time is taken only after start() succeeds, so the measured duration
			// excludes setup.
			mStartRecTime = System.currentTimeMillis();
			// 开启定时间
			mHandler.postDelayed(mUpdateMicStatusTimer, 200);

		} catch (Exception e) {
			// When setup fails, the amplitude timer is never scheduled, but mRecorder may stay
			// non-null.
			Toast.makeText(context, "录制失败", Toast.LENGTH_LONG).show();
			e.printStackTrace();
		}
	}

	public long stopRecording() {
		long duration = 0;
		if (mRecorder != null) {
			try {
				mEndRecTime = System.currentTimeMillis();
				// stop() throws a RuntimeException if nothing valid was recorded, for example when
				// it is called right after start.
				mRecorder.stop();

				duration = mEndRecTime - mStartRecTime;
				Log.i("ZHAOMIN", "start:  " + mStartRecTime + "   +end:　"
						+ mEndRecTime + "   duration:  " + duration);

			} catch (Exception e) {
				// The finally block still releases the recorder and nulls it before this 0 is
				// returned.
				return 0;
			} finally {
				mRecorder.release();
				mRecorder = null;

			}
		}
		return duration;

	}

}
