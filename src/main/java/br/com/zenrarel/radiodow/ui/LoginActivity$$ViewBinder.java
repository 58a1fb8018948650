/*
 * Wires the login screen's views into a LoginActivity. bind looks up each required view by id in
 * the source and casts it into the matching field. It also attaches debounced click listeners that
 * forward taps on the forgot-password text and the login button to the activity's methods. unbind
 * nulls the view fields but leaves the listeners on the views. bind has to run before the activity
 * reads any of these fields, which onCreate ensures by calling ButterKnife.bind first.
 */
package br.com.zenrarel.radiodow.ui;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.zenrarel.radiodow.R;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

public class LoginActivity$$ViewBinder<T extends LoginActivity> implements ButterKnife.ViewBinder<T> {
	/**
	 * When an id is absent from the layout, findRequiredView fails, and the description string
	 * names the field or method in that error. A renamed field therefore needs its text updated
	 * too.
	 */
	@Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
		View view;
		view = (View) finder.findRequiredView(source, R.id.email_edit_text, "field 'emailEditText'");
		target.emailEditText = (EditText) finder.castView(view, R.id.email_edit_text, "field 'emailEditText'");
		view = (View) finder.findRequiredView(source, R.id.password_edit_text, "field 'passwordEditText'");
		target.passwordEditText = (EditText) finder.castView(view, R.id.password_edit_text, "field 'passwordEditText'");
		view = (View) finder.findRequiredView(source, R.id.mail_image_view, "field 'mailImageView'");
		target.mailImageView = (ImageView) finder.castView(view, R.id.mail_image_view, "field 'mailImageView'");
		view = (View) finder.findRequiredView(source, R.id.password_image_view, "field 'passwordImageView'");
		target.passwordImageView = (ImageView) finder.castView(view, R.id.password_image_view, "field 'passwordImageView'");
		// The forgot-password text is both a field and a click target, so the one looked-up view
		// is cast into the field and then given a listener.
		view = (View) finder.findRequiredView(source, R.id.text_forgot_password, "field 'forgotPassowrdTextView' and method 'onForgotPasswordTextClick'");
		target.forgotPassowrdTextView = (TextView) finder.castView(view, R.id.text_forgot_password, "field 'forgotPassowrdTextView'");
		// The debouncing listener drops clicks that arrive right after one it already passed on,
		// so a double tap does not open two forgot-password screens.
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.onForgotPasswordTextClick();
			}
		});
		view = (View) finder.findRequiredView(source, R.id.toolbar_custom, "field 'toolbar'");
		target.toolbar = (Toolbar) finder.castView(view, R.id.toolbar_custom, "field 'toolbar'");
		// The login button has no field: only its click is wired.
		view = (View) finder.findRequiredView(source, R.id.login_button, "method 'loginAction'");
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.loginAction();
			}
		});
	}

	@Override
	public void unbind(T target) {
		// After this the fields are null, so the activity must not touch them until bind runs
		// again.
		target.emailEditText = null;
		target.passwordEditText = null;
		target.mailImageView = null;
		target.passwordImageView = null;
		target.forgotPassowrdTextView = null;
		target.toolbar = null;
	}
}
