/*
 * Wraps a Browser binding and uses its layout, cast to LinearLayout, as the holder's item view.
 */
package hk;

import android.widget.LinearLayout;

import b5.RecyclerHolder;

import vc.Browser;

public final class LinearLayoutViewHolder extends RecyclerHolder {
    public final Browser binding;

    public LinearLayoutViewHolder(Browser browser) {
        super((LinearLayout) browser.layout);
        this.binding = browser;
    }
}
