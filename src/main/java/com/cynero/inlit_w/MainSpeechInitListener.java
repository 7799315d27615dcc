/*
 * Logs the speech recognizer's init result code and enables the voice button only for code 0; any
 * other code leaves the button as it was.
 */
package com.cynero.inlit_w;

import android.util.Log;

import com.iflytek.cloud.InitListener;

/**
 * 	语音识别初始化Listener
 *
 */
class MainSpeechInitListener implements InitListener {
	final MainActivity activity; /* 主页面 */
	
	/**
	 * 默认构造函数
	 * @param aActivity：表示主页面
	 */
	MainSpeechInitListener(MainActivity aActivity) {
		activity = aActivity;
	}

	/**
	 * 语音识别初始化Listener函数
	 */
	@Override
	public void onInit(int code) {
		Log.d("MainActivity", "SpeechRecognizer init() code = " + code);
		if (code == 0) {
			// 语音初始化正常
			activity.findViewById(R.id.ib_voice).setEnabled(true);
		}
	}
}
