/*
 * Completion listener that ignores both the HomeActivity passed to it and the task result, so
 * attaching it has no effect on the task.
 */
package app;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import id.co.melleno.mone.HomeActivity;

public class UserTopicNoOpListener implements OnCompleteListener<Void> {

    public UserTopicNoOpListener(HomeActivity activity) {
        // No operation
    }

    @Override
    public void onComplete(Task<Void> task) {
        // No operation
    }
}
