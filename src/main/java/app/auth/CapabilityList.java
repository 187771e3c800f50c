/*
 * Holds a version code and a list of capabilities, checking the list at construction. It writes
 * both to a Parcel as fields 1 and 2 between paired opening and closing calls. Its CREATOR is
 * built with argument 4.
 */
package app.auth;

import android.os.Parcel;
import android.os.Parcelable;

import com.bumptech.glide.f_2;
import com.google.android.gms.common.internal.m0;

import app.parcel.MultiParcelCreator;

import java.util.ArrayList;
import java.util.List;

public final class CapabilityList extends safeparcel.ParcelableBase {

    public final int versionCode;
    public final List capabilities;

    public static final Parcelable.Creator<CapabilityList> CREATOR = new MultiParcelCreator(4);

    public CapabilityList(int versionCode, ArrayList capabilities) {
        this.versionCode = versionCode;
        m0.g(capabilities);
        this.capabilities = capabilities;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        int header = f_2.K(20293, dest);
        f_2.J(dest, 1, 4);
        dest.writeInt(this.versionCode);
        // The whole list is written as field 2.
        f_2.H(dest, 2, this.capabilities, false);
        f_2.L(header, dest);
    }
}
