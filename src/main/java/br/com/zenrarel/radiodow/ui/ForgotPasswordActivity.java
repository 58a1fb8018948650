/*
 * The email field is checked by Saripaar against its annotations when the button is tapped, and
 * only a passing check sends the request, behind a wait dialog. Success shows a toast and returns
 * RESULT_OK to the caller, and failure offers a retry dialog.
 */
package br.com.zenrarel.radiodow.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import br.com.zenrarel.radiodow.R;
import br.com.zenrarel.radiodow.api.APIClient;
import br.com.zenrarel.radiodow.ui.Base.BaseActivity;
import br.com.zenrarel.radiodow.util.DialogUtils;
import br.com.zenrarel.radiodow.util.SimpleValidatorListener;

import com.mobsandgeeks.saripaar.Validator;
import com.mobsandgeeks.saripaar.annotation.Email;
import com.mobsandgeeks.saripaar.annotation.NotEmpty;

import retrofit.ResponseCallback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Asks the server to send a password reset to the typed email, then finishes with RESULT_OK.
 */
public class ForgotPasswordActivity extends BaseActivity {

    /**
     * Saripaar reads these annotations from this activity's field, which is why the validator is
     * built with this, and failed rules show on the field through SimpleValidatorListener.
     */
    @Email(messageResId = R.string.validation_email_message)
    @NotEmpty(messageResId = R.string.validation_empty_email)
    EditText emailEditText;

    private Validator formValidator;
    private ProgressDialog progressDialog;

    /**
     * The caller gets RESULT_OK only after the server accepted the request; Back or up leaves the
     * default canceled result.
     */
    public static void startForResult(Activity origin, int requestCode) {
        origin.startActivityForResult(new Intent(origin, ForgotPasswordActivity.class), requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Must be found before validate runs, since Saripaar checks this field's view.
        emailEditText = (EditText) findViewById(R.id.email_edit_text);

        formValidator = new Validator(this);
        formValidator.setValidationListener(new SimpleValidatorListener() {
            @Override
            public void onValidationSucceeded() {
                sendRequest();
            }
        });
        findViewById(R.id.forgot_password_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                formValidator.validate();
            }
        });
        progressDialog = DialogUtils.buildWaitDialog(this);
    }

    private void sendRequest() {
        progressDialog.show();
        // The text is read when the request is made, so a retry sends whatever the field holds
        // then.
        APIClient.getServices().postForgotPasswordRequest(emailEditText.getText().toString(), new ResponseCallback() {
            @Override
            public void success(Response response) {
                progressDialog.dismiss();
                Toast.makeText(ForgotPasswordActivity.this, R.string.forgot_password_sent, Toast.LENGTH_LONG).show();
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void failure(RetrofitError error) {
                progressDialog.dismiss();
                DialogUtils.showTryAgain(ForgotPasswordActivity.this, error, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The retry skips validation and sends again at once.
                        sendRequest();
                    }
                });
            }
        });
    }
}
