/*
 * Holds one download row's views and the bitmap, canvas and paints for its progress bar;
 * DownloadAdapter.getView stores it as the row's tag. Static fields carry values shared by every
 * row, such as barWidth, emptyView and textColor.
 */
package honey.nivax.idm.one;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public final class ItemHolder {
    /**
     * In DownloadAdapter, barPaint paints the bar background, donePaint the stage 11 and 15 fill,
     * and idlePaint the progress and finished fill.
     */
    public Paint barPaint = new Paint();
    public Paint idlePaint = new Paint();
    public Paint donePaint = new Paint();
    public TextView nameView;
    public TextView sizeView;
    public TextView speedView;
    public TextView timeView;
    public ImageView progressIcon;
    public ImageView statusIcon;
    public ImageView typeIcon;
    public RelativeLayout rowLayout;
    public RelativeLayout actionLayout;
    public Bitmap barBitmap;
    public Canvas barCanvas;
    public static boolean enabled = true;
    public static float density;
    public static View emptyView;
    public static int textColor = 0;
    public static int accentColor = 0;
    public static int barWidth;
    public static int screenHeight;
}
