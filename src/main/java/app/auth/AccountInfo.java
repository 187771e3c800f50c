/*
 * Holds an account record of version, type, name and Android Account, and writes it to a Parcel as
 * four numbered fields. When no Account is passed but a name is, it builds one under the
 * "com.google" account type.
 */
package app.auth;

import android.accounts.Account;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.bumptech.glide.f_2;

import app.parcel.MultiParcelCreator;

public final class AccountInfo extends safeparcel.ParcelableBase {

    public static final Parcelable.Creator<AccountInfo> CREATOR = new MultiParcelCreator(3);
    public final int versionCode;
    public final int type;
    public final String accountName;
    public final Account account;

    public AccountInfo(int versionCode, int type, String accountName, Account account) {
        this.versionCode = versionCode;
        this.type = type;
        this.accountName = accountName;
        // A null or empty name with no Account leaves account null.
        if (account == null && !TextUtils.isEmpty(accountName)) {
            account = new Account(accountName, "com.google");
        }
        this.account = account;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        // The value from this opening call is passed to the closing call at the end, so the two
        // calls must stay paired around the fields.
        int header = f_2.K(20293, dest);
        f_2.J(dest, 1, 4);
        dest.writeInt(this.versionCode);
        f_2.J(dest, 2, 4);
        dest.writeInt(this.type);
        f_2.E(dest, 3, this.accountName, false);
        f_2.D(dest, 4, this.account, flags, false);
        f_2.L(header, dest);
    }
}
