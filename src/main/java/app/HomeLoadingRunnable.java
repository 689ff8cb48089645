package app;

import id.co.melleno.mone.HomeActivity;

/**
 * Packages the loading-dialog step as a Runnable that shows the message given at construction when
 * run.
 */
public class HomeLoadingRunnable implements Runnable {
    public final HomeActivity activity;
    public final String text;

    public HomeLoadingRunnable(HomeActivity activity, String text) {
        this.activity = activity;
        this.text = text;
    }

    @Override
    public void run() {
        activity.loadingDialog.showWithMessage(text);
    }
}
