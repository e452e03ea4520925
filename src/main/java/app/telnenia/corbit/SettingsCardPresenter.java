/*
 * Builds each settings card entirely in code, without a layout file: a vertical LinearLayout
 * holding an icon, a title and a description over a rounded dark background. onCreateViewHolder
 * assembles and styles the views and wires a focus animation; onBindViewHolder then fills them
 * from a SettingsItem, finding each child by its position.
 */
package app.telnenia.corbit;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.leanback.widget.Presenter;

import app.telnenia.corbit.model.SettingsItem;

public class SettingsCardPresenter extends Presenter {

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {

        Context context = parent.getContext();

        LinearLayout card = new LinearLayout(context);

        card.setOrientation(LinearLayout.VERTICAL);
        card.setGravity(Gravity.CENTER);

        // Padding, sizes and margins here are raw pixel values, not scaled by screen density.
        card.setPadding(30,30,30,30);

        card.setFocusable(true);
        card.setFocusableInTouchMode(true);

        LinearLayout.LayoutParams params =
                new LinearLayout.LayoutParams(320,250);

        params.setMargins(20,20,20,20);

        card.setLayoutParams(params);


        // Each card gets its own drawable, which the focus listener below captures and restyles,
        // so changing the stroke affects only this card.
        GradientDrawable background = new GradientDrawable();

        background.setColor(Color.parseColor("#1E1E1E"));
        background.setCornerRadius(24f);
        background.setStroke(2,Color.parseColor("#333333"));

        card.setBackground(background);

        card.setElevation(8);

        ImageView icon = new ImageView(context);

        icon.setId(View.generateViewId());

        LinearLayout.LayoutParams iconParams =
                new LinearLayout.LayoutParams(100,100);

        iconParams.bottomMargin = 20;

        icon.setLayoutParams(iconParams);

        icon.setScaleType(ImageView.ScaleType.FIT_CENTER);


        TextView title = new TextView(context);

        title.setId(View.generateViewId());

        title.setTextColor(Color.WHITE);
        // setTextSize takes scaled pixels here, unlike the pixel layout values.
        title.setTextSize(20);
        title.setGravity(Gravity.CENTER);
        title.setMaxLines(1);


        TextView desc = new TextView(context);

        desc.setId(View.generateViewId());

        desc.setTextColor(Color.parseColor("#AAAAAA"));

        desc.setTextSize(13);

        desc.setGravity(Gravity.CENTER);

        desc.setPadding(0,10,0,0);

        // Add order fixes the child indices 0, 1 and 2 that onBindViewHolder reads back;
        // reordering or inserting a view here breaks the casts there.
        card.addView(icon);
        card.addView(title);
        card.addView(desc);


        card.setOnFocusChangeListener((v, hasFocus) -> {

            // Focus grows the card by 8 percent and lifts it 20 px over 180 ms; losing focus
            // animates back to normal size and height.
            v.animate()
                    .scaleX(hasFocus ? 1.08f : 1.0f)
                    .scaleY(hasFocus ? 1.08f : 1.0f)
                    .translationZ(hasFocus ? 20f : 0f)
                    .setDuration(180)
                    .start();


            if (hasFocus) {

                // A thicker amber stroke marks the focused card; the unfocused branch restores the
                // exact width and color set at creation.
                background.setStroke(
                        4,
                        Color.parseColor("#FFBB33"));

            } else {

                background.setStroke(
                        2,
                        Color.parseColor("#333333"));
            }

        });

        return new ViewHolder(card);
    }


    @Override
    public void onBindViewHolder(
            ViewHolder holder,
            Object item) {

        // Items must be SettingsItem; any other type throws ClassCastException.
        SettingsItem settingsItem =
                (SettingsItem)item;


        LinearLayout layout =
                (LinearLayout)holder.view;


        ImageView icon =
                (ImageView)layout.getChildAt(0);


        TextView title =
                (TextView)layout.getChildAt(1);


        TextView desc =
                (TextView)layout.getChildAt(2);


        icon.setImageResource(settingsItem.iconRes);

        title.setText(settingsItem.title);

        desc.setText(settingsItem.description);
    }


    @Override
    public void onUnbindViewHolder(
            ViewHolder holder) {
    }

}
