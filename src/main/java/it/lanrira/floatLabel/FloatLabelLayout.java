/*
 * A vertical layout whose first child is a small label holding an EditText's hint. setEditText
 * copies the hint and attaches a shared TextWatcher to the field. After each edit, updateLabel
 * shows the label when the field has text and hides it when the field is empty.
 */
package it.lanrira.floatLabel;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Wraps an EditText and shows its hint as a small label above it while the field holds text.
 */
public class FloatLabelLayout extends LinearLayout {

    private final TextView mLabel;
    private EditText mEditText;

    private final TextWatcher mWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            updateLabel();
        }
    };

    public FloatLabelLayout(Context context) {
        this(context, null);
    }

    public FloatLabelLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mLabel = new TextView(context);
        mLabel.setTextSize(12);
        // INVISIBLE, not GONE, so the label keeps its height and the field below does not jump
        // when it appears.
        mLabel.setVisibility(INVISIBLE);
        // Added at index 0 while the layout is still empty, so it sits above any child added
        // later.
        addView(mLabel, 0, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * Takes the label text from the EditText's hint; can be called again after the hint changed.
     */
    public void setEditText(EditText editText) {
        // The watcher is shared, so it is removed from the previous field; otherwise edits there
        // would still change the label.
        if (mEditText != null)
            mEditText.removeTextChangedListener(mWatcher);
        mEditText = editText;
        mLabel.setText(editText.getHint());
        editText.addTextChangedListener(mWatcher);
        // Sets the visibility at once for a field that already holds text.
        updateLabel();
    }

    private void updateLabel() {
        // mEditText is set before the watcher is attached, so it is not null when this runs.
        mLabel.setVisibility(TextUtils.isEmpty(mEditText.getText()) ? INVISIBLE : VISIBLE);
    }
}
