package elsalor.autotrac.mobile.elsalor.model;

import elsalor.autotrac.mobile.elsalor.web.RetrofitManager;

/**
 * The signed-in user: credentials sent with every write, and the client's map filters.
 */
public class User {
    public static String email;
    public static String password;
    // the client flavor sets it
    public static boolean isClient = false;
    // km; 5 is the map's default
    public static int radius = 5;

    /**
     * Null means no choice was made, and getSpecialitiesSelected then answers every index.
     */
    private static Integer[] specialitiesSelected;

    /**
     * Indexes into RetrofitManager.specialityList; all of them while none was chosen.
     */
    public static Integer[] getSpecialitiesSelected() {
        if (specialitiesSelected == null) {
            // With no list loaded the answer is an empty array, never null. With three
            // specialities it is {0, 1, 2}.
            int size = RetrofitManager.specialityList == null ? 0 : RetrofitManager.specialityList.size();
            Integer[] all = new Integer[size];
            for (int i = 0; i < size; i++) {
                all[i] = i;
            }
            // This array is not kept, so every call builds a new one until a selection is set.
            return all;
        }
        return specialitiesSelected;
    }

    public static void setSpecialitiesSelected(Integer[] selection) {
        specialitiesSelected = selection;
    }

    public static void setRadius(int km) {
        radius = km;
    }
}
