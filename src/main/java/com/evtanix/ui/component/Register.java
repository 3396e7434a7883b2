/*
 * Registration form. onFinishInflate binds four input fields and two buttons. onClick checks the
 * input in a fixed order and sends only the first failure, as a resource string, to errorHandler.
 * Valid input dispatches a navigate-back request and then sends a RegisterRequest. showTipDialog
 * shows a message in a dialog whose dismissal goes to RegisterDismissListener.
 */
package com.evtanix.ui.component;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.evtanix.plat.android.gpad.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import unnamed.BaseRuntimeParam;
import unnamed.CommunicationHub;
import unnamed.ComponentLifecycle;
import unnamed.NavigateBackRequest;
import unnamed.RegisterDismissListener;
import unnamed.RegisterHandler;
import unnamed.RegisterRequest;
import unnamed.StringUtil;
import unnamed.UiEvent;

public class Register extends RelativeLayout implements ComponentLifecycle,
		View.OnClickListener {

	public static final int FRAMEID = 2003;

	public static final int PAGEID = 1007;

	private EditText userNameEdit;

	private EditText passwordEdit;

	private EditText passwordConfirmEdit;

	private EditText mailEdit;

	private Button confirmButton;

	private Button backButton;
	/**
	 * what code of every validation message; msg.obj carries the resolved text.
	 */
	public static final int WHAT_ERRO_NOTICE = 0;

	private RegisterRequest registerRequest;

	public Register(Context context) {
		super(context);
	}

	public Register(Context context, AttributeSet attrs) {
		super(context, attrs);

	}

	public Register(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Static accessor for the instance's errorHandler.
	 */
	public static Handler getErrorHandler(Register register) {
		return register.errorHandler;
	}

	@Override
	public int OnNotifyProcess(String stock) {
		return 0;
	}

	@Override
	public void onClick(View v) {
		if (confirmButton == v) {
			String userName = userNameEdit.getText().toString();
			String password = passwordEdit.getText().toString();
			String confirmPassword = passwordConfirmEdit.getText().toString();
			String email = mailEdit.getText().toString();
			Resources res = getContext().getResources();
			// One Message is built per click and is sent only by a failing branch, so each click
			// sends it at most once.
			Message msg = new Message();
			msg.what = WHAT_ERRO_NOTICE;
			// Checks stop at the first failure, in this order: empty name, characters in the name,
			// empty password, length outside 6 to 16, the two rejected simple passwords, empty
			// confirmation, mismatch, then an email that is non-empty but fails
			// StringUtil.isEmail. The email may be left blank. Example: name "ab_1" with password
			// "12345" fails the length check and never reaches the confirmation.
			if (userName == null || userName.length() == 0) {
				msg.obj = res.getString(R.string.userName_null);
				msg.setTarget(errorHandler);
				msg.sendToTarget();
			} else if (!isValidUserName(userName)) {

				msg.obj = res.getString(R.string.userName_ilegal);
				msg.setTarget(errorHandler);
				msg.sendToTarget();
			} else if (password == null || password.length() == 0) {
				msg.obj = res.getString(R.string.pwd_null);
				msg.setTarget(errorHandler);
				msg.sendToTarget();
			} else if (password.length() < 6 || password.length() > 16) {
				msg.obj = res.getString(R.string.pwd_length);
				msg.setTarget(errorHandler);
				msg.sendToTarget();
			} else if ("123456".equals(password) || "888888".equals(password)) {
				msg.obj = res.getString(R.string.pdw_too_simple);
				msg.setTarget(errorHandler);
				msg.sendToTarget();
			} else if (confirmPassword == null || confirmPassword.length() == 0) {
				msg.obj = res.getString(R.string.pwd_confirm_null);
				msg.setTarget(errorHandler);
				msg.sendToTarget();
			} else if (!confirmPassword.equals(password)) {
				msg.obj = res.getString(R.string.pwds_not_equals);
				msg.setTarget(errorHandler);
				msg.sendToTarget();
			} else if (email != null && email.length() != 0
					&& !StringUtil.isEmail(email)) {
				msg.obj = res.getString(R.string.email_invalid);
				msg.setTarget(errorHandler);
				msg.sendToTarget();
			} else {
				// The navigate-back request is dispatched before the register request is built and
				// sent.
				CommunicationHub.dispatch(new NavigateBackRequest(1, null));
				registerRequest = new RegisterRequest(this, userName, password,
						confirmPassword, email);
				CommunicationHub.sendPacket(registerRequest);
			}
		} else if (backButton == v) {
			CommunicationHub.dispatch(new NavigateBackRequest(1, null));
			CommunicationHub.dispatch(new UiEvent(1, 2001));
		}
	}

	/**
	 * The pattern is anchored at both ends, so find succeeds only when the whole name is ASCII
	 * letters, digits or underscores. "user_01" passes; "user-01" and names with spaces or
	 * non-Latin letters fail. A null name returns false.
	 */
	private boolean isValidUserName(String userName) {
		if (userName == null) {
			return false;
		}
		boolean result = false;
		Pattern pattern = Pattern.compile("^[a-zA-Z0-9_]+$");
		Matcher matcher = pattern.matcher(userName);
		result = matcher.find();
		return result;
	}

	/**
	 * Must run before any click, because onClick compares against and reads the fields assigned
	 * here.
	 */
	@Override
	public void onFinishInflate() {
		userNameEdit = (EditText) findViewById(R.id.register_user_edit);
		passwordEdit = (EditText) findViewById(R.id.register_password_edit);
		passwordConfirmEdit = (EditText) findViewById(R.id.register_password_confirm_edit);
		mailEdit = (EditText) findViewById(R.id.register_mail);
		confirmButton = (Button) findViewById(R.id.confirm);
		confirmButton.setOnClickListener(this);
		backButton = (Button) findViewById(R.id.back);
		backButton.setOnClickListener(this);
	}

	@Override
	public void onRemove() {

	}

	@Override
	public void screenChange() {

	}

	@Override
	public void onActivity() {

	}

	@Override
	public void onForeground() {

	}

	@Override
	public void onBackground() {

	}

	public void showTipDialog(String msg) {

		AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
		builder.setTitle(R.string.system_notice);
		builder.setMessage(msg);

		// A null listener means the OK button only dismisses the dialog, which triggers the
		// dismiss listener.
		builder.setPositiveButton(R.string.button_ok, null);

		Dialog dialog = builder.create();
		dialog.setOnDismissListener(new RegisterDismissListener(this));
		dialog.show();
	}

	private Handler errorHandler = new RegisterHandler(this);

	@Override
	public void lock() {

	}

	@Override
	public void unlock() {

	}

	@Override
	public void onPageFinishInflate() {
	}

	@Override
	public void parseRuntimeParam(BaseRuntimeParam param) {

	}
}
