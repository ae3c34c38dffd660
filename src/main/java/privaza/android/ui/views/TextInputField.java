package privaza.android.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

/**
 * A labelled text field: a Material TextInputLayout (hint, error) around a TextInputEditText.
 */
public class TextInputField extends LinearLayout {

    private final TextInputLayout inputLayout;
    private final TextInputEditText editText;

    public TextInputField(Context context) {
        this(context, null);
    }

    public TextInputField(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        inputLayout = new TextInputLayout(context);
        editText = new TextInputEditText(inputLayout.getContext());
        inputLayout.addView(editText, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(inputLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public TextInputLayout getInputLayout() {
        return inputLayout;
    }

    public TextInputEditText getEditText() {
        return editText;
    }

    public void setHint(CharSequence hint) {
        inputLayout.setHint(hint);
    }

    public String getText() {
        return editText.getText() == null ? "" : editText.getText().toString();
    }

    public void setText(CharSequence text) {
        editText.setText(text);
    }
}
