/*
 * Stores the spinner's chosen video quality string under VIDEO_QUALITY_PREF_KEY each time a
 * selection is made.
 */
package hl;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.AdapterView;

public final class VideoQualitySpinnerListener implements AdapterView.OnItemSelectedListener {
  public final SharedPreferences prefs;
  public final String[] videoQualityArray;

  public VideoQualitySpinnerListener(String[] strArr, SharedPreferences sharedPreferences) {
    this.videoQualityArray = strArr;
    this.prefs = sharedPreferences;
  }

  @Override // android.widget.AdapterView.OnItemSelectedListener
  public void onItemSelected(AdapterView<?> adapterView, View view, int i, long j) {
    // The position indexes videoQualityArray directly, so the array must list the same values in
    // the same order as the spinner's adapter.
    String str = this.videoQualityArray[i];
    SharedPreferences.Editor editor = this.prefs.edit();
    editor.putString("VIDEO_QUALITY_PREF_KEY", str);
    editor.apply();
    editor.apply();
  }

  @Override // android.widget.AdapterView.OnItemSelectedListener
  public void onNothingSelected(AdapterView<?> adapterView) {
  }
}
