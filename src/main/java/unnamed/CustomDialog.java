/*
 * Builds an untitled AppCompat dialog from a layout, sends clicks on the listed view ids to one
 * listener, and sizes and places its window each time it starts. The constructor sets the content
 * and the click listeners at once, so findViewById works before show. The setters only store the
 * width and whether the back key is blocked. onStart and onKeyDown read those values later.
 */
package unnamed;

import android.content.Context;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatDialog;

/**
 * A dialog made from a layout; clicks on the given view ids go to its listener.
 */
public class CustomDialog extends AppCompatDialog implements View.OnClickListener {

    public interface OnDialogItemClickListener {
        void onCustomDialogItemClick(CustomDialog dialog, View view);
    }

    private OnDialogItemClickListener onDialogItemClickListener;
    private boolean keyDownForbid;
    private int dialogWidth = WindowManager.LayoutParams.WRAP_CONTENT;
    private final int gravity;
    private final boolean fullScreen;

    /**
     * Every id in listenedItems must exist in the layout. A missing id makes findViewById return
     * null, and the loop then throws NullPointerException.
     */
    public CustomDialog(Context context, int layoutResID, int[] listenedItems, boolean fullScreen, int gravity) {
        super(context);
        this.gravity = gravity;
        this.fullScreen = fullScreen;
        // The window feature must be requested before setContentView; Android throws
        // AndroidRuntimeException if content is already added.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        // Set here rather than in onCreate, so callers can look up views before the first show.
        setContentView(layoutResID);
        for (int id : listenedItems) {
            findViewById(id).setOnClickListener(this);
        }
    }

    /**
     * The views of the dialog's own layout, which callers look up by id.
     */
    @NonNull
    @Override
    public <T extends View> T findViewById(int id) {
        return super.findViewById(id);
    }

    public OnDialogItemClickListener getOnDialogItemClickListener() {
        return onDialogItemClickListener;
    }

    public void setOnDialogItemClickListener(OnDialogItemClickListener listener) {
        this.onDialogItemClickListener = listener;
    }

    /**
     * The new width takes effect only at the next onStart, and fullScreen overrides it.
     */
    public void setDialogWidth(int width) {
        this.dialogWidth = width;
    }

    public void setIsDismissTouchOut(boolean dismissTouchOut) {
        setCanceledOnTouchOutside(dismissTouchOut);
    }

    public void setKeyDownForbid(boolean forbid) {
        this.keyDownForbid = forbid;
    }

    @Override
    protected void onStart() {
        super.onStart();
        Window window = getWindow();
        if (window != null) {
            // A gravity of 0, which equals Gravity.NO_GRAVITY, becomes CENTER. For example,
            // passing 0 centres the dialog, while Gravity.BOTTOM docks it at the bottom.
            window.setGravity(gravity == 0 ? Gravity.CENTER : gravity);
            int width = fullScreen ? WindowManager.LayoutParams.MATCH_PARENT : dialogWidth;
            window.setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, @NonNull KeyEvent event) {
        // Returning true consumes the back key, so the dialog stays open. Every other key passes
        // through.
        if (keyDownForbid && keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View view) {
        // With no listener set, clicks on the listened views do nothing.
        if (onDialogItemClickListener != null) {
            onDialogItemClickListener.onCustomDialogItemClick(this, view);
        }
    }
}
