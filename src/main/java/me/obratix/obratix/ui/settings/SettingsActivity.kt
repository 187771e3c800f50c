/*
 * Builds the settings screen: it styles the window, shows the sign-in state from FirebaseAuth,
 * binds a stored player checkbox and wires each row to a handler. The sign-out and data-clearing
 * rows first open a confirmation dialog, and only that dialog's positive button reaches the action
 * method, which then reports through a Snackbar via showMessage. Sign-out runs asynchronously
 * through AuthUI, and its completion listener switches the login and logout rows with
 * updateSignInState(null). The player option is written to the SETTINGS_PREF_KEY preferences on
 * each click and read back whenever onCreate runs.
 */
package me.obratix.obratix.ui.settings

import android.app.ActivityManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.provider.SearchRecentSuggestions
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.widget.CheckBox
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.content.edit
import com.firebase.ui.auth.AuthUI
import com.google.android.gms.tasks.Task
import com.google.android.material.snackbar.Snackbar
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import helpers.AuthHelper
import ids.ViewIds
import me.obratix.obratix.R

class SettingsActivity : AppCompatActivity() {

    /**
     * Clears translucent status and lets the window draw its own system bar backgrounds, then
     * colours the navigation bar with colorPrimary; onCreate calls it before inflating the layout.
     */
    private fun applyWindowStyle() {
        with(window) {
            clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            navigationBarColor = ContextCompat.getColor(applicationContext, R.color.colorPrimary)
        }
    }

    /**
     * Returns at once. The row changes happen later in onSignOutComplete, and because this is a
     * completion listener rather than a success listener, that runs whether the task succeeded or
     * failed.
     */
    private fun signOut() {
        AuthUI.getInstance().signOut(this)
            .addOnCompleteListener {
                onSignOutComplete(it)
            }
    }

    /**
     * The result is not read, so the signed-out rows and message appear for every finished task.
     */
    private fun onSignOutComplete(result: Task<Void>) {
        updateSignInState(null)
        showMessage("Signed out successfully")
    }

    /**
     * The cast means this handler may only be bound to the checkbox. A CheckBox toggles before its
     * click listener fires, so isChecked already holds the new value that gets saved.
     */
    private fun onPlayerOptionChanged(preferences: SharedPreferences, view: View) {
        val checkbox = view as CheckBox
        preferences.edit {
            putBoolean("PLAYER_OPTION", checkbox.isChecked)
        }
    }

    private fun openPrivacyPolicy(view: View) {
        val intent = Intent(this, PrivacyPolicyActivity::class.java)
        startActivity(intent)
    }

    private fun openFaqs(view: View) {
        val intent = Intent(this, FAQsActivity::class.java)
        startActivity(intent)
    }

    /**
     * Finishing removes settings from the back stack, so returning from login does not land on
     * this stale screen.
     */
    private fun openLogin(view: View) {
        AuthHelper.startLogin(this)
        finish()
    }

    private fun onSignOutClick(view: View) {
        showSignOutDialog()
    }

    /**
     * Cancel only cancels the dialog, while Clear calls clearSearchHistory, which ignores both
     * listener arguments.
     */
    private fun showClearSearchHistoryDialog(view: View) {
        val alertBuilder = AlertDialog.Builder(this, R.style.CustomAlertDialog)
        with(alertBuilder) {
            setTitle("Search History")
            setMessage(
                "\n" +
                        "Are you sure you want to clear search history?" +
                        "\n"
            )
            setNegativeButton("Cancel", DialogInterface.OnClickListener { p0, p1 ->
                cancelSearchHistoryDialog(p0, p1)
            })
            setPositiveButton("Clear", DialogInterface.OnClickListener { p0, p1 ->
                clearSearchHistory(p0, p1)
            })
        }

        val dialog = alertBuilder.create()
        dialog.show()
    }

    private fun cancelSearchHistoryDialog(dialog: DialogInterface, which: Int) {
        dialog.cancel()
    }

    private fun clearSearchHistory(dialog: DialogInterface, which: Int) {
        // This authority and mode must match the ones handleIntent in SpotifySearchActivity uses
        // when saving queries, or clearHistory would empty a different suggestions store.
        val suggestions = SearchRecentSuggestions(
            this,
            "me.obratix.obratix.helpers.RecentQueriesProviders",
            1
        )
        suggestions.clearHistory()
        showMessage("Search history cleared")
    }

    private fun showClearAppDataDialog(view: View) {
        val alertBuilder = AlertDialog.Builder(this, R.style.CustomAlertDialog)
        with(alertBuilder) {
            setTitle("App Data")
            setIcon(R.drawable.ic_warning_red_16dp)
            setMessage("\nAre you sure you want to clear app data?" +
                    "\n\nThis will remove all data including login information and app preferences" +
                    "\n\n")
            setNegativeButton(
                "Cancel",
                DialogInterface.OnClickListener { dialog, which ->
                    cancelAppDataDialog(
                        dialog,
                        which
                    )
                })
            // The positive lambda declares p0 as nullable, which is why clearAppData takes
            // DialogInterface?.
            setPositiveButton(
                "Clear",
                DialogInterface.OnClickListener { p0: DialogInterface?, p1: Int ->
                    clearAppData(
                        p0,
                        p1
                    )
                })
        }

        val dialog = alertBuilder.create()
        dialog.show()

    }

    private fun cancelAppDataDialog(dialog: DialogInterface, which: Int) {
        dialog.cancel()
    }

    private fun clearAppData(dialog: DialogInterface?, which: Int) {
        val activityManager = getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        activityManager.clearApplicationUserData()
        showMessage("App data successfully cleared")
    }

    /**
     * The Snackbar is anchored to android.R.id.content, the root of the current layout, so this
     * only works after setContentView has run.
     */
    private fun showMessage(message: String) {
        val contentView = findViewById<View>(android.R.id.content)
        Snackbar.make(contentView, message, Snackbar.LENGTH_LONG).show()
    }

    private fun showSignOutDialog() {
        val dialogBuilder = AlertDialog.Builder(this, R.style.CustomAlertDialog)
        dialogBuilder.setTitle("Sign Out")
            .setMessage("Are you sure you want to sign out?")
            .setPositiveButton("Yes", { dialog, which ->
                signOutConfirmed(
                    dialog,
                    which
                )
            })
            .setNegativeButton("Cancel", { dialog, which -> onSignOutCancelled(dialog, which) })
        // Unlike the other dialogs, this one calls show on the builder, which creates the dialog
        // and shows it in one step.
        dialogBuilder.show()
    }

    private fun signOutConfirmed(dialog: DialogInterface, which: Int) {
        signOut()
    }

    private fun onSignOutCancelled(dialog: DialogInterface, which: Int) {
        Log.d("SettingsActivity", "Logout cancelled")
    }

    /**
     * Exactly one of the two rows is visible: login when user is null, logout otherwise. The ?.
     * calls leave the screen unchanged if a row is absent from the layout.
     */
    private fun updateSignInState(user: FirebaseUser?) {
        if (user != null) {
            findViewById<TextView>(ViewIds.VIEW_LOGIN)?.visibility = View.GONE
            findViewById<TextView>(ViewIds.VIEW_LOGIN_OUT)?.visibility = View.VISIBLE
        } else {
            findViewById<TextView>(ViewIds.VIEW_LOGIN)?.visibility = View.VISIBLE
            findViewById<TextView>(ViewIds.VIEW_LOGIN_OUT)?.visibility = View.GONE
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        applyWindowStyle()
        // Every findViewById below depends on this layout having been set first.
        setContentView(R.layout.activity_settings)

        supportActionBar?.let {
            it.title = getString(R.string.title_settings)
            it.elevation = 0.0f
            it.setDisplayHomeAsUpEnabled(true)
        }

        val auth = FirebaseAuth.getInstance()
        // Sign-in state is read only here; after that, only onSignOutComplete changes these rows.
        updateSignInState(auth.currentUser)

        val version = findViewById<TextView>(ViewIds.VIEW_VERSION)
        version.text = getString(R.string.app_version, "2.19")

        val playerPreference =
            getSharedPreferences("SETTINGS_PREF_KEY", Context.MODE_PRIVATE)
        // Defaults to false when PLAYER_OPTION has never been saved, so the box starts unchecked
        // on first launch.
        val holdAudioPlaying = playerPreference.getBoolean("PLAYER_OPTION", false)
        findViewById<CheckBox>(ViewIds.VIEW_PLAYER_OPTION).isChecked = holdAudioPlaying
        // A click listener is used rather than a checked-change listener, so setting isChecked in
        // code just above does not trigger a write.
        findViewById<CheckBox>(ViewIds.VIEW_PLAYER_OPTION).setOnClickListener {
            onPlayerOptionChanged(
                playerPreference,
                it
            )
        }
        findViewById<TextView>(ViewIds.VIEW_LOGIN).setOnClickListener { openLogin(it) }
        findViewById<TextView>(ViewIds.VIEW_LOGIN_OUT).setOnClickListener { onSignOutClick(it) }
        findViewById<TextView>(ViewIds.VIEW_SEARCH_HISTORY).setOnClickListener {
            showClearSearchHistoryDialog(
                it
            )
        }
        findViewById<TextView>(ViewIds.VIEW_APP_DATA).setOnClickListener {
            showClearAppDataDialog(
                it
            )
        }
        findViewById<TextView>(ViewIds.VIEW_PRIVACY_POLICY).setOnClickListener {
            openPrivacyPolicy(
                it
            )
        }
        findViewById<TextView>(ViewIds.VIEW_FAQ).setOnClickListener {
            openFaqs(
                it
            )
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        var consumed = false
        // Only the action bar Up button is handled, by finishing this screen; every other item
        // goes to the superclass.
        if (item.itemId == android.R.id.home) {
            consumed = true
            finish()
        } else {
            consumed = super.onOptionsItemSelected(item)
        }
        return consumed
    }
}
