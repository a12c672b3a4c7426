// Working replacement for Toasty (es.dmoral.toasty, not served by the registry): error() makes a
// short toast of the message for the caller to show (a plain toast: custom toast views are
// deprecated since API 30).
package es.dmoral.toasty;

import android.content.Context;
import android.widget.Toast;

public class Toasty {
    public static Toast error(Context context, CharSequence message) {
        return Toast.makeText(context, message, Toast.LENGTH_SHORT);
    }
}
