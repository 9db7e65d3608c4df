// The libvlc stand-in (host side, for tests and the start): libvlc-all 3.x's Dialog. The one dialog
// it shows is libvlc's error for a source MediaPlayer can't open (an ErrorMessage, to the callbacks
// set, on the main looper); it asks no questions, logins or progress.
package org.videolan.libvlc;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.videolan.libvlc.interfaces.ILibVLC;

public abstract class Dialog {
    public static final int TYPE_ERROR = 0;
    public static final int TYPE_LOGIN = 1;
    public static final int TYPE_QUESTION = 2;
    public static final int TYPE_PROGRESS = 3;

    protected final int mType;
    private final String mTitle;
    protected String mText;

    private static Callbacks sCallbacks;

    protected Dialog(int type, String title, String text) {
        mType = type;
        mTitle = title;
        mText = text;
    }

    public String getTitle() {
        return mTitle;
    }

    public static void setCallbacks(ILibVLC libVLC, Callbacks callbacks) {
        sCallbacks = callbacks;
    }

    static void displayError(String title, String text) {
        final Callbacks callbacks = sCallbacks;
        if (callbacks == null) return;
        final ErrorMessage error = new ErrorMessage(title, text);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callbacks.onDisplay(error);
            }
        });
    }

    public interface Callbacks {
        void onDisplay(ErrorMessage dialog);

        void onDisplay(LoginDialog dialog);

        void onDisplay(QuestionDialog dialog);

        void onDisplay(ProgressDialog dialog);

        void onCanceled(Dialog dialog);

        void onProgressUpdate(ProgressDialog dialog);
    }

    public static class ErrorMessage extends Dialog {
        private ErrorMessage(String title, String text) {
            super(TYPE_ERROR, title, text);
        }
    }

    public abstract static class IdDialog extends Dialog {
        protected IdDialog(int type, String title, String text) {
            super(type, title, text);
        }
    }

    public static class LoginDialog extends IdDialog {
        private LoginDialog(String title, String text) {
            super(TYPE_LOGIN, title, text);
        }
    }

    public static class QuestionDialog extends IdDialog {
        private QuestionDialog(String title, String text) {
            super(TYPE_QUESTION, title, text);
        }

        public void postAction(int action) {
            Log.d("VLC", "question '" + getTitle() + "' answered with action " + action);
        }
    }

    public static class ProgressDialog extends IdDialog {
        private ProgressDialog(String title, String text) {
            super(TYPE_PROGRESS, title, text);
        }
    }
}
