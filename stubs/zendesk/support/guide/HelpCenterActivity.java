// Stand-in for the Zendesk help centre (not on Maven Central): a plain screen instead of the hosted help articles.
package zendesk.support.guide;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import zendesk.core.AnonymousIdentity;
import zendesk.core.Zendesk;

public class HelpCenterActivity extends Activity {

    public static Builder builder() {
        return new Builder();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AnonymousIdentity identity = Zendesk.INSTANCE.getIdentity();
        TextView text = new TextView(this);
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        text.setPadding(padding, padding, padding, padding);
        StringBuilder shown = new StringBuilder("Help centre");
        if (identity != null) {
            // Shows who the help centre was opened for; either part may be null.
            for (String part : new String[] {identity.getName(), identity.getEmail()}) {
                if (part != null) {
                    shown.append('\n').append(part);
                }
            }
        }
        text.setText(shown);
        setContentView(text);
    }

    public static final class Builder {
        public void show(Context context) {
            Intent intent = new Intent(context, HelpCenterActivity.class);
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        }
    }
}
