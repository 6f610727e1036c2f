package unnamed;

import android.app.Activity;
import android.os.Bundle;

/**
 * Stand-in for Flutter's host activity: on create it makes the engine stand-in and hands it to
 * configureFlutterEngine, as the real host does. It renders nothing.
 */
public class BaseActivity extends Activity {
    public FlutterEngine flutterEngine;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        flutterEngine = new FlutterEngine();
        configureFlutterEngine(flutterEngine);
    }

    public void configureFlutterEngine(FlutterEngine engine) {
    }
}
