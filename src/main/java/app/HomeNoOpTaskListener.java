package app;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import id.co.melleno.mone.HomeActivity;

/**
 * Completion listener that does nothing with the task, whatever its outcome.
 */
public class HomeNoOpTaskListener implements OnCompleteListener<Void> {

    public HomeNoOpTaskListener(HomeActivity activity) {
        // No operation
    }

    @Override
    public void onComplete(Task<Void> task) {
        // No operation
    }
}
