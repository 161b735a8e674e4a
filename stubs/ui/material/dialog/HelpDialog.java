/* Stand-in for the material dialog library's HelpDialog: a title, a message and up to two buttons
 * (android.R.id.button1 positive, button2 negative) whose View.OnClickListener runs on click. */
package ui.material.dialog;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import b.a.a.a_2;

public class HelpDialog extends a_2 {
    private final TextView message;
    private final Button positiveButton;
    private final Button negativeButton;

    public HelpDialog(Context context) {
        super(context);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        message = new TextView(context);
        message.setId(android.R.id.message);
        positiveButton = new Button(context);
        positiveButton.setId(android.R.id.button1);
        positiveButton.setVisibility(View.GONE);
        negativeButton = new Button(context);
        negativeButton.setId(android.R.id.button2);
        negativeButton.setVisibility(View.GONE);
        layout.addView(message);
        layout.addView(positiveButton);
        layout.addView(negativeButton);
        setContentView(layout);
    }

    public void setMessage(String text) {
        message.setText(text);
    }

    public void setPositiveButton(String text, View.OnClickListener listener) {
        showButton(positiveButton, text, listener);
    }

    public void setNegativeButton(String text, View.OnClickListener listener) {
        showButton(negativeButton, text, listener);
    }

    private static void showButton(Button button, String text, View.OnClickListener listener) {
        button.setText(text);
        button.setOnClickListener(listener);
        button.setVisibility(View.VISIBLE);
    }
}
