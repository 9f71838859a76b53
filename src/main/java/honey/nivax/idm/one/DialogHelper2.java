/*
 * Builds and closes the app's confirmation dialog over the main activity. show inflates one
 * layout, sets cancel to DismissClickListener, and for each type sets the text and the OK button's
 * listener (type 1 also a third button). Every listener that show installs calls dismissLater,
 * which posts DismissTask so that dismiss runs 50 ms later. The static dialog field holds the
 * dialog that dismiss closes and clears.
 */
package honey.nivax.idm.one;

import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import honey.nivax.idm.one.download.DownloadStore;

final class DialogHelper2 {

    /**
     * The dialog last stored by show, or null once dismissed or when showing failed; each show
     * call replaces it.
     */
    private static AlertDialog dialog;
    
    /**
     * Any error from dismissing is swallowed, and the field is reset to null either way, so a
     * second call does nothing.
     */
    public static void dismiss() {
        if(dialog!=null) {
            try {
                dialog.dismiss();
            } catch (Throwable e) {

            }
        }
        dialog = null;
    }
    
    public static void dismissLater() {
        // A Handler created with no Looper argument binds to the calling thread's Looper, so the
        // caller must be on a Looper thread such as the UI thread; dismiss then runs on that same
        // thread.
        new android.os.Handler().postDelayed(new DismissTask(), 50);
    }

    /**
     * type picks the text and the OK action. 1 delete plus a clear button, 2 archive, 3 clear list, 4
     * stop, 5 exit, 6 save dirs, 7 rating bar; other values show only cancel and OK.
     */
    public static void show(int type) {
        // Nothing is built or shown when there is no main activity or it is finishing.
        if(Main.mainActivity!=null&&!Main.mainActivity.isFinishing()) {
            LayoutInflater inflater = Main.mainActivity.getLayoutInflater();
            View view = inflater.inflate(R.layout.activity_dialog, null);
            TextView textField = (TextView)view.findViewById(R.id.dialog_text);
            textField.setTextColor(ItemHolder.textColor);
            Button dialogCanc = (Button)view.findViewById(R.id.dialog_canc);
            Button dialogButt = (Button)view.findViewById(R.id.dialog_okay);
            Button dialogLoad = (Button)view.findViewById(R.id.dialog_load);
            // Cancel and OK start enabled with their default texts; the cases below replace the
            // text and listeners as needed.
            Main.styleButtonEnabled(dialogCanc, true);
            Main.styleButtonEnabled(dialogButt, true);
            dialogCanc.setText(R.string.canc);
            dialogButt.setText(R.string.okay);
            dialogCanc.setOnClickListener(new DismissClickListener());
            switch(type) {
            case 1:
                textField.setText(R.string.s2902);
                dialogButt.setOnClickListener(new DeleteClickListener());
                dialogButt.setText(R.string.s2904);
                // Of the types handled here, only type 1 makes the third button visible: OK
                // deletes the selection and this button clears it instead.
                dialogLoad.setVisibility(View.VISIBLE);
                dialogLoad.setText(R.string.s2903);
                Main.styleButtonEnabled(dialogLoad, true);
                dialogLoad.setOnClickListener(new ClearClickListener());
            break;
            case 2:
                textField.setText(R.string.new19);
                dialogButt.setOnClickListener(new ArchiveClickListener());
                break;
            case 7:
                // Calls Pref.setRateApp(9) as soon as the rating dialog is built; the rating bar
                // takes OK's place and cancel gets its own label.
                Pref.setRateApp(9);
                RatingBar ratingBar = (RatingBar)view.findViewById(R.id.rate_bar);
                ratingBar.setVisibility(View.VISIBLE);
                ratingBar.setOnRatingBarChangeListener(new RatingListener());
                dialogButt.setVisibility(View.GONE);
                dialogCanc.setText(R.string.s2252);
                textField.setText(R.string.s2765);
                break;
            case 3:
                // When the list for the current fullMode and typeFilter is empty, show returns
                // before anything is displayed and leaves the dialog field unchanged.
                if(DownloadStore.getList(Main.fullMode, Main.typeFilter).size()!=0) {
                    textField.setText(R.string.s3077);
                    dialogButt.setOnClickListener(new ClearListClickListener());
                } else {
                    return;
                }
                break;
            case 4:
                textField.setText(R.string.s2512);
                dialogButt.setOnClickListener(new StopClickListener());
                break;
            case 5:
                textField.setText(R.string.s3581);
                dialogButt.setOnClickListener(new ExitClickListener());
                break;
            case 6:
                textField.setText(Util.getString(R.string.s3431) + "\n\n" + Util.getString(R.string.s3601) + "\n\n" + Util.getString(R.string.set02) + "\n" + Util.extraDir);
                dialogButt.setOnClickListener(new SaveDirsClickListener());
                break;
            }
            // If showing or styling throws, dialog stays null, so a later dismiss has nothing to
            // close.
            try {
                dialog = Main.showContentDialog(Main.mainActivity, view);
                dialog.getWindow().setBackgroundDrawableResource(Util.dialogBackground());
            } catch (Throwable e) {
                dialog = null;
            }
            // Only the rating dialog sends one analytics event labeled with the app's versionName
            // and dispatches queued hits at once; any failure, including the package lookup, is
            // ignored.
            if (type == 7) {
                try {
                    Tracker t = GoogleAnalytics.getInstance(Util.appContext)
                            .newTracker("UA-XXXXXXXX-X");
                    t.send(new HitBuilders.EventBuilder()
                            .setCategory("Main")
                            .setAction("Old")
                            .setLabel(
                                    Util.appContext
                                            .getPackageManager()
                                            .getPackageInfo(
                                                    Util.appContext.getPackageName(), 0).versionName)
                            .build());
                    GoogleAnalytics.getInstance(Util.appContext).dispatchLocalHits();
                } catch (Throwable e) {

                }
            }
        }
    }

}
