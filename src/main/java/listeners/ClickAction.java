package listeners;

import android.view.View;

import io.japp.jaltarel.AboutActivity;

import links.UrlOpener;

/**
 * A click handler that runs one of AboutActivity's numbered actions.
 */
public final class ClickAction implements View.OnClickListener {
    /**
     * Only 4 has an effect; any other number makes the click do nothing.
     */
    private final int action;
    private final AboutActivity activity;

    public ClickAction(int action, AboutActivity activity) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // 4: a subscriber manages or cancels the subscription on the store's page.
        if (action == 4) {
            UrlOpener.open(activity, "https://play.google.com/store/account/subscriptions");
        }
    }
}
