/*
 * Opens a date picker preset to selectedTime, built on the owner's context, and sends the picked
 * date to the owner's webListener. Run it where dialogs may be shown.
 */
package com.dornebex.utils;

import com.dornebex.ui.dialog.DatePickDialog;

/**
 * Shows the date picker for the web page on the handler's thread. The picked date goes to the
 * interface's listener.
 */
class ShowDialogRunnable implements Runnable
{
    final WebAppInterface owner;
    private final long selectedTime;

    ShowDialogRunnable(WebAppInterface owner, long selectedTime)
    {
        this.owner = owner;
        this.selectedTime = selectedTime;
    }

    @Override
    public void run()
    {
        DatePickDialog dialog = new DatePickDialog(owner.context, selectedTime);
        // The callback is attached before show, so the dialog already has its listener when the
        // user first sees it.
        dialog.setCallback(owner.webListener);
        dialog.show();
    }
}
