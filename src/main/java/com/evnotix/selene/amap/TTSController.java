/*
 * Keeps one lazily created text-to-speech engine and sets Chinese as its language once the engine
 * reports a successful start. stopSpeaking halts whatever the engine is saying.
 */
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

	private TTSController(Context context) {
		// Uses the application context, so the single instance does not hold on to the screen that
		// first asked for it.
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
		if (status == TextToSpeech.SUCCESS) {
			tts.setLanguage(Locale.CHINA);
		}
	}

	/** 开始播报 */
	public void startSpeaking() {
	}

	/** 停止播报 */
	public void stopSpeaking() {
		tts.stop();
	}
}
