/*
 * Shows the settings menu as a three-column grid of cards and routes clicks by each card's title:
 * three titles open other activities, and the Version card counts rapid taps before opening the
 * developer screen. setupGrid runs in onCreate to build the fixed list of seven items and attach
 * the click listener.
 */
package app.telnenia.corbit;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.leanback.app.VerticalGridSupportFragment;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.OnItemViewClickedListener;
import androidx.leanback.widget.VerticalGridPresenter;

import app.telnenia.corbit.model.SettingsItem;

public class SettingsFragment extends VerticalGridSupportFragment {

    private AppUpdater appUpdater;

    /**
     * Tap counter state for the Version card; it lives as long as this fragment instance.
     */
    private int versionClickCount = 0;
    private long lastVersionClick = 0;

    private final OnItemViewClickedListener itemClickListener =
        (itemViewHolder, item, rowViewHolder, row) -> {

            SettingsItem settingsItem = (SettingsItem) item;

            // The switch keys on the title string shown on the card, so a title edited in
            // setupGrid must be edited in the matching case too; titles with no case do nothing.
            switch (settingsItem.title) {

                case "Updates":

                    startActivity(new Intent(getActivity(),
                            UpdateActivity.class));
                    break;
                case "About":

                    startActivity(new Intent(getActivity(),
                            AboutActivity.class));
                    break;
                case "Developer":
                    startActivity(new Intent(getActivity(),
                            LogViewerActivity.class));
                    break;
                case "Version":

                    // Tapping "Version" 8 times within 3s gaps opens the developer screen
                    long now = System.currentTimeMillis();

                    // A gap over 3000 ms resets the count before this tap is added, so the tap
                    // after a pause counts as 1; taps at 0, 1, through 7 seconds reach 8 on the
                    // eighth.
                    if (now - lastVersionClick > 3000) {
                        versionClickCount = 0;
                    }

                    lastVersionClick = now;

                    versionClickCount++;

                    if (versionClickCount >= 8) {

                        // Reset before launching so returning to this screen needs a fresh run of
                        // eight taps.
                        versionClickCount = 0;

                        startActivity(new Intent(
                                getActivity(),
                                DeveloperActivity.class));
                    }

                    break;
            }


        };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setupGrid();

        // Built after the grid, with the host activity; requireActivity throws if the fragment is
        // not attached.
        appUpdater = new AppUpdater(requireActivity());
    }

    private void setupGrid() {

        setTitle("TelneNia Settings");

        VerticalGridPresenter presenter =
                new VerticalGridPresenter();

        // Seven items in three columns lay out as rows of 3, 3 and 1.
        presenter.setNumberOfColumns(3);

        setGridPresenter(presenter);

        ArrayObjectAdapter adapter =
                new ArrayObjectAdapter(
                        new SettingsCardPresenter());

        adapter.add(new SettingsItem(
                "Player",
                "Playback settings",
                R.drawable.ic_player));

        adapter.add(new SettingsItem(
                "Appearance",
                "Theme and UI",
                R.drawable.ic_theme));

        adapter.add(new SettingsItem(
                "Network",
                "Connection settings",
                R.drawable.ic_network));

        adapter.add(new SettingsItem(
                "Updates",
                "Version management",
                R.drawable.ic_update));

        adapter.add(new SettingsItem(
                "About",
                "App version 2",
                R.drawable.ic_about));

        adapter.add(new SettingsItem(
                "Developer",
                "Application logs",
                R.drawable.ic_developer));

        adapter.add(new SettingsItem(
                "Version",
                "v2",
                R.drawable.ic_info));

        setAdapter(adapter);

        setOnItemViewClickedListener(itemClickListener);
    }

    @Override
    public void onViewCreated(View view,
                              Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);

        // Pixel padding applied after the framework creates the grid view.
        view.setPadding(80, 100, 80, 50);
    }
}
