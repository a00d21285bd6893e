/*
 * Holds one day's opening and closing times for a truck, and looks up the day's full and short
 * display names by dayOfWeek.
 */
package elsalor.autotrac.mobile.elsalor.model;

/**
 * A day's opening hours; dayOfWeek runs from 0 (domingo) to 6 (sábado).
 */
public class Schedule {
    /**
     * Both arrays are indexed by dayOfWeek, so a value outside 0 to 6 makes getDayName and
     * getDayShortName throw ArrayIndexOutOfBoundsException.
     */
    private static final String[] DAY_NAMES = {"Domingo", "Segunda-feira", "Terça-feira",
            "Quarta-feira", "Quinta-feira", "Sexta-feira", "Sábado"};
    private static final String[] DAY_SHORT_NAMES = {"Dom", "Seg", "Ter", "Qua", "Qui", "Sex", "Sáb"};

    public int dayOfWeek;
    public String openingTime = "";
    public String closingTime = "";
    /**
     * Transient, so it is never serialized. ScheduleActivity sets it on days that have both times,
     * and it stays false on blank rows.
     */
    private transient boolean activated;

    /**
     * Leaves dayOfWeek at 0 and both times empty.
     */
    public Schedule() {
    }

    public Schedule(int dayOfWeek) {
        this.dayOfWeek = dayOfWeek;
    }

    public int getDayOfWeek() {
        return dayOfWeek;
    }

    public String getDayName() {
        return DAY_NAMES[dayOfWeek];
    }

    public String getDayShortName() {
        return DAY_SHORT_NAMES[dayOfWeek];
    }

    public String getOpeningTime() {
        return openingTime;
    }

    public void setOpeningTime(String openingTime) {
        this.openingTime = openingTime;
    }

    public String getClosingTime() {
        return closingTime;
    }

    public void setClosingTime(String closingTime) {
        this.closingTime = closingTime;
    }

    public boolean isActivated() {
        return activated;
    }

    public void setActivated(boolean activated) {
        this.activated = activated;
    }
}
