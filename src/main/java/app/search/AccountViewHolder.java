/*
 * Holds one account row of a RecyclerView. It binds the row layout once and keeps the Firebase
 * auth instance and the root reference of the default database for code that fills the row. It
 * does not store the signed-in user; that is read from auth each time it is asked for.
 */
package app.search;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import androidx.recyclerview.widget.RecyclerView;

import databinding.AccountViewBinding;

public final class AccountViewHolder extends RecyclerView.ViewHolder {
    public final AccountViewBinding binding;
    private final FirebaseAuth authInstance;
    public final DatabaseReference settings;

    public AccountViewHolder(ConstraintLayout layout) {
        super(layout);
        FirebaseAuth authInstance = FirebaseAuth.getInstance();
        this.authInstance = authInstance;
        this.settings = FirebaseDatabase.getInstance().getReference();
        // The binding is made from the same layout given to the holder, so its views are this
        // row's views.
        this.binding = AccountViewBinding.bind(layout);
    }

    /** The user signed in at the time of the call, so a later sign-in or sign-out is seen. */
    public FirebaseUser getAuth() {
        return authInstance.getCurrentUser();
    }
}
