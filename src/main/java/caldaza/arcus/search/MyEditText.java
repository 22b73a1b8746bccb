package caldaza.arcus.search;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

/**
 * Every constructor casts the context to ImeBackListener, so inflating this view with any other
 * context throws ClassCastException.
 */
public class MyEditText extends EditText {

    private ImeBackListener listener;

    public MyEditText(Context context) {
        super(context);
        listener = (ImeBackListener) context;
    }

    public MyEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        listener = (ImeBackListener) context;
    }

    public MyEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        listener = (ImeBackListener) context;
    }

    public MyEditText(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        listener = (ImeBackListener) context;
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {

        boolean handled;
        // The back key is handed to the listener before the IME consumes it, once per press
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_UP)
                listener.onBackPressed();
            // Returning true keeps both events of the press from reaching the IME.
            handled = true;
        } else {
            handled = super.onKeyPreIme(keyCode, event);
        }
        return handled;
    }

    public interface ImeBackListener {
        void onBackPressed ();
    }
}
