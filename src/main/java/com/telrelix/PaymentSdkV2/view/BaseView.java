/*
 * Builds the exchange dialog entirely in code, with no layout resources. A dimmed full-screen
 * frame holds a centred white column: a title row with the diamond text and a close circle, the
 * key field, the redeem and free-key buttons, and a hidden progress row with its tip text. The
 * numeric ids set here are the only link to ExchangeActivity and the tests, which find views by
 * those numbers. Sizes come from the screen passed in, not from resources.
 */
package com.telrelix.PaymentSdkV2.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class BaseView {

    /**
     * @function The exchange dialog, built in code and sized from the screen. The ids are the ones that
     * ExchangeActivity.findViews looks up.
     */
    public static View getExchangeDialogLayout(Context context, int screenHeight, int screenWidth) {
        // Using the shorter side keeps the dialog inside the screen in either orientation. For
        // 1080x1920, width = 1080*4/5 = 864 and space = 864/20 = 43 after integer division.
        int width = Math.min(screenWidth, screenHeight) * 4 / 5;
        int space = width / 20;
        int wrap = ViewGroup.LayoutParams.WRAP_CONTENT;

        FrameLayout root = new FrameLayout(context);
        // 0x99000000 is black at alpha 0x99 (153 of 255, about 60%), which dims the game behind
        // the dialog.
        root.setBackgroundColor(0x99000000);
        LinearLayout dialog = new LinearLayout(context);
        dialog.setOrientation(LinearLayout.VERTICAL);
        dialog.setBackgroundColor(Color.WHITE);
        dialog.setPadding(space, space, space, space);
        root.addView(dialog, new FrameLayout.LayoutParams(width, wrap, Gravity.CENTER));

        LinearLayout titleBar = new LinearLayout(context);
        titleBar.setGravity(Gravity.CENTER_VERTICAL);
        TextView diamondText = new TextView(context);
        diamondText.setId(4);
        diamondText.setTextColor(Color.BLACK);
        // Zero width with weight 1 gives the text all of the row that the close button does not
        // use.
        titleBar.addView(diamondText, new LinearLayout.LayoutParams(0, wrap, 1));
        ImageView closeView = new ImageView(context);
        closeView.setId(1);
        GradientDrawable closeShape = new GradientDrawable();
        closeShape.setShape(GradientDrawable.OVAL);
        closeShape.setColor(0xFFD32F2F);
        closeView.setImageDrawable(closeShape);
        closeView.setContentDescription("Close");
        // The close circle is a square of twice the spacing, for example 86 px when space is 43.
        titleBar.addView(closeView, new LinearLayout.LayoutParams(space * 2, space * 2));
        dialog.addView(titleBar);

        EditText codeView = new EditText(context);
        codeView.setId(128);
        codeView.setSingleLine();
        codeView.setTextColor(Color.BLACK);
        codeView.setHint("Please input your key");
        dialog.addView(codeView);
        dialog.addView(createButton(context, 129, "Redeem", 0xFF2E7D32, 0xFF1B5E20));
        dialog.addView(createButton(context, 130, "Get a free key", 0xFF1565C0, 0xFF0D47A1));

        LinearLayout progressLayout = new LinearLayout(context);
        progressLayout.setId(131);
        progressLayout.setGravity(Gravity.CENTER_VERTICAL);
        // GONE hides the row and frees its space. The tests treat the row becoming GONE again as
        // the sign that a request has finished.
        progressLayout.setVisibility(View.GONE);
        progressLayout.addView(new ProgressBar(context));
        TextView tipView = new TextView(context);
        tipView.setId(132);
        tipView.setTextColor(Color.BLACK);
        progressLayout.addView(tipView);
        dialog.addView(progressLayout);
        return root;
    }

    /**
     * StateListDrawable uses the first state set that matches. The pressed colour therefore has to
     * be added before the empty state set, which matches every state; in the other order, the
     * pressed colour would never show.
     */
    private static Button createButton(Context context, int id, String text, int color, int pressedColor) {
        Button button = new Button(context);
        button.setId(id);
        button.setText(text);
        button.setTextColor(Color.WHITE);
        StateListDrawable background = new StateListDrawable();
        background.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(pressedColor));
        background.addState(new int[0], new ColorDrawable(color));
        button.setBackgroundDrawable(background);
        return button;
    }
}
