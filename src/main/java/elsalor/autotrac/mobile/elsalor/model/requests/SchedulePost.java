/*
 * One schedule entry, posted in a list by postSchedules; both times start as empty strings and
 * dayOfWeek as 0.
 */
package elsalor.autotrac.mobile.elsalor.model.requests;

public class SchedulePost {
    public String closingTime;
    public int dayOfWeek;
    public String openingTime;

    public SchedulePost() {
        this.openingTime = "";
        this.closingTime = "";
    }
}
