/*
 * On click, copies AFine's static user name, thread count and speed limit into AEditor's static
 * fields, then posts FinishRunnable 50 ms later on the clicked view.
 */
package honey.nivax.idm.one;

import android.view.View;

final class FineApplyListener implements View.OnClickListener {

    final AFine fine;

    FineApplyListener(AFine fine0) {
        fine = fine0;
    }

    public final void onClick(View view) {
        //apply the chosen values to the editor.
        AEditor.userAgent = AFine.userName.substring(0);
        AEditor.threadLimit = AFine.threadCount;
        AEditor.speedLimit = AFine.speedLimit;
        view.postDelayed(new FinishRunnable(this), 50);
    }

}
