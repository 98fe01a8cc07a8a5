/*
 * Runs DatePicker.newInstance under Robolectric and checks the limits it derives from the opposite
 * filter date string: none for an empty string, that day for a set one.
 */
package at.galvozo.galvozo.ui.picker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;
import java.util.GregorianCalendar;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class DatePickerTest {

    /**
     * An empty opposite filter date means the picker has no limit (0).
     */
    @Test
    public void emptyFilterDateSetsNoLimit() {
        // The boolean picks which limit is checked: true reads mindate, false reads maxdate.
        assertEquals(0, DatePicker.newInstance("", null, "", true).mindate);
        assertEquals(0, DatePicker.newInstance("", null, "", false).maxdate);

        // Calendar months count from zero, so Calendar.MARCH with day 5 is local midnight of 5
        // March 2016, which "05.03.2016" must yield.
        long fifthOfMarch = new GregorianCalendar(2016, Calendar.MARCH, 5).getTimeInMillis();
        assertEquals(fifthOfMarch, DatePicker.newInstance("", null, "05.03.2016", true).mindate);
    }
}
