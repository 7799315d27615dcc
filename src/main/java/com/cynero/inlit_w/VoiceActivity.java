/*
 * Sets up the voice control page. It reads the bulbs passed in under PARCEL_BULB into bulbIps and
 * wires the menu and microphone buttons to a VoiceClickListener. It also manages one AudioRecord
 * shared by all instances: onResume creates the recorder when none exists and shows the on or off
 * mic icon, and onPause releases it unless it is recording.
 */
package com.cynero.inlit_w;

import android.app.Activity;
import android.content.Intent;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;

import java.util.List;

/**
 * 语音控制页面
 *
 */
public class VoiceActivity extends Activity {

	private ImageButton menuButton; /* 页面菜单 */
	ImageButton micButton; /* 页面麦克风图片 */

	/**
	 * The recorder is static, so one left running outlives this activity and the next instance
	 * finds it in onResume.
	 */
	static AudioRecord recorder = null; /* 录音 */
	static int bufferSize = 0; /* 录音缓存大小 */
	
	Runnable updateRunnable = new AudioLevelSender(this);
	
	private List bulbList = null;
	String[] bulbIps = null;

	/**
	 *				活动函数
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_voice);			/* 加载语音控制Layout */
		
		menuButton = (ImageButton) findViewById(R.id.ib_menu);
		// buttonClickListener is a field initializer, which runs when the object is built and
		// before onCreate, so it is already set here even though it is declared further down.
		menuButton.setOnClickListener(buttonClickListener);
		micButton = (ImageButton) findViewById(R.id.ib_mic_record);
		if (micButton != null)
			micButton.setOnClickListener(buttonClickListener);
		
		// 接收intent参数
        Intent intent = getIntent();
        // Bulbs handed in by the caller under PARCEL_BULB; when absent, bulbIps stays null.
        bulbList = intent.getParcelableArrayListExtra("PARCEL_BULB");
        if (bulbList == null) {
        	Log.d("VoiceActivity", "m_BBulb == null, abort!");
        }
        else {
        	bulbIps = new String[bulbList.size()];
        	int i = 0;
        	for (Object obj:bulbList) {
        		Bulb bulb = (Bulb) obj;
        		// A new String is built from each bulb's swId in list order, so bulbIps[i]
        		// matches bulbList position i.
        		bulbIps[i++] = new String(bulb.swId);
        	}
        }
	}
	
	@Override
	protected void onDestroy() {

		super.onDestroy();
	}
	
	
	@Override
	protected void onPause() {
		super.onPause();
		
		// 未在录音时释放录音器
        if (recorder.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
        	// Releasing and nulling makes the next onResume build a fresh recorder.
        	recorder.release();
        	recorder = null;
        }
	}

	@Override
	protected void onResume() {	
		super.onResume();

		// 创建录音器
		if (recorder == null) {
            // The recorder takes 8 kHz mono 16-bit input, with a buffer twice the platform's
            // minimum for that format.
            bufferSize = AudioRecord.getMinBufferSize(8000, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
            recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, 8000, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize*2);
        }
    
        if (recorder.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
        	micButton.setImageResource(R.drawable.record_on);
        } else {
        	micButton.setImageResource(R.drawable.record_off);
        }
	}
	
	/** 
	 *				点击消息Listener
	 */
	private View.OnClickListener buttonClickListener = new VoiceClickListener(this);
}
