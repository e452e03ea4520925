/*
 * Presents any item as a padded white-on-dark-gray TextView that shows the item's toString(). A
 * new TextView is created for each view holder, and unbinding does nothing.
 */
package app.telnenia.corbit;

import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.leanback.widget.Presenter;

/**
 * Basic presenter for grid items
 */
public class GridItemPresenter extends Presenter {
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {
        TextView view = new TextView(parent.getContext());
        // Both focus flags are needed so D-pad navigation can select the card and trigger its
        // focus state.
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);
        view.setPadding(20, 20, 20, 20);
        view.setTextColor(Color.WHITE);
        view.setBackgroundColor(Color.DKGRAY);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, Object item) {
        ((TextView) viewHolder.view).setText(item.toString());
    }

    @Override
    public void onUnbindViewHolder(ViewHolder viewHolder) {
    }
}
