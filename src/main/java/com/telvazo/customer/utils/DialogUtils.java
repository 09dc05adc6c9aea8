/*
 * Builds and shows custom Android dialogs: one-button alerts, two-button confirmations, a
 * payment-declined alert, and a system chooser for sharing text. Each dialog builder follows the
 * same sequence: create a Dialog with no title bar, inflate a layout, size the window from the
 * Activity's screen width, fill tv_message, wire the buttons, show the dialog and return it.
 * Button clicks either dismiss the dialog and then notify an AlertMessageListener or
 * ConfirmationDialogListener, or only notify and leave closing to the caller. If anything throws
 * while building, the exception goes to ExceptionHandler and the builder returns null. The static
 * messageOkDialog field connects showOkDialogBoxAlert to hideOkDialogBoxAlert.
 */
package com.telvazo.customer.utils;

import static android.text.Html.FROM_HTML_MODE_LEGACY;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.TextView;

import com.telvazo.customer.R;
import com.telvazo.customer.helper.CustomTypefaceSpan;

public class DialogUtils {
	/**
	 * Holds the dialog most recently opened through showOkDialogBoxAlert so hideOkDialogBoxAlert
	 * can close it later. Each new call overwrites it, and it becomes null when the builder fails.
	 * Dialogs opened by the other builders are never stored here.
	 */
	public static Dialog messageOkDialog;

	/**
	 * Dismisses the stored dialog only if it exists and is still showing, so calling this twice or
	 * before any alert does nothing. Any exception from dismiss is printed rather than propagated.
	 */
	public static void hideOkDialogBoxAlert() {
		try {
			if (messageOkDialog != null && messageOkDialog.isShowing()) {
				messageOkDialog.dismiss();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

    /**
     * Routes through the one-argument-listener-free showOkDialogBox and keeps its result in
     * messageOkDialog. Only the latest alert can be hidden this way, because an earlier reference
     * is replaced.
     */
    public static void showOkDialogBoxAlert(Context mContext, String message){
        messageOkDialog = showOkDialogBox(mContext, message);
    }

    /**
     * Plain alert with only an OK button and no callback. Unlike every other builder here it stays
     * cancelable, so the back key also closes it.
     */
    public static Dialog showOkDialogBox(final Context mContext, String message) {
		try {

			final Dialog dialog = new Dialog(mContext,
					R.style.DialogCustomTheme);

			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.dialog_alert_type1);
			// ColorDrawable(0) is a fully transparent color, so the window adds no background and
			// only the layout's own drawing shows.
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
			// The cast requires an Activity context. Any other Context throws ClassCastException
			// here, and the catch below turns that into a null return.
			int dialogWidth = ((Activity) mContext).getWindowManager()
					.getDefaultDisplay().getWidth();
			// This builder always subtracts 100 pixels, for example 720 becomes 620, whereas the
			// other alert builders subtract 140 on screens wider than 480.
			dialogWidth = dialogWidth - 100;
			dialog.getWindow().setLayout(dialogWidth,
					LayoutParams.WRAP_CONTENT);

			dialog.setCancelable(true);

			TextView tvMessage = (TextView) dialog.findViewById(R.id.tv_message);
            try {
                // From Android N onward the two-argument fromHtml with legacy mode is used, and
                // older releases use the single-argument form, so tags such as bold or line breaks
                // render either way.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    tvMessage.setText(Html.fromHtml(message, FROM_HTML_MODE_LEGACY));
                } else {
                    tvMessage.setText(Html.fromHtml(message));
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                // If HTML parsing throws, the raw string is shown with any markup left visible
                // instead of failing the whole dialog.
                tvMessage.setText(message);
            }

            TextView tvOk = (TextView) dialog.findViewById(R.id.tv_ok);
			tvOk.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// OK only closes the dialog. No listener is involved, so callers that need to
					// react to the click must use an overload that takes one.
					dialog.dismiss();
				}
			});
			
			dialog.show();

			return dialog;

		} catch (Exception e) {
			// Any failure, including a missing view id in the layout, is logged and yields null.
			// Callers must check the result before using it.
			ExceptionHandler.printStackTrace(e);
			return null;
		}
	}

	/**
	 * OK dialog with a header. The OK button only notifies the listener,
	 * it does not dismiss the dialog.
	 */
	public static Dialog showOkWithoutDialogBox(final Context mContext,
			String headerText, String message, final AlertMessageListener listener) {
		// The OK click only calls listener.onClickOk and leaves the dialog open. Because the
		// dialog is also not cancelable, the caller must dismiss the returned Dialog itself,
		// typically from that callback.
		try {
			final Dialog dialog = new Dialog(mContext,
					R.style.DialogCustomTheme);

			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.dialog_alert_type1);
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
			int dialogWidth = ((Activity) mContext).getWindowManager()
					.getDefaultDisplay().getWidth();

			// Width is reduced by a margin that depends on screen size. For example, a
			// 1080-pixel-wide display gives 1080 - 140 = 940, while exactly 480 is not greater
			// than 480 and gives 380.
			if (dialogWidth > 480) {
				dialogWidth = dialogWidth - 140;
			} else {
				dialogWidth = dialogWidth - 100;
			}
			dialog.getWindow().setLayout(dialogWidth,
					LayoutParams.WRAP_CONTENT);

			// With both cancel paths off, neither the back key nor a touch outside the window
			// closes the dialog. The button handler becomes the only exit.
			dialog.setCancelable(false);
			dialog.setCanceledOnTouchOutside(false);
			
			TextView tvHeader = (TextView) dialog.findViewById(R.id.tv_header);
			TextView tvMessage = (TextView) dialog
					.findViewById(R.id.tv_message);

			// The header is set as plain text. Only the message goes through HTML parsing.
			tvHeader.setText(headerText);

            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    tvMessage.setText(Html.fromHtml(message, FROM_HTML_MODE_LEGACY));
                } else {
                    tvMessage.setText(Html.fromHtml(message));
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                tvMessage.setText(message);
            }

			TextView tvOk = (TextView) dialog.findViewById(R.id.tv_ok);
			tvOk.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// listener is called directly with no null check, so a null listener throws
					// inside the click handler rather than during construction.
					listener.onClickOk();
				}
			});
			
			dialog.show();

			return dialog;

		} catch (Exception e) {
			ExceptionHandler.printStackTrace(e);
			return null;
		}
	}

	/**
	 * Dialog with "OK" button.
	 * Header and bottom views are hidden when showHeaderBar is false.
	 */
	public static Dialog showOkDialogBoxBoldFont(final Context mContext,
                                                 String message, boolean showHeaderBar, boolean useDefaultFonts, final AlertMessageListener listener) {
		// Uses the bold-font layout. It can hide the header bar and optionally re-render the
		// message in a font loaded from assets.
		try {
			final Dialog dialog = new Dialog(mContext,
					R.style.DialogCustomTheme);

			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.dialog_alert_type1_bold_font);
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
			int dialogWidth = ((Activity) mContext).getWindowManager()
					.getDefaultDisplay().getWidth();

			if (dialogWidth > 480) {
				dialogWidth = dialogWidth - 140;
			} else {
				dialogWidth = dialogWidth - 100;
			}
			dialog.getWindow().setLayout(dialogWidth,
					LayoutParams.WRAP_CONTENT);

			dialog.setCancelable(false);
			dialog.setCanceledOnTouchOutside(false);

			View viewBottom = (View) dialog.findViewById(R.id.view_bottom);
			TextView tvHeader = (TextView) dialog.findViewById(R.id.tv_header);
			TextView tvMessage = (TextView) dialog
					.findViewById(R.id.tv_message);
			TextView tvOk = (TextView) dialog.findViewById(R.id.tv_ok);

			// When showHeaderBar is false, both tv_header and view_bottom are set to GONE, so they
			// take no space in the layout.
			if (!showHeaderBar){
				viewBottom.setVisibility(View.GONE);
				tvHeader.setVisibility(View.GONE);
			}

			if (!showHeaderBar){
				viewBottom.setVisibility(View.GONE);
				tvHeader.setVisibility(View.GONE);
			}

            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    tvMessage.setText(Html.fromHtml(message, FROM_HTML_MODE_LEGACY));
                } else {
                    tvMessage.setText(Html.fromHtml(message));
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                tvMessage.setText(message);
            }

			// The custom font step must run after the message is set, because it wraps whatever
			// tvMessage currently holds, including any HTML styling, in a span over the whole
			// range from 0 to length.
			if (!useDefaultFonts) {
				// The font is loaded from assets on every call. A missing asset file throws here,
				// and the method then returns null without showing the dialog.
				Typeface font = Typeface.createFromAsset(mContext.getAssets(), "fonts/AvenirNextLTPro-Regular.otf");

                SpannableString span1 = SpannableString.valueOf(tvMessage.getText());
                // SPAN_INCLUSIVE_INCLUSIVE makes the typeface span also cover text inserted at
                // either end of the range later.
                span1.setSpan(new CustomTypefaceSpan("", font), 0, span1.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

				tvMessage.setText(span1);
			}

			tvOk.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Dismissing first means the dialog is already gone when onClickOk runs.
					dialog.dismiss();
					listener.onClickOk();
				}
			});

			dialog.show();

			return dialog;

		} catch (Exception e) {
			ExceptionHandler.printStackTrace(e);
			return null;
		}
	}

	/**
	 * Standard dialog with "OK" button.
	 * On click, dialog is closed and the listener is notified.
	 */
	public static Dialog showOkDialogBox(final Context mContext,
			String message, final AlertMessageListener listener) {
		// The OK click closes the dialog and then notifies the listener. The dialog cannot be
		// closed with the back key or by touching outside.
		try {

			final Dialog dialog = new Dialog(mContext,
					R.style.DialogCustomTheme);

			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.dialog_alert_type1);
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
			int dialogWidth = ((Activity) mContext).getWindowManager()
					.getDefaultDisplay().getWidth();

			if (dialogWidth > 480) {
				dialogWidth = dialogWidth - 140;
			} else {
				dialogWidth = dialogWidth - 100;
			}
			dialog.getWindow().setLayout(dialogWidth,
					LayoutParams.WRAP_CONTENT);

			// Only the OK button can close this dialog, so the listener is guaranteed a callback
			// whenever the dialog goes away through the user.
			dialog.setCancelable(false);
			dialog.setCanceledOnTouchOutside(false);
			
			TextView tvMessage = (TextView) dialog.findViewById(R.id.tv_message);
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    tvMessage.setText(Html.fromHtml(message, FROM_HTML_MODE_LEGACY));
                } else {
                    tvMessage.setText(Html.fromHtml(message));
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                tvMessage.setText(message);
            }
			TextView tvOk = (TextView) dialog.findViewById(R.id.tv_ok);
			tvOk.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					listener.onClickOk();
				}
			});
			
			dialog.show();

			return dialog;

		} catch (Exception e) {
			ExceptionHandler.printStackTrace(e);
			return null;
		}
	}


	/**
	 * Payment declined dialog. The message highlights the pay-in-cash part in red.
	 */
	public static Dialog showOkDialogBoxPaymentPayDriver(final Context mContext, String strMessage, final AlertMessageListener listener) {
		// The displayed text comes from getPaymentDeclinedString, which colors part of a string
		// resource, rather than from HTML parsing. The dialog uses the payment-declined layout.
		try {
			final Dialog dialog = new Dialog(mContext, R.style.DialogCustomTheme);

			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.dialog_alert_type_payment_declined);
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
			int dialogWidth = ((Activity) mContext).getWindowManager()
					.getDefaultDisplay().getWidth();

			if (dialogWidth > 480) {
				dialogWidth = dialogWidth - 140;
			} else {
				dialogWidth = dialogWidth - 100;
			}
			dialog.getWindow().setLayout(dialogWidth,
					LayoutParams.WRAP_CONTENT);

			dialog.setCancelable(false);
			dialog.setCanceledOnTouchOutside(false);

			TextView tvMessage = (TextView) dialog.findViewById(R.id.tv_message);

			// If getPaymentDeclinedString fails, it returns null and that value is handed straight
			// to setText.
			Spannable spannableDeclineMessage = getPaymentDeclinedString();
			tvMessage.setText(spannableDeclineMessage);

			TextView tvOk = (TextView) dialog.findViewById(R.id.tv_ok);
			tvOk.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					// The dialog closes before the listener is told, matching the other
					// dismiss-then-notify builders.
					listener.onClickOk();
				}
			});

			dialog.show();

			return dialog;

		} catch (Exception e) {
			ExceptionHandler.printStackTrace(e);
			return null;
		}
	}

	/**
	 * Loads the full message and the cash phrase from string resources and colors the first
	 * occurrence of the phrase red within the message. It returns null if resource lookup or span
	 * setup throws.
	 */
	public static Spannable getPaymentDeclinedString() {
		try {
			String strMessage = ResourceUtils.getString(R.string.please_pay_six_driver_message);
			String strSixDriverCash = ResourceUtils.getString(R.string.please_pay_six_driver_in_cash);

			Spannable spannableMessage = new SpannableString(strMessage);
			// For example, with the message "Please pay in cash now" and the phrase "in cash",
			// indexOf gives 11 and the length is 7, so characters 11 to 18 turn red.
			setColorForPath(spannableMessage, new String[] {strSixDriverCash}, Color.RED);
			return spannableMessage;

		} catch (Exception e) {
			ExceptionHandler.printStackTrace(e);
		}
		return null;
	}

	/**
	 * Colors the first occurrence of each term, in array order, directly on the given Spannable.
	 * The caller's object is changed in place and nothing is returned.
	 */
	public static void setColorForPath(Spannable spannable, String[] textToColoring, int color) {
		for (int i = 0; i < textToColoring.length; i++) {
			// indexOf runs on the full text each time, so repeated occurrences of a term after the
			// first stay uncolored.
			int start = spannable.toString().indexOf(textToColoring[i]);
			// A term that is absent ends the whole method, so any terms after it in the array are
			// not processed even if they appear.
			if (start == -1) return;
			int end = start + textToColoring[i].length();
			// SPAN_EXCLUSIVE_EXCLUSIVE keeps characters inserted right before or after the colored
			// range from inheriting the color.
			spannable.setSpan(new ForegroundColorSpan(color), start,
					end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
	}

	/**
	 * dialog box with specific text on ok button.
	 * 
	 * @param mContext
	 *            activity context
	 * @param strMessage
	 *            message to show on box
	 * @param strButtonText
	 *            text to set on ok button, ignored when null or empty
	 */
	public static Dialog showOkDialogBoxWithTextOnButton(
			final Context mContext, String strMessage, String strButtonText,
			final AlertMessageListener listener) {
		// Same sizing and non-cancelable behavior as the listener alert, with a caller-chosen
		// label on the OK button.
		try {

			final Dialog dialog = new Dialog(mContext,
					R.style.DialogCustomTheme);

			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.dialog_alert_type1);

			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
			int dialogWidth = ((Activity) mContext).getWindowManager()
					.getDefaultDisplay().getWidth();
			if (dialogWidth > 480) {
				dialogWidth = dialogWidth - 140;
			} else {
				dialogWidth = dialogWidth - 100;
			}
			dialog.getWindow().setLayout(dialogWidth,
					LayoutParams.WRAP_CONTENT);

			dialog.setCancelable(false);
			dialog.setCanceledOnTouchOutside(false);

			TextView tvMessage = (TextView) dialog.findViewById(R.id.tv_message);

            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    tvMessage.setText(Html.fromHtml(strMessage, FROM_HTML_MODE_LEGACY));
                } else {
                    tvMessage.setText(Html.fromHtml(strMessage));
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                tvMessage.setText(strMessage);
            }

			TextView tvOk = (TextView) dialog.findViewById(R.id.tv_ok);
			// A null or empty label leaves whatever text the layout defines for tv_ok.
			if (strButtonText != null && !strButtonText.isEmpty()) {
				tvOk.setText(strButtonText);
			}
			tvOk.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
					// The dialog closes first, then the listener is notified.
					listener.onClickOk();
				}
			});
			dialog.show();

			return dialog;

		} catch (Exception e) {
			ExceptionHandler.printStackTrace(e);
			return null;
		}
	}


	/**
	 * Dialog with 2 buttons: Confirm and Cancel.
	 */
	public static Dialog showConfirmationDialog(final Context mContext,
			String message, final ConfirmationDialogListener listener) {
		// Two-button confirmation. Each button dismisses the dialog and then calls the matching
		// listener method.
		try {
			// No custom style is passed, so this dialog uses the context's default dialog theme
			// rather than DialogCustomTheme.
			final Dialog dialog = new Dialog(mContext);

			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.dialog_confirm_type1);
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
			dialog.setCancelable(false);
			dialog.setCanceledOnTouchOutside(false);

			// The width is read but never applied to the window, so this dialog keeps the layout's
			// own width. The Activity cast still makes a non-Activity context end in a null
			// return.
			int dialogWidth = ((Activity) mContext).getWindowManager()
					.getDefaultDisplay().getWidth();
			TextView tvMessage = (TextView) dialog.findViewById(R.id.tv_message);
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    tvMessage.setText(Html.fromHtml(message, FROM_HTML_MODE_LEGACY));
                } else {
                    tvMessage.setText(Html.fromHtml(message));
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                tvMessage.setText(message);
            }
			TextView tvOk = (TextView) dialog.findViewById(R.id.tv_ok);
			TextView tvCancel = (TextView) dialog.findViewById(R.id.tv_cancel);
			// Because the dialog cannot be cancelled, these two buttons are the only ways the user
			// can close it, each reporting its own callback.
			tvOk.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					listener.onConfirmed();
				}
			});
            tvCancel.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    listener.onCanceled();
                }
            });
			dialog.show();
			return dialog;
		} catch (Exception e) {
			ExceptionHandler.printStackTrace(e);
		}

		return null;
	}

	/**
	 * Dialog with 2 buttons. Their names can be setted.
	 */
	public static Dialog showConfirmationCustomButtonDialog(
			final Context mContext, String strMessage, String btnLabelConfirm,
			String btnLabelCancel, final ConfirmationDialogListener listener) {
		// Same as showConfirmationDialog, except the confirm and cancel labels are set from the
		// arguments.
		try {
			final Dialog dialog = new Dialog(mContext);

			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
			dialog.setContentView(R.layout.dialog_confirm_type1);
			dialog.setCancelable(false);
			dialog.setCanceledOnTouchOutside(false);

			int dialogWidth = ((Activity) mContext).getWindowManager()
					.getDefaultDisplay().getWidth();
			TextView tvMessage = (TextView) dialog.findViewById(R.id.tv_message);
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    tvMessage.setText(Html.fromHtml(strMessage, FROM_HTML_MODE_LEGACY));
                } else {
                    tvMessage.setText(Html.fromHtml(strMessage));
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                tvMessage.setText(strMessage);
            }
			TextView tvOk = (TextView) dialog.findViewById(R.id.tv_ok);
			// Button labels are set as plain text and are not HTML-parsed like the message.
			tvOk.setText(btnLabelConfirm);

			TextView tvCancel = (TextView) dialog.findViewById(R.id.tv_cancel);
			tvCancel.setText(btnLabelCancel);
			tvOk.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					listener.onConfirmed();
				}
			});
            tvCancel.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
					dialog.dismiss();
                    listener.onCanceled();
                }
            });
			dialog.show();
			return dialog;
		} catch (Exception e) {
			ExceptionHandler.printStackTrace(e);
		}
		return null;
	}

	/**
	 * Dialog with "YES" / "NO" buttons
	 */
	public static Dialog showConfirmationCustomButtonDialogYESNO(
			final Context mContext, String strMessage, String btnLabelConfirm,
			String btnLabelCancel, final ConfirmationDialogListener listener) {
		// Identical flow to showConfirmationCustomButtonDialog but inflates the yes/no layout, so
		// only the look differs.
		try {
			final Dialog dialog = new Dialog(mContext);

			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
			dialog.setContentView(R.layout.dialog_confirm_type_yes_no);
			dialog.setCancelable(false);
			dialog.setCanceledOnTouchOutside(false);

			int dialogWidth = ((Activity) mContext).getWindowManager()
					.getDefaultDisplay().getWidth();
			TextView tvMessage = (TextView) dialog
					.findViewById(R.id.tv_message);
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    tvMessage.setText(Html.fromHtml(strMessage, FROM_HTML_MODE_LEGACY));
                } else {
                    tvMessage.setText(Html.fromHtml(strMessage));
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                tvMessage.setText(strMessage);
            }
			TextView tvOk = (TextView) dialog.findViewById(R.id.tv_ok);
			tvOk.setText(btnLabelConfirm);

			TextView tvCancel = (TextView) dialog.findViewById(R.id.tv_cancel);
			tvCancel.setText(btnLabelCancel);
			tvOk.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					listener.onConfirmed();
				}
			});
			tvCancel.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					listener.onCanceled();
				}
			});
			dialog.show();
			return dialog;
		} catch (Exception e) {
			ExceptionHandler.printStackTrace(e);
		}
		return null;
	}

	/**
	 * Dialog with 2 custom labelled buttons that do not dismiss the dialog on click.
	 */
	public static Dialog showConfirmationCustomButtonDialogWithoutAutoCancel(
			final Context mContext, String strMessage, String btnLabelConfirm,
			String btnLabelCancel, final ConfirmationDialogListener listener) {
		// Neither button dismisses the dialog. The caller must dismiss the returned Dialog from
		// onConfirmed or onCanceled, for example after a follow-up check succeeds.
		try {
			final Dialog dialog = new Dialog(mContext);

			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
			dialog.setContentView(R.layout.dialog_confirm_type1);
			dialog.setCancelable(false);
			dialog.setCanceledOnTouchOutside(false);

			int dialogWidth = ((Activity) mContext).getWindowManager()
					.getDefaultDisplay().getWidth();
			TextView tvMessage = (TextView) dialog
					.findViewById(R.id.tv_message);
			// The message is set as plain text here, so any HTML tags in strMessage appear
			// literally.
			tvMessage.setText(strMessage);
			TextView tvOk = (TextView) dialog.findViewById(R.id.tv_ok);
			tvOk.setText(btnLabelConfirm);

			TextView tvCancel = (TextView) dialog.findViewById(R.id.tv_cancel);
			tvCancel.setText(btnLabelCancel);
			tvOk.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// No dismiss before the callback, so the dialog stays visible while the
					// listener runs.
					listener.onConfirmed();
				}
			});
			tvCancel.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					listener.onCanceled();
				}
			});
			dialog.show();
			return dialog;
		} catch (Exception e) {
			ExceptionHandler.printStackTrace(e);
		}
		return null;
	}

	/**
	 * this method is used to show manual activation alert
	 */
	public static Dialog showMannualActConfirmationDialog(
			final Context mContext, String strMessage,
			final ConfirmationDialogListener listener) {

		// Yes/no confirmation whose labels come from the yes and no string resources. As with the
		// other no-auto-cancel variant, closing the dialog is left to the caller.
		try {

			final Dialog dialog = new Dialog(mContext);

			// No transparent background is set here, so the window keeps the theme's default
			// background behind the layout.
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.dialog_confirm_type1);
			dialog.setCancelable(false);
			dialog.setCanceledOnTouchOutside(false);

			int dialogWidth = ((Activity) mContext).getWindowManager()
					.getDefaultDisplay().getWidth();
			TextView tvMessage = (TextView) dialog
					.findViewById(R.id.tv_message);
			tvMessage.setText(strMessage);
			TextView tvOk = (TextView) dialog.findViewById(R.id.tv_ok);
			// Labels are resolved through ResourceUtils rather than passed in, so they follow the
			// app's string resources.
			tvOk.setText(ResourceUtils.getString(R.string.yes));

			TextView tvCancel = (TextView) dialog.findViewById(R.id.tv_cancel);
			tvCancel.setText(ResourceUtils.getString(R.string.no));
			tvOk.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					listener.onConfirmed();
				}
			});
			tvCancel.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					listener.onCanceled();
				}
			});
			dialog.show();
			return dialog;

		} catch (Exception e) {
			ExceptionHandler.printStackTrace(e);
		}
		return null;
	}

    /**
     * Dialog whose confirm button shows the "continue ride with cash" text.
     * Buttons do not dismiss the dialog on click.
     */
    public static Dialog showConfirmationCustomButtonDialogWithoutAutoCancel(
            final Context mContext, boolean useDefaultFonts, String strMessage, String btnLabelConfirm,
            String btnLabelCancel, final ConfirmationDialogListener listener) {
        // Variant using the bold-font confirm layout. Its confirm button shows the
        // continue_ride_with_cash text, and it can apply a regular font to the message.
        try {
            final Dialog dialog = new Dialog(mContext);

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
            dialog.setContentView(R.layout.dialog_confirm_type1_blod_font);
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);

            int dialogWidth = ((Activity) mContext).getWindowManager()
                    .getDefaultDisplay().getWidth();

            TextView tvMessage = (TextView) dialog.findViewById(R.id.tv_message);
            // This plain-text value is replaced below by the HTML-parsed message.
            tvMessage.setText(strMessage);

            TextView tvOk = (TextView) dialog.findViewById(R.id.tv_ok);
            tvOk.setText(btnLabelConfirm);

            TextView tvCancel = (TextView) dialog.findViewById(R.id.tv_cancel);
            tvCancel.setText(btnLabelCancel);

            // Whether the HTML parse succeeds or the fallback runs, tv_ok ends up showing this
            // resource text rather than btnLabelConfirm.
            String strDetailed = ResourceUtils.getString(R.string.continue_ride_with_cash);
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    tvMessage.setText(Html.fromHtml(strMessage, FROM_HTML_MODE_LEGACY));
                    // Wrapping the text in a big tag enlarges the confirm label relative to the
                    // button's base text size.
                    tvOk.setText(Html.fromHtml("<big>" + strDetailed + "</big>", FROM_HTML_MODE_LEGACY));
                } else {
                    tvMessage.setText(Html.fromHtml(strMessage));
                    tvOk.setText(Html.fromHtml("<big>" + strDetailed + "</big>"));
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                tvMessage.setText(strMessage);
                // The fallback shows the resource text without enlargement, and concatenating it
                // with an empty string turns a null into the text "null".
                tvOk.setText("" + strDetailed);
            }

            if (!useDefaultFonts) {
                // Unlike showOkDialogBoxBoldFont, the asset path is read from the font_regular
                // string resource. A path that does not resolve throws, and the method then
                // returns null.
                Typeface font = Typeface.createFromAsset(mContext.getAssets(),
                        ResourceUtils.getString(R.string.font_regular));
                SpannableString span1 = SpannableString.valueOf(tvMessage.getText());
                // The span covers the message as it stands after HTML parsing, so it must stay
                // after the parsing block.
                span1.setSpan(new CustomTypefaceSpan("", font), 0, span1.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

                tvMessage.setText(span1);
            }

            tvOk.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // No dismiss happens here. The caller owns closing this dialog.
                    listener.onConfirmed();
                }
            });
            tvCancel.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onCanceled();
                }
            });
            dialog.show();
            return dialog;
        } catch (Exception e) {
            ExceptionHandler.printStackTrace(e);
        }
        return null;
    }

		/**
		 * Opens the system chooser to share text with other applications.
		 */
		public static void openShareDialog(Activity activity, String chooserName, String shareTitle, String shareDesc) {
		// Sends plain text through an ACTION_SEND intent, putting shareTitle in the subject extra
		// and shareDesc in the body extra.
		try {
			Intent sharingIntent = new Intent(Intent.ACTION_SEND);
			sharingIntent.setType("text/plain");
			sharingIntent.putExtra(Intent.EXTRA_SUBJECT, shareTitle);
			sharingIntent.putExtra(Intent.EXTRA_TEXT, shareDesc);
			// createChooser makes the system show a picker titled chooserName each time. If no
			// activity can handle the intent, the exception is logged instead of crashing.
			activity.startActivity(Intent.createChooser(sharingIntent, chooserName));
		} catch (Exception e) {
			ExceptionHandler.printStackTrace(e);
		}
	}

    /**
     * Callback for single-button alerts. The builders call onClickOk either after dismissing the
     * dialog or in place of dismissing it, depending on the builder.
     */
    public interface AlertMessageListener {
        void onClickOk();
    }

    /**
     * Callback for two-button dialogs. Exactly one method runs per click, onConfirmed for tv_ok
     * and onCanceled for tv_cancel.
     */
    public interface ConfirmationDialogListener {
        void onConfirmed();
        void onCanceled();
    }
}
