// The libvlc stand-in (host side, for tests and the start): libvlc-all 3.x's Dialog. The stand-in
// asks nothing and nothing reacts to its errors, so it shows no dialog.
package org.videolan.libvlc;

import org.videolan.libvlc.interfaces.ILibVLC;

public abstract class Dialog {
    public static void setCallbacks(ILibVLC libVLC, Callbacks callbacks) {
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
    }

    public static class LoginDialog extends Dialog {
    }

    public static class QuestionDialog extends Dialog {
        /**
         * The answer is dropped here; libvlc's postAction sends the chosen action back to the
         * input waiting on the question.
         */
        public void postAction(int action) {
        }
    }

    public static class ProgressDialog extends Dialog {
    }
}
