/*
 * Gson-mapped error body that turns either a single error string or a list of errors into one
 * localized message.
 */
package br.com.zenrarel.radiodow.api;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import br.com.zenrarel.radiodow.R;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ApiError {

    @SerializedName("error")
    public String error;

    @SerializedName("errors")
    public ArrayList<String> errors;

    @Nullable
    public String getMessage(Context context) {
        String message = null;

        // A non-empty error string takes priority over the list. List items are joined with commas
        // and end with a period, so ["a", "b"] gives "a, b.". With neither, the method returns
        // null without formatting any string.
        if (!TextUtils.isEmpty(error)) {
            message = error;
        }

        else if (errors != null && !errors.isEmpty()) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < errors.size(); i++) {
                sb.append(errors.get(i));
                sb.append( i < errors.size() - 1 ? ", " : ".");
            }
            message = sb.toString();
        }

        return message == null ? null : context.getString(R.string.error_api, message);
    }
}
