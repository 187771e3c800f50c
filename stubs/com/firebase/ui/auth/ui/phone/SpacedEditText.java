/* Stand-in for FirebaseUI's SpacedEditText, the phone-code field (firebase-auth is not served). */
package com.firebase.ui.auth.ui.phone;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * Adds no spacing between characters, unlike FirebaseUI's field.
 */
public class SpacedEditText extends AppCompatEditText {
    public SpacedEditText(Context context) {
        super(context);
    }

    public SpacedEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
