package com.cynero.inlit_w;

import android.util.Log;

import app.speech.ResultParser;

import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.SpeechError;

/**
 * 	语音命令识别Listener
 *
 */
class MainRecognizerListener implements RecognizerListener {
	final MainActivity mainActivity; /* 主页面 */
	
	/**
	 * 默认构造函数
	 * @param activity：表示主页面
	 */
	MainRecognizerListener(MainActivity activity) {
		mainActivity = activity;
	}

	/**
	 *			识别开始Listener函数
	 */
	@Override
	public void onBeginOfSpeech() {
		Log.d("MainActivity", "开始说话");
	}
	
	/**
	 *			识别停止Listener函数
	 */
	@Override
	public void onEndOfSpeech() {
		Log.d("MainActivity", "结束说话");
	}
	
	@Override
	public void onVolumeChanged(int value) {
		
	}
	
	/**
	 *			识别结果Listener函数
	 */
	@Override
	public void onResult(RecognizerResult recognizerResult, boolean isLast) {
		// Partial results are appended to recognizedText until the last one arrives.
		String text = ResultParser.parseWords(recognizerResult.getResultString());
		if (text != null && !text.isEmpty()) {
			mainActivity.recognizedText += text; /* 累加 */
		}
		
		if (isLast) {
			// voiceState is set to 3 and reset to 0 within this same call.
			mainActivity.voiceState = 3;
			
			Log.d("MainActivity", "you are saying " + mainActivity.recognizedText);
			
			mainActivity.toast.setText(mainActivity.recognizedText);
			mainActivity.toast.show();
			
			// Cleared after showing, so the next utterance starts from empty text.
			mainActivity.voiceState = 0;
			mainActivity.recognizedText = "";
		}
	}
	
	@Override
	public void onEvent(int errCode, int timeLen, int volume, String data) {
		
	}
	
	@Override
	public void onError(SpeechError error) {
		Log.d("MainActivity", error.getPlainDescription(true));
	}
}
