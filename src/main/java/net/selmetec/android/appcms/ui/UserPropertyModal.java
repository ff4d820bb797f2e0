/*
 * Builds a non-cancelable profile form in a dialog from a list of user properties, with one
 * question row per distinct code id and either a date field or a choice spinner under it. Each
 * spinner choice and each date passed to updateDisplay is stored in result, one answer per code
 * id, the latest replacing any earlier one. The save button validates result and hands it to the
 * callback, or reports the error flag. The date field only asks the callback to show a picker; the
 * caller must feed the chosen date back through updateDisplay.
 */
package net.selmetec.android.appcms.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.text.InputType;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import net.selmetec.android.appcms.BaseActivity;
import net.selmetec.android.appcms.model.UserProperty;

	public class UserPropertyModal extends Dialog implements
			View.OnClickListener, View.OnTouchListener {

		//入力必須のプロパティ数
		private final int propertyLength = 5;
		//生年月日のコードID
		private final String birthDateCode = "94";
		private final String titleForProfile = "プロフィール登録択";
		private final String titleForSelect = "選択";

		/**
		 * View ids that onTouch and onClick test; spinners instead get their numeric code id as
		 * view id.
		 */
		public static final int DATE_PICKER_ID = 70;
		public static final int SAVE_BUTTON_ID = 60;

		public static final int FLAG_GET 				= 100;
		public static final int FLAG_SEND				= 101;
		public static final int FLAG_ERROR_VALIDATE		= 102;

		private UserPropertyCallBack userPropertyCallBack;
		private Dialog dialog;
		private Button mSaveButton;
		private EditText mBirthDate;
		private Context context;
		/**
		 * Holds at most one answer per code id, in the order the code ids were first answered; the
		 * callback receives this same list.
		 */
		ArrayList<UserProperty> result = new ArrayList<UserProperty>();

		/**
		 * context must be a BaseActivity, and props must be non-empty, because the first element
		 * seeds the code id list.
		 */
		public UserPropertyModal(Context context, UserPropertyCallBack userPropertyCallBack, final ArrayList<UserProperty> props) {
			super(context);
			this.context = context;
			this.userPropertyCallBack = userPropertyCallBack;
			// The form is shown in this inner dialog, not in the Dialog this class extends;
			// dismiss forwards to it.
			dialog = new Dialog(context,
					((BaseActivity) context).getIdentifier("UserPropDialog",
							"style"));
			dialog.getWindow()
			.setBackgroundDrawableResource(
					((BaseActivity) context).getIdentifier("modal_dialog_bg",
							"drawable"));
			WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
			Display disp = wm.getDefaultDisplay();
			// For example, on a 1080x1920 display this gives 918x1440, and the rows below get 918
			// - 40 = 878.
			int width  = (int)(disp.getWidth() * 0.85);
			int height = (int)(disp.getHeight() * 0.75);

			ScrollView view = new ScrollView(context);

			FrameLayout.LayoutParams scrollViewParams = new FrameLayout.LayoutParams(
					width, height);

			dialog.setTitle(titleForProfile);

			//重複を除いたコードIDを出現順に集める
			List<String> codeIds = new ArrayList<String>();
			// Code ids 12, 12, 94, 15 yield [12, 94, 15], which sets the row order.
			codeIds.add(props.get(0).getCodeId());
			for (UserProperty prop : props) {
				if (!codeIds.contains(prop.getCodeId())) {
					codeIds.add(prop.getCodeId());
				}
			}

			TableLayout tl = new TableLayout(context);

			TableLayout.LayoutParams tlParam = new TableLayout.LayoutParams(
					width - 40,
					LayoutParams.WRAP_CONTENT);

			TableRow.LayoutParams trParam = new TableRow.LayoutParams(
					width - 40, LayoutParams.WRAP_CONTENT);

			int hPadding = 20;
			int vPadding = 5;
			tlParam.setMargins(hPadding, vPadding, hPadding, vPadding);
			for (int n = 0; n < codeIds.size(); n++) {
				TableRow tr = new TableRow(context);
				TextView textView = new TextView(context);

				// If several properties share a code id, the last one's question is shown.
				for (UserProperty prop : props) {
					if (prop.getCodeId().equals(codeIds.get(n))) {
						textView.setText(prop.getQuestion());
					}
				}

				textView.setPadding(10, 10, 0, 0);
				textView.setTextSize(16);
				tr.addView(textView, trParam);
				tl.addView(tr, tlParam);

				// The birth date field takes no typed input: no input type and no focus. Touching
				// it asks the callback for a picker.
				if (codeIds.get(n).equals(birthDateCode)) {
					tr = new TableRow(context);
					mBirthDate = new EditText(context);
					mBirthDate.setHint("----年--月--日");
					mBirthDate.setClickable(true);
					mBirthDate.setInputType(InputType.TYPE_NULL);
					mBirthDate.setCursorVisible(false);
					mBirthDate.setFocusable(false);

					mBirthDate.setOnTouchListener(this);
					mBirthDate.setId(DATE_PICKER_ID);
					tr.addView(mBirthDate, trParam);
					tl.addView(tr, tlParam);

				} else {
					tr = new TableRow(context);
					Spinner spinner = new Spinner(context);
					List<String> list = new ArrayList<String>();
					// The placeholder is entry 0; picking it records the value "0", which validate
					// rejects.
					list.add(titleForSelect);
					for (UserProperty prop : props) {
						if (prop.getCodeId().equals(codeIds.get(n))) {
							list.add(prop.getName());
						}
					}
					ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(
							context, android.R.layout.simple_spinner_item, list);
					dataAdapter
					.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					spinner.setAdapter(dataAdapter);
					// Code ids must be numeric, or parseInt throws here; onItemSelected finds the
					// properties again through this id.
					spinner.setId(Integer.parseInt(codeIds.get(n)));

					tr.addView(spinner, trParam);
					tl.addView(tr, tlParam);

					spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
						@Override
						public void onItemSelected(AdapterView<?> parent,
								View view, int pos, long id) {
							// With props for code 12 named A (value 3) and B (value 4), picking B
							// records {12, "4"} and picking the placeholder records {12, "0"}.
							Object item = parent.getItemAtPosition(pos);
							UserProperty answer = new UserProperty();

							for (UserProperty prop : props) {
								if (Integer.parseInt(prop.getCodeId()) == parent.getId()) {
									if (prop.getName().equals(item)) {
										answer.setCodeId(prop.getCodeId());
										answer.setValue(prop.getValue());
									} else {
										if (item.equals(titleForSelect)) {
											answer.setCodeId(prop.getCodeId());
											answer.setValue("0");
										}
									}
								}
							}
							hasValueThenReplaceOrAdd(answer);
						}

						@Override
						public void onNothingSelected(AdapterView<?> parent) {

						}
					});
				}
				textView.setFocusable(true);
				textView.setFocusableInTouchMode(true);
			}

			LinearLayout lay = new LinearLayout(context);
			mSaveButton = (Button) getLayoutInflater().inflate(
					((BaseActivity) context).getIdentifier("button", "layout"),
					null);

			mSaveButton.setOnClickListener(this);
			mSaveButton.setId(SAVE_BUTTON_ID);

			LinearLayout.LayoutParams layParams = new LinearLayout.LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);

			layParams.setMargins(hPadding, hPadding, hPadding, hPadding);
			lay.addView(mSaveButton, layParams);
			tl.addView(lay);

			view.addView(tl);
			dialog.setContentView(view, scrollViewParams);
			// The back key cannot close the form; only dismiss does.
			dialog.setCancelable(false);
			dialog.show();
		}

		@Override
		public void onClick(View v) {
			if (v.getId() == SAVE_BUTTON_ID) {
				// The whole list is passed on success, so the callback sees later edits too.
				if (validate(result)) {
					userPropertyCallBack.selectedUserValues(result);
				} else {
					userPropertyCallBack.notValidated(FLAG_ERROR_VALIDATE);
				}
			}
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (v.getId() == DATE_PICKER_ID) {
				userPropertyCallBack.showDatePicker(DATE_PICKER_ID);
			}
			// Returning false leaves the touch unhandled, and every touch event on the field, not
			// just one per tap, asks for a picker.
			return false;
		}

		@Override
		public void dismiss() {
			dialog.dismiss();
		}

		@SuppressLint("DefaultLocale")
		public void updateDisplay(int year, int month, int day) {
			// month is zero-based: (1990, 0, 5) shows 1990年01月05日 and stores 1990-01-05;
			// mBirthDate exists only if some property had code 94.
			Calendar calendar = new GregorianCalendar(year, month, day);
			mBirthDate.setText(String.format("%1$tY年%1$tm月%1$td日", calendar));
			UserProperty answer = new UserProperty();
			answer.setCodeId(birthDateCode);
			answer.setValue(String.format("%1$tY-%1$tm-%1$td", calendar));
			hasValueThenReplaceOrAdd(answer);
		}

		/**
		 * Example: five answers where one is still the placeholder "0" fail, and so do four valid
		 * answers.
		 */
		private boolean validate(ArrayList<UserProperty> result) {
			if (propertyLength != result.size())
				return false;
			if (result.size() > 0) {
				for (UserProperty param : result) {
					if (param.getValue().equals("0")) {
						return false;
					}
				}
			}
			return true;
		}

		/**
		 * Matches by code id: an existing answer is replaced in place, keeping its position;
		 * otherwise the new one is appended.
		 */
		private void hasValueThenReplaceOrAdd(UserProperty answer) {
			boolean hasValue = false;
			for (int i = 0; i < result.size(); i++) {
				if (result.get(i).getCodeId().equals(answer.getCodeId())) {
					hasValue = true;
					result.set(i, answer);
					break;
				}
			}
			if (!hasValue) {
				result.add(answer);
			}
		}
	}
