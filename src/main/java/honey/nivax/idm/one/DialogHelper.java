/*
 * Builds and shows pick-lists over the site screen and keeps the last shown dialog in a static
 * field so the item listeners can close it. showChoiceDialog picks the list by id: 2 lists the
 * user-agent labels, 1 lists hosts from the credential store's entries, and any other id does
 * nothing. A list is offered only while the site activity exists and is not finishing, and
 * showDialog sizes each dialog through Main.sizeDialog after showing it.
 */
package honey.nivax.idm.one;

import android.app.AlertDialog;

import honey.nivax.idm.one.download.CredentialStore;
import honey.nivax.idm.one.download.DownloadEntry;

import java.util.ArrayList;
import java.util.List;

final class DialogHelper {
    private static AlertDialog dialog;

    public static void dismissDialog() {
        if (dialog != null) {
            try {
                dialog.dismiss();
            } catch (Throwable ignored) {
            }
        }
        dialog = null;
    }

    private static boolean showDialog(final AlertDialog.Builder builder) {
        boolean isShown = false;
        try {
            dialog = builder.show();
            Main.sizeDialog(dialog, ASite.siteActivity, false);
            isShown = true;
        } catch (Throwable ignored) {
            // A failed show leaves no stale dialog for dismissDialog to close.
            dialog = null;
        }
        return isShown;
    }

    public static void showChoiceDialog(int id) {
        if (ASite.siteActivity != null && !ASite.siteActivity.isFinishing()) {
            final AlertDialog.Builder builder = new AlertDialog.Builder(ASite.siteActivity);
            builder.setCancelable(true);
            switch (id) {
                case 2:
                    builder.setItems(Util.userAgentLabels, new PresetClickListener());
                    showDialog(builder);
                    break;
                case 1:
                    final List<String> hosts = new ArrayList<>();
                    for (DownloadEntry entry : CredentialStore.getEntries(0)) {
                        hosts.add(entry.host);
                    }
                    final String[] hostsArray = hosts.toArray(new String[hosts.size()]);
                    // An empty host list shows no dialog at all.
                    if (hostsArray.length != 0) {
                        builder.setItems(hostsArray, new ItemClickListener(hostsArray));
                        showDialog(builder);
                    }
                    break;
                default:
            }
        }
    }
}
