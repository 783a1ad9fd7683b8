package fsv.rnw;

import androidx.activity.ComponentActivity;

/**
 * Base of the app's activities; the constructor's argument is the content layout id, 0 for none.
 */
public class ndu extends ComponentActivity {
    public ndu(int contentLayoutId) {
        super(contentLayoutId);
    }
}
