/*
 * Builds its keypad views in code when the layout inflates: a top row with the number line and a
 * delete key, then four rows of three keys taken from KEYS. Every key carries its key code in its
 * tag. Clicks go through DialpadClickListener to onKey, which edits the number line and opens the
 * drawer, while long presses come to onLongClick. Hardware keys can call onKey directly, since the
 * class is a View.OnKeyListener. The two setEnable flags decide whether '+' and the
 * answering-machine shortcut work.
 */
package de.zalriza.android.laborapp.gui;

import android.content.Context;
import android.provider.CallLog;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The dialpad drawer of the main screen: a number line and the twelve keys, built in code into
 * the drawer's content child. Long-pressing 1 dials the selected answering machine, long-pressing 0
 * types '+' and long-pressing delete clears the number.
 */
public class Dialpad extends SlidingDrawer implements View.OnKeyListener, View.OnLongClickListener {

    private static final int[][] KEYS = {
        {KeyEvent.KEYCODE_1, KeyEvent.KEYCODE_2, KeyEvent.KEYCODE_3},
        {KeyEvent.KEYCODE_4, KeyEvent.KEYCODE_5, KeyEvent.KEYCODE_6},
        {KeyEvent.KEYCODE_7, KeyEvent.KEYCODE_8, KeyEvent.KEYCODE_9},
        {KeyEvent.KEYCODE_STAR, KeyEvent.KEYCODE_0, KeyEvent.KEYCODE_POUND}
    };

    private TextView numberView;

    private boolean nonDtmfInput = false;

    private boolean tamInput = false;

    private AutoDialListener tamListener = null;

    public Dialpad(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The drawer's content child must be a LinearLayout, or this cast fails.
        final LinearLayout content = (LinearLayout) getContent();
        final Context context = getContext();
        // Touches between the keys must not reach the views below the open dialpad.
        content.setClickable(true);

        LinearLayout row = addRow(content);
        numberView = new TextView(context);
        numberView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 28);
        numberView.setGravity(Gravity.CENTER);
        numberView.setSingleLine(true);
        // Ellipsizing at the start keeps the last digits typed visible when the number is too long
        // to fit.
        numberView.setEllipsize(TextUtils.TruncateAt.START);
        row.addView(numberView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        row.addView(createKey(context, "\u232B", KeyEvent.KEYCODE_DEL),
                    new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));

        for (int[] keys : KEYS) {
            row = addRow(content);
            for (int keyCode : keys) {
                // keyChar gives each key its label, so a key's face always matches what onKey
                // types.
                row.addView(createKey(context, String.valueOf(keyChar(keyCode)), keyCode),
                            new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
            }
        }
    }

    private LinearLayout addRow(LinearLayout content) {
        LinearLayout row = new LinearLayout(getContext());
        row.setOrientation(LinearLayout.HORIZONTAL);
        // A height of 0 with weight 1 makes all five rows split the content height equally.
        content.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        return row;
    }

    private Button createKey(Context context, String label, int keyCode) {
        Button key = new Button(context);
        key.setText(label);
        key.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
        // The key code travels in the tag; DialpadClickListener hands it to onKey.
        key.setTag(Integer.valueOf(keyCode));
        key.setOnClickListener(new DialpadClickListener(this));
        key.setOnLongClickListener(this);
        return key;
    }

    /**
     * The character a key types, or 0 for keys that type none.
     */
    static char keyChar(int keyCode) {
        if (keyCode >= KeyEvent.KEYCODE_0 && keyCode <= KeyEvent.KEYCODE_9) {
            // Key codes 0 to 9 are consecutive, so KEYCODE_7 yields '0' + 7, which is '7'.
            return (char) ('0' + keyCode - KeyEvent.KEYCODE_0);
        }
        switch (keyCode) {
        case KeyEvent.KEYCODE_STAR:
            return '*';
        case KeyEvent.KEYCODE_POUND:
            return '#';
        // No key on the pad sends PLUS; it only comes from a long press on 0.
        case KeyEvent.KEYCODE_PLUS:
            return '+';
        default:
            return 0;
        }
    }

    /**
     * Types digits, '*', '#' (and '+' when non-DTMF input is enabled) or deletes the last
     * character; returns false for every other key. Typing opens a closed dialpad.
     */
    @Override
    public boolean onKey(View view, int keyCode, KeyEvent event) {
        char c = keyChar(keyCode);
        if (c == '+' && !nonDtmfInput) {
            // With non-DTMF input off, '+' is treated like an unknown key, so onKey returns false
            // without editing.
            c = 0;
        }
        String text = getText();
        if (c != 0) {
            setText(text + c);
        } else if (keyCode == KeyEvent.KEYCODE_DEL) {
            // Deleting from an empty number leaves it empty, but still counts as handled and still
            // opens the drawer.
            setText(text.length() > 0 ? text.substring(0, text.length() - 1) : text);
        } else {
            return false;
        }
        if (!isOpened()) {
            open();
        }
        return true;
    }

    @Override
    public boolean onLongClick(View key) {
        int keyCode = ((Integer) key.getTag()).intValue();
        // When this method returns false, Android still performs the normal click on release, so a
        // long press on 1 without the answering-machine setup just types 1.
        if (keyCode == KeyEvent.KEYCODE_1 && tamInput && tamListener != null) {
            tamListener.onAutoDial();
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_0 && nonDtmfInput) {
            // onKey never reads the event, so passing null is fine here. The result is true,
            // because '+' is allowed in this branch.
            return onKey(key, KeyEvent.KEYCODE_PLUS, null);
        } else if (keyCode == KeyEvent.KEYCODE_DEL) {
            // Returning true consumes the long press, so the click does not also delete one
            // character.
            setText("");
            return true;
        }
        return false;
    }

    public void setEnableNonDtmfInput(boolean enable) {
        nonDtmfInput = enable;
    }

    public void setEnableTamInput(boolean enable) {
        tamInput = enable;
    }

    public void setOnTamListener(AutoDialListener listener) {
        tamListener = listener;
    }

    public void setText(String text) {
        // A null text becomes an empty one, so getText never returns null.
        numberView.setText(text == null ? "" : text);
    }

    public String getText() {
        return numberView.getText().toString();
    }

    /**
     * Opens the drawer at once when asked to start open.
     */
    public void setInitiallyOpen(boolean open) {
        // Passing false leaves the drawer as it is; it never closes it.
        if (open) {
            open();
        }
    }

    /**
     * Puts the last number dialled from this phone into the number line.
     */
    public void insertLastNumber(Context context) {
        setText(CallLog.Calls.getLastOutgoingCall(context));
    }
}
