package br.com.zenrarel.radiodow.util;

import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.mobsandgeeks.saripaar.ValidationError;
import com.mobsandgeeks.saripaar.Validator;

import java.util.List;

/**
 * Saripaar listener whose failure side is done once for every form: each failed field shows its
 * messages as the EditText's error, any other view as a toast. Forms only say what success does.
 */
public abstract class SimpleValidatorListener implements Validator.ValidationListener {

    @Override
    public void onValidationFailed(List<ValidationError> errors) {
        for (ValidationError error : errors) {
            View view = error.getView();
            String message = error.getCollatedErrorMessage(view.getContext());
            if (view instanceof EditText) {
                ((EditText) view).setError(message);
            } else {
                Toast.makeText(view.getContext(), message, Toast.LENGTH_LONG).show();
            }
        }
    }
}
