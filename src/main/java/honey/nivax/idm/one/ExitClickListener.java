package honey.nivax.idm.one;

import android.view.View;

final class ExitClickListener implements View.OnClickListener {
    
    public ExitClickListener() {
        super();
    }

    @Override
    public final void onClick(View v) {
        DialogHelper2.dismissLater();
        // Closes the dialog first, then exits through Main.exitApp.
        Main.exitApp();
    }

}
