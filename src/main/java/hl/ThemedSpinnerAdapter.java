/*
 * Supplies spinner rows from a string array using the custom_spinner_item layout and colours each
 * drop-down row. Each row gets white text on the item background, and the row at the spinner's
 * current selection gets the darker primary colour.
 */
package hl;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import me.obratix.obratix.R;
import me.obratix.obratix.ui.settings.SettingsFragment;

public final class ThemedSpinnerAdapter extends ArrayAdapter {
    public final SettingsFragment fragment;
    public final Spinner spinner;

    public ThemedSpinnerAdapter(String[] strArr, SettingsFragment settingsFragment, Spinner spinner, Context context) {
        super(context, R.layout.custom_spinner_item, strArr);
        this.fragment = settingsFragment;
        this.spinner = spinner;
    }

    @Override
    public View getDropDownView(int i, View view, ViewGroup viewGroup) {
        View itemView = super.getDropDownView(i, view, viewGroup);
        // The layout must contain a TextView with android.R.id.text1, which the cast and the
        // colour call rely on.
        TextView tv = (TextView) itemView.findViewById(android.R.id.text1);
        tv.setTextColor(fragment.requireContext().getColor(R.color.colorWhite));
        // The background is reset on each call because drop-down views are reused, so a row
        // highlighted once would otherwise stay highlighted.
        itemView.setBackgroundColor(fragment.requireContext().getColor(R.color.colorItemBackground));
        if (i == spinner.getSelectedItemPosition()) {
            itemView.setBackgroundColor(fragment.requireContext().getColor(R.color.colorPrimaryDark));
        }
        return itemView;
    }
}
