package honey.nivax.idm.one;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import honey.nivax.idm.one.download.CredentialStore;
import honey.nivax.idm.one.download.DownloadEntry;

/**
 * Screen for a download's name, thread count and speed limit. The values are held in public static
 * fields that outlive the activity.
 */
public class AFine extends Activity {

    TextView threadText;
    TextView speedText;
    private SeekBar threadSeek;
    private SeekBar speedSeek;
    private Button okayButton;
    private Button cancelButton;

    // Edit
    static EditText userEdit;

    public static String userName;
    public static int threadCount;
    public static int speedLimit;
    public static String defaultName;
    public static int defaultThreadCount;
    public static int defaultSpeedLimit;

    private static DownloadEntry entry;
    private static String url, fileName;

    static Activity activity;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Recreate
        if (!Util.isReady(getApplicationContext())) Pref.applyPreferences();

        // Set theme
        setTheme(Util.getThemeRes());

        // setTheme above must run before this call and before any view is inflated, or the theme
        // is not applied to the layout.
        super.onCreate(savedInstanceState);

        // Hide title
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Layout and Size
        try {

            // requestWindowFeature must be called before setContentView, or the platform throws.
            setContentView(R.layout.activity_fine);

        } catch (Throwable err) {

            // Error
            finish();

            return;

        }

        // Cannot establish file
        if (AEditor.fileName == null || AEditor.url == null) {

            // Both values are read below; without either there is nothing to configure, so the
            // screen closes.
            finish();

            return;

        }

        // Reference
        activity = this;

        // Get browser user-agent
        if (Util.userAgent == null) {

            try {

                WebSettings settings = null;

                // Building a WebView can throw where none is available, and the catch falls back
                // to the first built-in agent. The result is kept in Util.userAgent, so this runs
                // at most once per process unless that is cleared.
                settings = new WebView(activity).getSettings();

                Util.userAgent = settings.getUserAgentString();

            } catch (Throwable ignored) {

                Util.userAgent = Util.userAgents[0];

            }

        }

        // Download name title
        ((TextView) findViewById(R.id.fine_user_name)).setText(Util.getString(R.string.s3100) + ":");

        // User-agent and referrer list
        ((ImageButton) findViewById(R.id.fine_user_list)).setImageResource(Pref.themeIndex == 0 ? R.drawable.edit_list : R.drawable.edit_list_black);

        ((ImageButton) findViewById(R.id.fine_user_list)).setOnClickListener(new FineDialogClickListener(this));

        // User-name edit box
        userEdit = (EditText) findViewById(R.id.fine_user_edit);

        // Thread count seek bar
        threadSeek = (SeekBar) findViewById(R.id.fine_thrd_seek);

        // Max connection speed seek bar
        speedSeek = (SeekBar) findViewById(R.id.fine_sped_seek);

        // Thread count text
        threadText = (TextView) findViewById(R.id.fine_thrd_text);

        // Max connection speed text
        speedText = (TextView) findViewById(R.id.fine_sped_text);

        // Initial thread count range
        threadSeek.setMax(8);

        // Initial max speed limit range
        speedSeek.setMax(945);

        // Find buttons
        cancelButton = (Button) findViewById(R.id.fine_canc);
        okayButton = (Button) findViewById(R.id.fine_okay);

        // Enable buttons
        Main.styleButtonEnabled(cancelButton, true);
        Main.styleButtonEnabled(okayButton, true);

        // Button names
        cancelButton.setText(R.string.edtedit);
        okayButton.setText(R.string.canc);

        // Set on-click listeners
        cancelButton.setOnClickListener(new FineApplyListener(this));
        okayButton.setOnClickListener(new FinishDelayClickListener(this));

        // Setup
        try {

            // Get browser download data
            if (AEditor.currentItem == null) {

                // A null source string throws on substring, and the catch below closes the screen.
                url = AEditor.url.substring(0);

                fileName = AEditor.fileName.substring(0);

            } else {

                url = AEditor.currentItem.url.substring(0);

                fileName = AEditor.currentItem.fileName.substring(0);

            }

            // Update button
            Main.styleButtonEnabled(cancelButton, !(fileName.length() == 0 || url.length() == 0));

            // Copy global variables
            userName = AEditor.userAgent.substring(0);

            // An empty name and a zero thread count or speed mean not set; they are filled from
            // the defaults further down.
            threadCount = AEditor.threadLimit;

            speedLimit = AEditor.speedLimit;

            // Get default values
            entry = CredentialStore.find(Util.host(url));

            // With no saved entry for this key, the app-wide preferences supply the defaults.
            if (entry == null) {

                // Use global
                defaultName = Util.defaultUserAgent();

                defaultThreadCount = Pref.getThreads();

                defaultSpeedLimit = Pref.getSpeed();

            } else {

                // Use tracked values
                defaultName = entry.user.substring(0);

                defaultThreadCount = entry.threads;

                // A saved speed of 0 means unset and falls back to the global one. A saved thread
                // count of 0 is kept as is.
                defaultSpeedLimit = entry.speed;

                // Global if not set
                if (defaultSpeedLimit == 0) {

                    defaultSpeedLimit = Pref.getSpeed();

                }

            }

            // Set default values
            if (userName.length() == 0) {

                userName = defaultName.substring(0);

            }

            // Check if already set
            if (threadCount == 0) {

                threadCount = defaultThreadCount;

            }

            if (speedLimit == 0) {

                speedLimit = defaultSpeedLimit;

            }

        } catch (Throwable ignored) {

            // Unexpected error, close activity
            finish();

            return;

        }

        // Setup edit box
        userEdit.setText(userName);

        // Activate enter key
        userEdit.setOnKeyListener(new EnterKeyListener());

        // Activate text constraint
        userEdit.addTextChangedListener(new TrimTextWatcher(this));

        // Activate thread count seek bar
        threadSeek.setOnSeekBarChangeListener(new ThreadSeekListener(this));

        // Activate max speed seek bar
        speedSeek.setOnSeekBarChangeListener(new SpeedSeekListener(this));

        // Setup thread count bar
        threadSeek.setProgress(threadCount - 1);

        // Set thread count if seek bar doesn't change
        if (threadSeek.getProgress() == 0) {

            // Progress is threadCount - 1 on a 0 to 8 bar, so 1 to 9 threads, and speedLimit - 16
            // on a 0 to 945 bar, so 16 to 961, where 961 shows "MAX". The change listener fires
            // only when progress moves off its starting 0. So for 1 thread or speed 16 the text is
            // set here directly. setProgress clamps out-of-range values to the bar's ends.
            threadText.setText(": " + threadCount);

        }

        // Setup speed bar
        speedSeek.setProgress(speedLimit - 16);

        // Set speed if seek bar doesn't change
        if (speedSeek.getProgress() == 0) {

            // Message
            String message = ": " + (speedLimit == 961 ? "MAX" : Util.formatLimit(speedLimit));

            // Display message
            speedText.setText(message);

        }

    }

    @Override
    protected void onPause() {

        FineDialogHolder.dismissDialog();

        super.onPause();

    }

}
