/*
 * Shows a single screen at full window brightness, for use as a light, without changing the system
 * brightness setting.
 */
package call.name.announcer.devani;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.AttributeSet;
import android.view.View;
import android.view.WindowManager;

public class ScreenLight extends AppCompatActivity {

    @Override
    public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
        return super.onCreateView(parent, name, context, attrs);
    }

    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        return super.onCreateView(name, context, attrs);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_screen_light);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // 1 is the maximum window brightness on the 0 to 1 scale; it only lasts while this window
        // is in front.
        params.screenBrightness = 1;
        getWindow().setAttributes(params);
    }
}
