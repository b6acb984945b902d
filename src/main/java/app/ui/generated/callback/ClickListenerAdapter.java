/*
 * Forwards each click to its callback's handleClick with a source id fixed at construction.
 * Neither field ever changes, so an adapter always reports the same id to the same owner. That
 * owner's switch on the id picks the action.
 */
package app.ui.generated.callback;

import android.view.View;

/**
 * Click listener that hands the click on to a binding together with the id it was created with,
 * so one binding method can serve all of its clickable views.
 */
public final class ClickListenerAdapter implements View.OnClickListener {
    private final ClickCallback callback;
    private final int sourceId;

    public ClickListenerAdapter(ClickCallback callback, int sourceId) {
        this.callback = callback;
        this.sourceId = sourceId;
    }

    @Override
    public void onClick(View view) {
        callback.handleClick(sourceId, view);
    }

    public interface ClickCallback {
        void handleClick(int sourceId, View view);
    }
}
