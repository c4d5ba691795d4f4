/*
 * Builds and shows a native alert dialog for Unity and reports the user's choice by sending
 * messages to the Unity object named by callbackName. ShowPopup creates a fresh instance, runs
 * Init on the calling thread to configure the builder, then posts the instance to the UI thread,
 * where run creates and shows the dialog. Cancelling sends OnNativePopupCancel with "0"; any other
 * choice sends OnNativePopupOtherButton with its zero-based index in the split button list.
 */
package com.DalveLix.NativePopup;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.unity3d.player.UnityPlayer;

public class NativePopup implements Runnable {

	private AlertDialog.Builder m_Builder;
	/**
	 * Assigned only in run, so click handlers that call dismiss rely on the dialog being created
	 * and shown before any click arrives.
	 */
	private AlertDialog m_Dialog;
	private String[] m_Buttons;
	private String m_CallbackName;

	public static void ShowPopup(String title, String message, String cancelButton, String otherButtons, String separator, String callbackName, boolean cancelable) {

		NativePopup popup = new NativePopup();
		popup.Init(UnityPlayer.currentActivity, title, message, cancelButton, otherButtons, separator, callbackName, cancelable);
		UnityPlayer.currentActivity.runOnUiThread(popup);
	}

	public void Init(Context ctx, String title, String message, String cancelButton, String otherButtons, String separator, String callbackName, boolean cancelable) {
		m_CallbackName = callbackName;

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			m_Builder = new AlertDialog.Builder(new ContextThemeWrapper(UnityPlayer.currentActivity, android.R.style.Theme_DeviceDefault_Light_Dialog));
		}
		else {
			m_Builder = new AlertDialog.Builder(UnityPlayer.currentActivity);
		}

		m_Builder.setTitle(title);
		m_Builder.setMessage(message);

		m_Builder.setNegativeButton(cancelButton, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

				OnCancelClick();
			}
		});

		// When cancelable, cancelling the dialog (back key or a touch outside it) sends the cancel
		// message; a button's own dismiss does not.
		if (cancelable) {

			// Below API 17 the cancel listener isn't attached, so cancelling with the back key or
			// an outside touch sends nothing to Unity.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {

				m_Builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

					@Override
					public void onCancel(DialogInterface arg0) {

						OnCancelClick();
					}

				});
			}
		}
		else {
			// The back key and outside touches no longer dismiss the dialog; only its buttons do.
			m_Builder.setCancelable(false);
		}

		if (!otherButtons.isEmpty()) {

			// split takes a regular expression. For example, "Yes,No,Later" with separator ","
			// gives three entries and therefore the list layout below, while "Yes,No" gives a
			// positive and a neutral button.
			m_Buttons = otherButtons.split(separator);

			if (m_Buttons.length == 1) {
				m_Builder.setPositiveButton(m_Buttons[0], new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// which is the positive or neutral button constant, so the label read from
						// that button is mapped back to its index by OnButtonClick.
						OnButtonClick(m_Dialog.getButton(which).getText().toString());
					}
				});
			}
			else if (m_Buttons.length == 2) {
				m_Builder.setPositiveButton(m_Buttons[0], new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						OnButtonClick(m_Dialog.getButton(which).getText().toString());
					}
				});

				m_Builder.setNeutralButton(m_Buttons[1], new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						OnButtonClick(m_Dialog.getButton(which).getText().toString());
					}
				});
			}
			else {
				// Three or more choices are shown as a list in the dialog body, and the tapped
				// row's text is handled the same way as a button label.
				ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(ctx, android.R.layout.simple_list_item_1, m_Buttons);
				ListView lv = new ListView(ctx);

				lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						OnButtonClick(((TextView)view).getText().toString());
					}

				});

				lv.setAdapter(arrayAdapter);

				m_Builder.setView(lv);
			}
		}
	}

	public void OnCancelClick() {

		UnityPlayer.UnitySendMessage(m_CallbackName, "OnNativePopupCancel", "0");
		m_Dialog.dismiss();
	}

	public void OnButtonClick(String buttonText) {

		// If two labels are identical, the first index is reported; with no match nothing is sent,
		// but the dialog still closes.
		for (int i = 0; i < m_Buttons.length; i++) {

			// Compares the text itself, whatever string instance the view hands back.
			if (m_Buttons[i].equals(buttonText)) {
				UnityPlayer.UnitySendMessage(m_CallbackName, "OnNativePopupOtherButton", Integer.toString(i));
				break;
			}
		}

		m_Dialog.dismiss();
	}

	@Override
	public void run() {
		m_Dialog = m_Builder.create();
		m_Dialog.show();
	}

}
