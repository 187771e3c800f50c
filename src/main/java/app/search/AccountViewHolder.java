package app.search;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.firebase.auth.FirebaseAuth;

import app.binding.Browser;
import app.db.ApiClient;
import app.db.Result;
import app.list.BaseViewHolder;
import app.user.AuthUser;

public final class AccountViewHolder extends BaseViewHolder {
    public final Browser binding;
    public final AuthUser auth;
    public final Result settings;

    /**
     * All three references are final, set once here, and never refreshed by this holder.
     */
    public AccountViewHolder(ConstraintLayout layout) {
        super(layout);
        FirebaseAuth authInstance = FirebaseAuth.getInstance();
        this.auth = authInstance.f;
        this.settings = ApiClient.getInstance().getReference();
        this.binding = Browser.bind(layout);
    }
}
