/*
 * Shows modal alert, confirm and prompt dialogs that use the platform's OK and Cancel labels, and
 * reports the answer to an OnCloseListener as a string. A cancel gives null, confirm gives the
 * label of the button pressed, and prompt gives the typed text. WaeSettings.isDialogAllowCancel
 * decides whether the back key may cancel a dialog. After showing, alert and confirm move focus to
 * a button, so key navigation starts there.
 */
package com.prisavo.wae;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

public class WaeDialog {
	/**
	 * The result passed depends on the caller: null for alert and for every cancel, a button label
	 * for confirm, the input text for prompt.
	 */
	public abstract static class OnCloseListener {
		public abstract void onClose(Context cxt, String result);
	}

	public static void message(Context cxt, String title, String message) {
		alert(cxt, title, message, null);
	}

	/**
	 * OK and cancel both report null, so the listener only learns that the dialog closed.
	 */
	public static void alert(final Context context, String title,
			String message, final OnCloseListener onclose) {
		AlertDialog.Builder dlg = new AlertDialog.Builder(context);
		dlg.setMessage(message);
		if (onclose == null) {
			// With no listener, OK just closes the dialog.
			dlg.setPositiveButton(context.getString(android.R.string.ok), null);
		} else {
			dlg.setPositiveButton(context.getString(android.R.string.ok),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							onclose.onClose(context, null);
						}
					});
			dlg.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					onclose.onClose(context, null);
				}
			});
		}
		if (title != null)
			dlg.setTitle(title);
		// Not cancelable means back and outside touches do nothing, so onCancel never fires and
		// only a button closes the dialog.
		if (!WaeSettings.s().isDialogAllowCancel)
			dlg.setCancelable(false);
		AlertDialog dia = dlg.create();
		dia.show();
		// Runs after show, because the dialog's buttons exist only once it is shown.
		requestFocusOfDialogButton(dia, DialogInterface.BUTTON_POSITIVE);
	}

	public static void confirm(final Context context, String title,
			String message, final OnCloseListener onclose) {
		AlertDialog.Builder dlg = new AlertDialog.Builder(context);
		dlg.setMessage(message);
		if (onclose == null) {
			dlg.setPositiveButton(context.getString(android.R.string.ok), null);
			// Cancel is placed as the neutral button, not the negative one.
			dlg.setNeutralButton(context.getString(android.R.string.cancel),
					null);

		} else {
			dlg.setPositiveButton(context.getString(android.R.string.ok),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The result is the localized OK label, so a listener must compare
							// against context.getString(android.R.string.ok), not a fixed word.
							onclose.onClose(context,
									context.getString(android.R.string.ok));
						}
					});
			dlg.setNeutralButton(context.getString(android.R.string.cancel),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							onclose.onClose(context,
									context.getString(android.R.string.cancel));
						}
					});
			dlg.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					onclose.onClose(context, null);
				}
			});
		}
		if (title != null)
			dlg.setTitle(title);
		if (!WaeSettings.s().isDialogAllowCancel)
			dlg.setCancelable(false);
		AlertDialog dia = dlg.create();
		dia.show();
		// The buttons are tried in this order and the first visible one gets focus; the positive
		// one normally wins.
		requestFocusOfDialogButton(dia, DialogInterface.BUTTON_POSITIVE,
				DialogInterface.BUTTON_NEGATIVE);
	}

	/**
	 * Shows a single-line input prefilled with defaultValue and reports the entered text.
	 */
	public static void prompt(final Context context, String title,
			String message, String defaultValue, final OnCloseListener onclose) {
		final AlertDialog.Builder dlg = new AlertDialog.Builder(context);
		if (title != null)
			dlg.setTitle(title);
		final EditText input = new EditText(context);
		RelativeLayout.LayoutParams input_layoLayoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		input_layoLayoutParams.setMargins(20, 3, 20, 4);
		input.setLayoutParams(input_layoLayoutParams);
		// This call takes a style resource id, and here it is passed an attribute id.
		input.setTextAppearance(context, android.R.attr.textAppearanceMedium);
		input.setSingleLine();
		input.setText(defaultValue);
		// Example: {"title":"Search","imeOptions":"3"} shows "Search" and sets IME option 3, the
		// search action. A plain text, or JSON without "title", throws and falls back to showing
		// the message as it is.
		JSONObject messageJson = null;
		// the message may be a JSON object carrying the title and IME options; any other message
		// is shown as it is, with OK and Cancel
		try {
			messageJson = new JSONObject(message);
			String titleMmessage = messageJson.getString("title");
			dlg.setMessage(titleMmessage);
			input.setImeOptions(Integer.parseInt(messageJson
					.getString("imeOptions")));
		} catch (JSONException | NumberFormatException e1) {
			messageJson = null;
			dlg.setMessage(message);
		}
		dlg.setView(input);
		// The Builder keeps one cancel listener, so in the plain-message case with a listener the
		// one set below replaces this one.
		dlg.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				if (dialog != null) {
					dialog.cancel();
					if (onclose != null)
						onclose.onClose(context, null);
				}
			}
		});

		// A JSON message gets no buttons, so only the IME search action or a cancel closes the
		// dialog.
		if (messageJson == null) {
			if (onclose == null) {
				dlg.setPositiveButton(context.getString(android.R.string.ok), null);
				dlg.setNeutralButton(context.getString(android.R.string.cancel),
						null);
			} else {
				dlg.setPositiveButton(context.getString(android.R.string.ok),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int whichButton) {
								onclose.onClose(context, input.getText()
										.toString());
							}
						});
				dlg.setNeutralButton(context.getString(android.R.string.cancel),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int whichButton) {
								onclose.onClose(context, null);
							}
						});
				dlg.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						onclose.onClose(context, null);
					}
				});
			}
		}
		final AlertDialog dia = dlg.create();
		// Opens the soft keyboard with the dialog and pans the window so the input stays visible.
		dia.getWindow()
				.setSoftInputMode(
						WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE
								| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		// Returns true for every action, so other IME actions are consumed without closing the
		// dialog.
		input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					// dismissed, not cancelled: the cancel listener would close it again with null
					dia.dismiss();
					System.out
							.println("input.setOnEditorActionListener onEditorAction onClose ");
					if (onclose != null)
						onclose.onClose(context, input.getText().toString());
				}
				return true;
			}
		});
		dia.show();
	}

	/**
	 * Gives focus to the first listed button that exists and is visible, then stops; if none
	 * qualifies, focus stays as it was.
	 */
	private static void requestFocusOfDialogButton(AlertDialog dialog,
			int... whichButton) {
		for (int i = 0; i < whichButton.length; i++) {
			Button button = dialog.getButton(whichButton[i]);
			if (button != null
					&& button.getVisibility() == View.VISIBLE) {
				button.setFocusable(true);
				button.setFocusableInTouchMode(true);
				button.requestFocus();
				break;
			}
		}

	}

}
