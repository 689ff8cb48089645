/*
 * Scroll listener that asks the subclass for the next page once the list is scrolled to its end.
 * Subclasses supply the loading and last-page flags, and loadMore runs only while neither is set.
 * The RecyclerView must use a LinearLayoutManager, or the cast fails.
 */
package app.attendance;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public abstract class EndlessScrollListener extends RecyclerView.OnScrollListener {
    public abstract void loadMore();
    public abstract boolean isLoading();
    public abstract boolean isLastPage();

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        if (!isLoading() && !isLastPage()) {
            LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            if (layoutManager != null) {
                int totalItemCount = layoutManager.getItemCount();
                int visibleItemCount = layoutManager.getChildCount();
                // This is the position just past the last visible row, so it equals the item count
                // when the final item is on screen. For example, 5 visible rows starting at index
                // 15 give 20 for a 20-item list.
                int lastItemPosition = visibleItemCount + layoutManager.findFirstVisibleItemPosition();

                // Lists shorter than ten items never trigger loadMore.
                if (totalItemCount < 10) {
                    return;
                }

                if (lastItemPosition == totalItemCount) {
                    loadMore();
                }
            }
        }
    }
}
