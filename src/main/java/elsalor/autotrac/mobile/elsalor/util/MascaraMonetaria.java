/*
 * TextWatcher that rewrites an EditText as pt-BR currency on each edit, treating the typed digits
 * as cents. onTextChanged strips the symbol and separators, divides by 100, sets the formatted
 * text and moves the caret to the end. The isUpdating flag keeps the setText call it makes from
 * being handled a second time.
 */
package elsalor.autotrac.mobile.elsalor.util;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import java.text.NumberFormat;
import java.util.Locale;

public class MascaraMonetaria implements TextWatcher {
    final EditText campo;
    private NumberFormat nf = NumberFormat.getCurrencyInstance(new Locale("pt", "BR"));
    private boolean isUpdating = false;

    public MascaraMonetaria(EditText campo) {
        this.campo = campo;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        boolean curr;
        if (!this.isUpdating) {
            this.isUpdating = true;
            String str = s.toString();
            // A first digit such as 5 has no symbol yet, so it is parsed as is, divided by 100 and
            // shown as 0.05 in currency form.
            if (str.contains("R$") || str.contains("$")) {
                curr = str.contains(".");
                if (!curr) {
                    curr = str.contains(",");
                }
            } else {
                curr = false;
            }
            if (curr) {
                // Removes each R, $, comma and period, so typing 5 after 12,34 leaves the digits
                // 12345, which become 123.45 before formatting.
                str = str.replaceAll("[R$]", "").replaceAll("[,]", "").replaceAll("[.]", "");
            }
            try {
                String formatado = this.nf.format(Double.parseDouble(str) / 100.0d);
                this.campo.setText(formatado);
                this.campo.setSelection(this.campo.getText().length());
                return;
            } catch (NumberFormatException e) {
                // nothing was set, so no nested call will reset the flag
                this.isUpdating = false;
                return;
            }
        }
        // Reached by the nested onTextChanged that setText fires while the flag is set; it clears
        // the flag, so the next user edit is formatted again.
        this.isUpdating = false;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
