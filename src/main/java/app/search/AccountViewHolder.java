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
    public final FirebaseUser auth;
    public final DatabaseReference settings;

    /**
     * All three references are final, set once here, and never refreshed by this holder.
     */
    public AccountViewHolder(ConstraintLayout layout) {
        super(layout);
        FirebaseAuth authInstance = FirebaseAuth.getInstance();
        this.auth = authInstance.getCurrentUser();
        this.settings = FirebaseDatabase.getInstance().getReference();
        this.binding = AccountViewBinding.bind(layout);
    }
}
