/*
 * Shows a themed notice with an optional message and an optional icon, closed by its button
 * through TicketEarnedDismissListener. Constructor arguments are stored and only applied in
 * onCreate. A null or blank message, or an icon id of -1, leaves the layout's own content in
 * place.
 */
package com.dornebex.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dornebex.R;
import com.dornebex.utils.AppUtils;

public class TicketEarnedDialog extends Dialog {

    private TextView descriptionView;
    private Button dismissButton;
    private ImageView imageView;

    private Context context;
    private String message;
    /**
     * -1 marks "no icon". The constructor always overwrites this field, so callers pass -1 to keep
     * the layout's image.
     */
    private int iconResId = -1;

    public TicketEarnedDialog(Context context, int theme, String message, int iconResId) {
        super(context, theme);
        this.context = context;
        this.message = message;
        this.iconResId = iconResId;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ticket_earned);
        descriptionView = (TextView) findViewById(R.id.descTxtView);
        dismissButton = (Button) findViewById(R.id.dismissBtn);
        imageView = (ImageView) findViewById(R.id.imageView);
        if (!AppUtils.isNullOrBlank(message)) {
            descriptionView.setText(message);
        }
        if (iconResId != -1) {
            // Loads the drawable through the stored context's resources, so iconResId has to be a
            // valid drawable id or the lookup throws.
            imageView.setImageDrawable(context.getResources().getDrawable(iconResId));
        }
        dismissButton.setOnClickListener(new TicketEarnedDismissListener(this));
    }
}
