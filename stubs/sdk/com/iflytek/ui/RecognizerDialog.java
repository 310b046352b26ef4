// Stand-in for the speech SDK (not served by any registry): it recognises no speech. Its dialog takes
// typed text as the recognised result; "OK" hands it to the listener, "Cancel" ends with an error.
package com.iflytek.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;

import com.iflytek.speech.RecognizerResult;
import com.iflytek.speech.SpeechError;

import java.util.ArrayList;

public class RecognizerDialog {
	private final Context context;
	private RecognizerDialogListener listener;

	public RecognizerDialog(Context context, String params) {
		this.context = context;
	}

	/**
	 * Ignored here; the SDK's setEngine picks the recognition engine.
	 */
	public void setEngine(String engine, String params, String grammar) {
	}

	public void setListener(RecognizerDialogListener listener) {
		this.listener = listener;
	}

	public void show() {
		final EditText input = new EditText(context);
		new AlertDialog.Builder(context).setView(input)
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						ArrayList<RecognizerResult> results = new ArrayList<RecognizerResult>();
						results.add(new RecognizerResult(input.getText().toString()));
						listener.onResults(results, true);
						listener.onEnd(null);
					}
				}).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						listener.onEnd(new SpeechError("cancelled"));
					}
				}).show();
	}
}
