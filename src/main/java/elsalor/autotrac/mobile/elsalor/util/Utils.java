/*
 * Static, stateless helpers for the screens: an alert with one OK button, pt-BR currency
 * formatting and parsing, zero-padded hh:mm strings and conversion of server dates.
 */
package elsalor.autotrac.mobile.elsalor.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Locale;

public class Utils {
    public static void showAlert(String title, String message, Context context) {
        // When the context is an activity that is finishing, no dialog is shown, since its window
        // may already be going away; any other context always gets the dialog.
        if ((context instanceof Activity) && ((Activity) context).isFinishing()) {
            return;
        }
        new AlertDialog.Builder(context).setTitle(title).setMessage(message).setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).show();
    }

    /**
     * Puts one space after the first two characters, the "R$" prefix, whether or not the locale
     * data already has one there.
     */
    public static String getPriceString(Double price) {
        String preco = NumberFormat.getCurrencyInstance(new Locale("pt", "BR")).format(price);
        return preco.substring(0, 2) + " " + preco.substring(2).trim();
    }

    public static double currencyToDouble(String currency) {
        NumberFormat format = NumberFormat.getCurrencyInstance(new Locale("pt", "BR"));
        try {
            // The text must start with the same prefix the pt-BR formatter writes; a plain 10,50
            // fails to parse and yields 0.0.
            return format.parse(currency).doubleValue();
        } catch (NumberFormatException e) {
            return 0.0d;
        } catch (ParseException e) {
            e.printStackTrace();
            return 0.0d;
        }
    }

    public static String createTimeString(int hour, int minute) {
        StringBuilder horario = new StringBuilder();
        // Pads single digits with a leading zero, so hour 9 and minute 5 give 09:05, while 14 and
        // 30 give 14:30.
        horario.append(hour >= 10 ? hour : "0" + hour).append(":");
        return horario.append(minute >= 10 ? minute : "0" + minute).toString();
    }

    /**
     * Turns the server's "yyyy-M-dT03:00:00" into the "d/M/yyyy" that the screens show.
     */
    public static String dateFromServer(String date) {
        String[] parts = date.split("T")[0].split("-");
        // Integer.parseInt drops leading zeros from the day and month, so 05 becomes 5, while the
        // year part is kept as text.
        return Integer.parseInt(parts[2]) + "/" + Integer.parseInt(parts[1]) + "/" + parts[0];
    }
}
