// Stand-ins for the text field end-icon helpers of Material's TextInputLayout (internal to the
// library): only the members that app.dispatch3.ClickListener's clear, toggle and password branches
// and app.search.SearchFocusListener's end-icon branches use.
package textfield

import android.widget.EditText

/** The clear-text end icon: clears the field's text. */
class SwitchPreference(var editText: EditText? = null) {
    fun refresh() {}
    fun shouldShowIcon(): Boolean = editText?.text?.isNotEmpty() == true
    fun updateIcon(show: Boolean) {}
}

/** A checkable end icon. */
class ToggleState {
    @JvmField var checked = false
    @JvmField var focused = false

    fun refreshIconState() {}

    fun setChecked(value: Boolean) {
        checked = value
    }

    fun toggle() {
        checked = !checked
    }
}

/** The password visibility end icon: flips the field between masked and plain text. */
class PasswordField(var input: EditText? = null) {
    fun refresh() {}
}
