/*
 * Preference click handler that starts an ACTION_SENDTO mailto intent addressed to the act44
 * string. The subject is app_name followed by Util.getVersion, so a mail app opens a prefilled new
 * message.
 */
package honey.nivax.idm.one;

import android.content.Intent;
import android.net.Uri;
import android.preference.Preference;

final class FeedbackClickListener implements Preference.OnPreferenceClickListener {
    final Pref settings;

    FeedbackClickListener(final Pref settings) {
        this.settings = settings;
    }

    @Override
    public final boolean onPreferenceClick(final Preference preference) {
        final Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
        emailIntent.setData(Uri.fromParts("mailto", Util.getString(R.string.act44), null));
        emailIntent.putExtra(Intent.EXTRA_SUBJECT,
                Util.getString(R.string.app_name) + " " + Util.getVersion());
        Util.startActivity(emailIntent);
        return true;
    }
}
