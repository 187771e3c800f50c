// Stand-in for the view binding of FirebaseUI's phone-number screen (firebase-auth is not served;
// sign-in runs on the stand-in com.firebase.ui.auth.KickoffActivity).
package app.auth.phone

import com.google.android.material.textfield.TextInputLayout

class PhoneAuthBinding(val phoneLayout: TextInputLayout)
