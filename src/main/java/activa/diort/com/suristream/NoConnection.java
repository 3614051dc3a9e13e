/*
 * Screen shown when there is no connection. Retry starts MainActivity with CLEAR_TOP and finishes
 * itself, so this screen leaves the back stack and MainActivity runs again.
 */
package activa.diort.com.suristream;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

/**
 * Says that there is no network connection; its button tries again through MainActivity.
 */
public class NoConnection extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_no_connection);
        findViewById(R.id.btRetry).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(NoConnection.this, MainActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
                finish();
            }
        });
    }
}
