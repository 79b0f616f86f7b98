package com.evnotix.selene.amap;

import android.content.Context;
import android.speech.tts.TextToSpeech;

import java.util.Locale;

/**
 * 导航语音播报, over Android's TextToSpeech.
 */
public class TTSController implements TextToSpeech.OnInitListener {
	private static TTSController instance;
	private final TextToSpeech tts;
	private boolean ready;
	private boolean speaking;

	private TTSController(Context context) {
		tts = new TextToSpeech(context.getApplicationContext(), this);
	}

	public static TTSController getInstance(Context context) {
		if (instance == null) {
			instance = new TTSController(context);
		}
		return instance;
	}

	@Override
	public void onInit(int status) {
		ready = status == TextToSpeech.SUCCESS;
		if (ready) {
			tts.setLanguage(Locale.CHINA);
			if (speaking) {
				tts.speak("开始导航", TextToSpeech.QUEUE_FLUSH, null, "navi");
			}
		}
	}

	/** 开始播报 */
	public void startSpeaking() {
		speaking = true;
		if (ready) {
			tts.speak("开始导航", TextToSpeech.QUEUE_FLUSH, null, "navi");
		}
	}

	/** 停止播报 */
	public void stopSpeaking() {
		speaking = false;
		tts.stop();
	}
}
