/*
 * Runs the sign-in screen. Tapping login makes a saripaar Validator check the annotated email and
 * password fields, and only on success does login send the credentials through APIClient. A
 * returned user is stored as current and push registration starts. The screen then either finishes
 * with RESULT_OK for a caller that asked for a result, or goes on to country selection. Failures
 * open retry dialogs that call login again, and logout clears the stored user before reopening
 * this screen as a fresh task.
 */
package br.com.zenrarel.radiodow.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.SpannableStringBuilder;
import android.util.Log;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.zenrarel.radiodow.R;
import br.com.zenrarel.radiodow.api.APIClient;
import br.com.zenrarel.radiodow.api.LoginError;
import br.com.zenrarel.radiodow.gcm.GcmRegistrationIntentService;
import br.com.zenrarel.radiodow.model.User;
import br.com.zenrarel.radiodow.ui.Base.BaseActivity;
import br.com.zenrarel.radiodow.util.DialogUtils;
import br.com.zenrarel.radiodow.util.SimpleValidatorListener;
import br.com.zenrarel.radiodow.util.TextFormattingUtils;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.mobsandgeeks.saripaar.Validator;
import com.mobsandgeeks.saripaar.annotation.Email;
import com.mobsandgeeks.saripaar.annotation.NotEmpty;

import retrofit.Callback;
import retrofit.ResponseCallback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class LoginActivity extends BaseActivity {

	/**
	 * Only startActivityForResult sets this extra. When it is true, a successful login returns to
	 * the caller instead of moving on to country selection.
	 */
	private static final String EXTRA_WILL_RETURN = "EXTRA_WILL_RETURN";
	private static final int FORGOT_PASSWORD_REQUEST_CODE = 2222;
	private boolean willReturn;

	@Bind(R.id.toolbar_custom)
	Toolbar toolbar;
	/**
	 * Validator reads these annotations. An empty email fails NotEmpty and a malformed one fails
	 * Email, each with its own message resource.
	 */
	@Email(messageResId = R.string.validation_email_message)
	@NotEmpty(messageResId = R.string.validation_empty_email)
	@Bind(R.id.email_edit_text)
	EditText emailEditText;

	@NotEmpty(messageResId = R.string.validation_password_message)
	@Bind(R.id.password_edit_text)
	EditText passwordEditText;

	@Bind(R.id.mail_image_view)
	ImageView mailImageView;

	@Bind(R.id.password_image_view)
	ImageView passwordImageView;

	@Bind(R.id.text_forgot_password)
	TextView forgotPassowrdTextView;

	/**
	 * Built once in onCreate with this activity so it can find the annotated fields. Its listener
	 * starts login only when every rule passes.
	 */
	private Validator loginFormValidator;
	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		// Binding must come before setupCustomToolbar and setupViews, because both read fields
		// that ButterKnife fills.
		ButterKnife.bind(this);
		setupCustomToolbar(toolbar);

		// With a stored user the form is skipped. A user with no selected country goes to country
		// selection in a cleared task, and any other user goes to the main screen. The rest of
		// onCreate still runs either way.
		User user = User.getCurrent();

		if (user != null) {
			if (user.selectedCountry == null) {
				CountrySelectionActivity.startAndClearTask(this);
			} else {
				MainActivity.start(this);
			}
		}

		// Defaults to false, so a plain start, as after logout, leads to country selection after a
		// successful login.
		willReturn = this.getIntent().getBooleanExtra(EXTRA_WILL_RETURN, false);

		loginFormValidator = new Validator(this);
		loginFormValidator
				.setValidationListener(new LoginFormValidatorListener());

		// One wait dialog is reused for every attempt, and login sets its message each time.
		progressDialog = DialogUtils.buildWaitDialog(this);

		setupViews();
	}

	@OnClick(R.id.login_button)
	public void loginAction() {
		loginFormValidator.validate();
	}

	@OnClick(R.id.text_forgot_password)
	public void onForgotPasswordTextClick() {
		ForgotPasswordActivity.startForResult(this,
				FORGOT_PASSWORD_REQUEST_CODE);
	}

	/**
	 * Reads the fields again on each call, so a retry from a failure dialog sends whatever is
	 * typed at that moment without running validation again.
	 */
	public void login() {
		progressDialog.setMessage(getString(R.string.login_wait));
		progressDialog.show();
		APIClient.getServices().login(emailEditText.getText().toString(),
				passwordEditText.getText().toString(), new Callback<User>() {
					@Override
					public void success(final User user, Response response) {
						progressDialog.dismiss();
						
						// A null body counts as no login: the dialog closes and nothing else
						// happens.
						if (user != null) {
							// Stored before moving on, because onCreate and the later screens
							// decide what to show from User.getCurrent().
							User.setCurrent(user);
							GcmRegistrationIntentService
									.startRegistration(LoginActivity.this);

							if (willReturn) {
								LoginActivity.this.setResult(RESULT_OK);
								LoginActivity.this.finish();
							} else {
								CountrySelectionActivity.start(
										LoginActivity.this, true);
							}

						}
					}

					@Override
					public void failure(RetrofitError error) {
						progressDialog.dismiss();
						onLoginFailure(error);
					}
				});
	}

	/**
	 * Shows at most one retry dialog, checked in order. A LoginError body from the server shows
	 * its errorDetails. Otherwise a status from 500 to 599, for example 503, shows the server-side
	 * message. Otherwise a network-kind error shows the no-internet message. Any other failure,
	 * such as a 4xx whose body yields no LoginError, shows nothing. Every dialog's retry calls
	 * login again.
	 */
	private void onLoginFailure(RetrofitError retrofitError) {

		LoginError error = (LoginError) retrofitError
				.getBodyAs(LoginError.class);
		Log.d("SAMPLEAPP", "retrofit error "
				+ retrofitError.getBodyAs(LoginError.class));
		Log.d("SAMPLEAPP", "retrofit error" + error);
		if (error != null) {
			DialogUtils.showTryAgain(this, error.errorDetails,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							login();
						}
					});
		} else if (retrofitError.getResponse() != null
				&& (retrofitError.getResponse().getStatus() >= 500 && retrofitError
						.getResponse().getStatus() <= 599)) {
			DialogUtils.showTryAgain(this,
					getString(R.string.error_server_side),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							login();
						}
					});
		} else if (retrofitError.getKind() == RetrofitError.Kind.NETWORK) {
			DialogUtils.showTryAgain(this,
					getString(R.string.error_no_internet),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							login();
						}
					});
		}
	}

	private void setupViews() {
		setupForgotPasswordTextView();
	}

	/**
	 * Builds the prompt text, a space and a blue underlined action phrase as one spannable. The
	 * whole TextView is the click target, bound to onForgotPasswordTextClick.
	 */
	private void setupForgotPasswordTextView() {
		CharSequence forgotPasswordActionText = TextFormattingUtils.underline(
				TextFormattingUtils.color(Color.BLUE,
						getString(R.string.activity_login_forgot_password_click_here)));

		SpannableStringBuilder forgotPasswordText = new SpannableStringBuilder(
				getString(R.string.activity_login_forgot_password));
		forgotPasswordText.append(' ').append(forgotPasswordActionText);
		forgotPassowrdTextView.setText(forgotPasswordText);
	}

	/**
	 * Fires the unregister call while the user is still stored (its headers are added when the
	 * call is made), then clears the user, and restarts login without waiting for that call.
	 */
	public static void logout(Context callerContext) {
		// Both callbacks are empty, so a failed unregister is never reported to the user.
		APIClient.getServices().unregisterDevice(new ResponseCallback() {
			@Override
			public void success(Response response) {
			}

			@Override
			public void failure(RetrofitError retrofitError) {
			}
		});
		User.setCurrent(null);
		LoginActivity.start(callerContext);
	}

	public static void start(Context origin) {
		origin.startActivity(getStartIntent(origin));
	}

	private static Intent getStartIntent(Context context) {
		// NEW_TASK together with CLEAR_TASK removes every activity already in the task, so Back
		// from login cannot return to the signed-out user's screens. NEW_TASK also lets a
		// non-Activity Context start it.
		return new Intent(context, LoginActivity.class).addFlags(
				Intent.FLAG_ACTIVITY_NEW_TASK)
				.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
	}

	/**
	 * Unlike start, this keeps the caller's stack and sets the extra, so a successful login
	 * finishes back to the caller with RESULT_OK.
	 */
	public static void startActivityForResult(Activity caller, int requestCode) {
		Intent intent = new Intent(caller, LoginActivity.class);
		intent.putExtra(EXTRA_WILL_RETURN, true);
		caller.startActivityForResult(intent, requestCode);
	}

	/**
	 * Only success is overridden here; failure handling comes from SimpleValidatorListener.
	 */
	private class LoginFormValidatorListener extends SimpleValidatorListener {
		@Override
		public void onValidationSucceeded() {
			login();
		}

	}
}
