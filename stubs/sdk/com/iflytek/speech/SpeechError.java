// Stand-in for the speech SDK (not served by any registry): a recognition error.
package com.iflytek.speech;

public class SpeechError extends Exception {
	public SpeechError(String message) {
		super(message);
	}
}
