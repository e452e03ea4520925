package app.telnenia.corbit;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.leanback.app.DetailsSupportFragment;
import androidx.leanback.widget.Action;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.ClassPresenterSelector;
import androidx.leanback.widget.DetailsOverviewRow;
import androidx.leanback.widget.FullWidthDetailsOverviewRowPresenter;

import app.telnenia.corbit.model.Channel;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

/**
 * TV details of the channel in the activity's "Movie" extra, with one action that plays it.
 */
public class VideoDetailsFragment extends DetailsSupportFragment {

    private static final long ACTION_PLAY = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Channel channel = (Channel) requireActivity().getIntent().getSerializableExtra("Movie");

        FullWidthDetailsOverviewRowPresenter rowPresenter =
                new FullWidthDetailsOverviewRowPresenter(new DetailsDescriptionPresenter());
        rowPresenter.setBackgroundColor(
                ContextCompat.getColor(requireContext(), R.color.fastlane_background));
        rowPresenter.setOnActionClickedListener(action -> {
            if (action.getId() == ACTION_PLAY) {
                Intent intent = new Intent(getActivity(), PlaybackActivity.class);
                intent.putExtra("Movie", channel);
                startActivity(intent);
            }
        });

        DetailsOverviewRow row = new DetailsOverviewRow(channel);
        row.setImageDrawable(
                ContextCompat.getDrawable(requireContext(), R.drawable.image_placeholder));
        Glide.with(this).load(channel.image).into(new CustomTarget<Drawable>() {
            @Override
            public void onResourceReady(@NonNull Drawable resource,
                                        @Nullable Transition<? super Drawable> transition) {
                row.setImageDrawable(resource);
            }

            @Override
            public void onLoadCleared(@Nullable Drawable placeholder) {
            }
        });

        ArrayObjectAdapter actions = new ArrayObjectAdapter();
        actions.add(new Action(ACTION_PLAY, "Play"));
        row.setActionsAdapter(actions);

        ClassPresenterSelector selector = new ClassPresenterSelector();
        selector.addClassPresenter(DetailsOverviewRow.class, rowPresenter);
        ArrayObjectAdapter rows = new ArrayObjectAdapter(selector);
        rows.add(row);
        setAdapter(rows);
    }
}
