/*
 * Shows or hides the history fragment's banner container by scroll direction: positive dy fades it
 * in when it is not already visible, negative dy hides it at once, and zero dy changes nothing.
 */
package lab.yahami.igetter.fragments;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import lab.yahami.igetter.utils.AnimUtils;

class HistoryScrollListener extends RecyclerView.OnScrollListener {
    /**
     * Reads the fragment's package-private banner container directly, so both classes must stay in
     * one package.
     */
    final HistoryFragment fragment;

    HistoryScrollListener(HistoryFragment historyFragment) {
        super();
        fragment = historyFragment;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);

        if (dy > 0) {
            if (fragment.mAdViewLayout.getVisibility() != View.VISIBLE) {
                AnimUtils.showAnimationFadeIn(fragment.mAdViewLayout);
            }
        } else if (dy < 0) {
            fragment.mAdViewLayout.setVisibility(View.GONE);
        }
    }
}
