/*
 * Shows a dialog fragment pre-filled with the given nickname. Save passes the edited text to the
 * host and then dismisses; cancel only dismisses. The host is captured as the listener in
 * onAttach, which runs before the view callbacks wire up the buttons. onCreate sets the title-less
 * style before the dialog window exists, and onViewCreated then asks for the soft keyboard on that
 * window.
 */
package com.ixderex.dashboard.views;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.ixderex.dashboard.R;

import java.util.HashMap;

import kotlin.jvm.internal.Intrinsics;

/**
 * Dialog for editing a nickname. The context passed to onAttach must implement NickNameListener,
 * or onAttach throws.
 */
public final class NickNameDialog extends androidx.fragment.app.DialogFragment {
    private final String nickName;
    private NickNameListener listener;

    public NickNameDialog(String nickName) {
        Intrinsics.checkNotNullParameter(nickName, "nickName");
        this.nickName = nickName;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(inflater, "inflater");

        // The two-argument inflate attaches the layout to container when container is non-null and
        // then returns container rather than the layout's own root view.
        return inflater.inflate(R.layout.dialog_nick_name, container);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style has to be set here, before the dialog is built, because a later setStyle would
        // not reach the existing window.
        setStyle(STYLE_NO_TITLE, R.style.alertDialog);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(view, "view");
        super.onViewCreated(view, savedInstanceState);
        final EditText editText = view.findViewById(R.id.edit);
        // Starts from the current nickname so the user edits it rather than retyping it. Focus
        // plus the soft-input mode set below opens the keyboard on this field.
        editText.setText(nickName);
        editText.requestFocus();
        final TextView save = view.findViewById(R.id.save);
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {

                // The text is read when the button is clicked, not when the view is set up, so
                // whatever the user typed is what gets saved.
                if (listener != null) {
                    listener.onNickNameSaved(editText.getText().toString());
                }
                // getDialog can return null, so each dismiss is guarded.
                Dialog dialog = getDialog();
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });
        TextView cancel = view.findViewById(R.id.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                Dialog dialog = getDialog();
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });
        Dialog dialog = getDialog();
        if (dialog != null) {
            Window window = dialog.getWindow();
            if (window != null) {
                // SOFT_INPUT_STATE_VISIBLE shows the keyboard when the window gains focus, so the
                // focused field is ready to type into.
                window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        super.onAttach(context);
        try {
            // Any host context that does not implement the listener makes this cast fail. The
            // exception is rethrown with the host's toString in the message, so the attach fails.
            listener = (NickNameListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + "must implement ExampleDialogListener");
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        clearViewCache();
    }

    public interface NickNameListener {
        void onNickNameSaved(String nickName);
    }

    private HashMap cache;

    public void clearViewCache() {
        if (this.cache != null) {
            this.cache.clear();
        }

    }
}
