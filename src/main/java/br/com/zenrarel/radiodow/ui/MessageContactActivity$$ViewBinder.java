/*
 * Fills the contact form's name, message and subject-spinner fields in a MessageContactActivity
 * from the inflated layout. It routes debounced taps on the send button to sendMessageForm. unbind
 * nulls the three fields and leaves the button's listener in place.
 */
package br.com.zenrarel.radiodow.ui;

import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import br.com.zenrarel.radiodow.R;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

public class MessageContactActivity$$ViewBinder<T extends MessageContactActivity> implements ButterKnife.ViewBinder<T> {
	/**
	 * A missing id stops binding with an error that names the field or method given in the
	 * description string.
	 */
	@Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
		View view;
		view = (View) finder.findRequiredView(source, R.id.edit_text_name_contact, "field 'nameEditText'");
		target.nameEditText = (EditText) finder.castView(view, R.id.edit_text_name_contact, "field 'nameEditText'");
		view = (View) finder.findRequiredView(source, R.id.edit_text_message_contact, "field 'messageEditText'");
		target.messageEditText = (EditText) finder.castView(view, R.id.edit_text_message_contact, "field 'messageEditText'");
		view = (View) finder.findRequiredView(source, R.id.spinner_subject_contact, "field 'subjectSpinner'");
		target.subjectSpinner = (Spinner) finder.castView(view, R.id.spinner_subject_contact, "field 'subjectSpinner'");
		// The send button is looked up only for its click, so unbind has no field to clear for it.
		view = (View) finder.findRequiredView(source, R.id.button_send_message_form, "method 'sendMessageForm'");
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.sendMessageForm();
			}
		});
	}

	@Override
	public void unbind(T target) {
		target.nameEditText = null;
		target.messageEditText = null;
		target.subjectSpinner = null;
	}
}
