/*
 * Base activity whose onCreate runs a fixed sequence. It sets the subclass's layout and stores the
 * launching Intent's data string in UrlHolder.url, which is null when the Intent carries no data.
 * It then calls findViews, initWebView and initListeners in that order, so web view setup can use
 * found views and the stored URL.
 */
package app.common.ui.base;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

public abstract class BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        UrlHolder.url = getIntent().getDataString();
        findViews();
        initWebView();
        initListeners();
    }

    public abstract int getLayoutId();

    public abstract void findViews();

    public abstract void initWebView();

    public abstract void initListeners();

    public void enterFullScreen() {
        // Immersive sticky hides the status and navigation bars until the user swipes; the layout
        // flags keep content sized as if the bars were absent, so it does not jump when they
        // reappear.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
    }
}
