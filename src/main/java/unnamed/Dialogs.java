/*
 * Builds and immediately shows Android alert dialogs on the given context, logging each message
 * under the "hiho" tag; showAlert offers one OK button, showConfirm a yes/no pair wired to the
 * caller's listeners.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;

public final class Dialogs {
  // random int in [0, limit)
  private static int randomBelow(int limit) { return (int) (Math.random() * limit); }
  
  private static void showAlert(Context context, String message) {
    AlertDialog.Builder b = new AlertDialog.Builder(context);
    b.setMessage(message);
    // A null listener means pressing OK just dismisses the dialog.
    b.setNeutralButton("OK", null);
    Log.d("hiho", "Showing alert dialog: " + message);
    AlertDialog a = b.create();
    a.show();
  }

  private static void showConfirm(Context context,
      String message, String promptYes, String promptNo,
      DialogInterface.OnClickListener listenerYes,
      DialogInterface.OnClickListener listenerNo) {
    AlertDialog.Builder b = new AlertDialog.Builder(context);
    b.setMessage(message);
    b.setPositiveButton(promptYes, listenerYes);
    b.setNegativeButton(promptNo, listenerNo);
    Log.d("hiho", "Showing yesNo dialog: " + message);
    AlertDialog a = b.create();
    a.show();
  }
}
