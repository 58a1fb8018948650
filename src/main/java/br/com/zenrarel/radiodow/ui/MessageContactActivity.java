/*
 * Runs the contact form. The send button makes a saripaar Validator check that name and message
 * are not empty. On success the listener also checks that a real subject is chosen, then
 * postMessageForm sends the name, the current user's email, the subject text and the message
 * through APIClient. The spinner listener keeps the selected index in spinnerPosition, which is
 * read both at send time and on retry. Success shows a toast and closes the screen, while failure
 * shows a retry dialog that posts again from the current fields.
 */
package br.com.zenrarel.radiodow.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.arch.lifecycle.Lifecycle;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import br.com.zenrarel.radiodow.R;
import br.com.zenrarel.radiodow.api.APIClient;
import br.com.zenrarel.radiodow.model.User;
import br.com.zenrarel.radiodow.ui.Base.BaseActivity;
import br.com.zenrarel.radiodow.util.DialogUtils;
import br.com.zenrarel.radiodow.util.SimpleValidatorListener;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.mobsandgeeks.saripaar.Validator;
import com.mobsandgeeks.saripaar.annotation.NotEmpty;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class MessageContactActivity extends BaseActivity {
	@Bind(R.id.edit_text_name_contact)
	@NotEmpty(messageResId = R.string.validation_empty_name)
	EditText nameEditText;

	@NotEmpty(messageResId = R.string.validation_empty_message)
	@Bind(R.id.edit_text_message_contact)
	EditText messageEditText;

	@Bind(R.id.spinner_subject_contact)
	Spinner subjectSpinner;

	/**
	 * Index into subject_array taken from the spinner. It stays 0, the placeholder, until the user
	 * picks an entry.
	 */
	private int spinnerPosition;
	private Validator formValidator;
	private ProgressDialog progressDialog;
	/**
	 * Loaded from the same subject_array resource as the spinner adapter, so spinnerPosition
	 * points at the same entry in both. It stays null until the first send that passes every
	 * check.
	 */
	private String subjectArray[];

	public static void start(Activity origin) {
		// CLEAR_TOP finishes any screens above an existing copy of this form instead of stacking a
		// second one.
		origin.startActivity(new Intent(origin, MessageContactActivity.class)
				.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message_contact);
		ButterKnife.bind(this);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		// The up arrow is replaced by a close icon, and onOptionsItemSelected finishes the screen
		// when it is tapped.
		getSupportActionBar().setHomeAsUpIndicator(
				R.drawable.abc_ic_clear_mtrl_alpha);
		configureSubjectSpinner();

		formValidator = new Validator(this);
		formValidator.setValidationListener(new FormValidatorListener());
		progressDialog = DialogUtils.buildWaitDialog(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Set in onResume so the title is applied again each time the screen comes back to the
		// front.
		getSupportActionBar().setTitle(R.string.activity_message_contact_label);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home)
			finish();
		return super.onOptionsItemSelected(item);
	}

	@OnClick(R.id.button_send_message_form)
	public void sendMessageForm() {
		formValidator.validate();
	}

	public void configureSubjectSpinner() {
		ArrayAdapter<CharSequence> spinnerAdapter = ArrayAdapter
				.createFromResource(this, R.array.subject_array,
						R.layout.spinner_item);
		spinnerAdapter.setDropDownViewResource(R.layout.spinner_drop_dow_item);
		subjectSpinner.setAdapter(spinnerAdapter);
		subjectSpinner
				.setOnItemSelectedListener(new SpinnerOnItemSelectedListener());
	}

	public void postMessageForm(String name, String email, String subject,
			String message) {
		// Shown before the call. The success path and onSendMessageFailure each dismiss it.
		progressDialog.show();

		APIClient.getServices().postContact(name, email, subject, message,
				new Callback<Response>() {

					@Override
					public void success(Response result, Response response) {
						progressDialog.dismiss();
						Toast toast = Toast
								.makeText(
										MessageContactActivity.this,
										MessageContactActivity.this
												.getString(R.string.activity_message_contact_success),
										Toast.LENGTH_SHORT);
						toast.show();
						// The toast stays on screen after finish closes the form.
						finish();

					}

					@Override
					public void failure(RetrofitError error) {

						onSendMessageFailure(error);

					}

				});
	}

	private void onSendMessageFailure(RetrofitError error) {
		// A screen closed or made anew while the request was pending has no window for dialogs.
		if (getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED)
			return;
		progressDialog.dismiss();
		DialogUtils.showTryAgain(this, error,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The retry builds a new request from the current field text and the
						// subjectArray filled before the first post, without validating again.
						postMessageForm(
								nameEditText.getText().toString(),
								User.getCurrent().email,
								subjectArray[spinnerPosition],
								messageEditText.getText().toString());
					}
				});
	}

	public class SpinnerOnItemSelectedListener implements
			AdapterView.OnItemSelectedListener {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position,
				long id) {
			// If, for example, the third entry is picked, 2 is stored here, and a send then uses
			// subjectArray[2] as the subject text.
			spinnerPosition = position;
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {

		}

	}

	private class FormValidatorListener extends SimpleValidatorListener {
		@Override
		public void onValidationSucceeded() {
			// position 0 is the placeholder entry, not a real subject
			if (spinnerPosition == 0) {
				Toast toast = Toast
						.makeText(
								MessageContactActivity.this,
								R.string.activity_message_contact_choose_a_contact_warning,
								Toast.LENGTH_SHORT);
				toast.show();
			} else {

				subjectArray = getResources().getStringArray(
						R.array.subject_array);

				postMessageForm(nameEditText.getText().toString(), User
						.getCurrent().email, subjectArray[spinnerPosition],
						messageEditText.getText().toString());
			}
		}
	}
}
