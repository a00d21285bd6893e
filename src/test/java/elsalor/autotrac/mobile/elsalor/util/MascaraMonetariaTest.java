/*
 * Attaches MascaraMonetaria as a text watcher on an EditText and types digits one at a time. Typed
 * digits must build an amount in cents, shown as R$ with a dot between thousands and a comma
 * before the cents. Utils.currencyToDouble must parse that text back to the same value exactly,
 * with zero tolerance.
 */
package elsalor.autotrac.mobile.elsalor.util;

import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class MascaraMonetariaTest {

    @Test
    public void typedDigitsBecomeCentsThatTheTextParsesBackTo() {
        EditText price = new EditText(RuntimeEnvironment.getApplication());
        price.addTextChangedListener(new MascaraMonetaria(price));
        // The digits of "0.0" amount to zero cents, hence R$ 0,00.
        price.setText("0.0");
        assertEquals("R$ 0,00", price.getText().toString());
        // Each append re-runs the mask: 1234567 cents becomes 12,345.67.
        for (char digit : "1234567".toCharArray()) price.append(String.valueOf(digit));
        assertEquals("R$ 12.345,67", price.getText().toString());
        assertEquals(12345.67, Utils.currencyToDouble(price.getText().toString()), 0);

        // erasing the last digit shifts the cents back
        price.getText().delete(price.length() - 1, price.length());
        // Dropping the 7 leaves 123456 cents, which is 1,234.56.
        assertEquals("R$ 1.234,56", price.getText().toString());

        // a cleared field keeps masking what is typed next
        price.setText("");
        // With the field emptied, the single 5 is read as 5 cents.
        price.append("5");
        assertEquals("R$ 0,05", price.getText().toString());
        assertEquals(0.05, Utils.currencyToDouble(price.getText().toString()), 0);
    }
}
