package me.obratix.obratix.ui.youtubePlayer

import android.content.Context
import androidx.appcompat.app.AlertDialog
import me.obratix.obratix.R

/** The app's dialogs use the CustomAlertDialog style. */
fun getAlertDialogBuilder(context: Context) = AlertDialog.Builder(context, R.style.CustomAlertDialog)
