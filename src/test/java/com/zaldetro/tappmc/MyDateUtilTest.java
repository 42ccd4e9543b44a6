/*
 * Pins down MyDateUtil's minute count between two date-time texts and the duration labels that the
 * game list and forms show.
 */
package com.zaldetro.tappmc;

import static org.junit.Assert.assertEquals;

import com.zaldetro.tappmc.utils.MyDateUtil;

import org.junit.Test;

public class MyDateUtilTest {

    @Test
    public void durationCountsWholeMinutesAndIsZeroForADateItCannotRead() {
        // 10:00 AM to 11:30 AM the next day is 25.5 hours, or 1530 minutes; across midnight, 11 PM
        // to 12:30 AM is 90 minutes.
        assertEquals(1530, MyDateUtil.getDuration("12/20/2026 10:00 AM", "12/21/2026 11:30 AM"));
        assertEquals(90, MyDateUtil.getDuration("12/20/2026 11:00 PM", "12/21/2026 12:30 AM"));
        assertEquals(0, MyDateUtil.getDuration("tonight", "12/21/2026 12:30 AM"));
    }

    @Test
    public void labelsAreThoseOfTheDurationChoicesWithWholeDaysFrom24Hours() {
        assertEquals("30 min", MyDateUtil.getStringDuration(30));
        assertEquals("1 hr", MyDateUtil.getStringDuration(60));
        assertEquals("1 hr 30 min", MyDateUtil.getStringDuration(90));
        assertEquals("2 hrs", MyDateUtil.getStringDuration(120));
        assertEquals("3 hrs 30 min", MyDateUtil.getStringDuration(210));
        assertEquals("23 hrs 30 min", MyDateUtil.getStringDuration(1410));
        // From 1440 minutes on, only whole days are named: 1530 still reads 1 Day and drops its
        // remaining 90 minutes.
        assertEquals("1 Day", MyDateUtil.getStringDuration(1440));
        assertEquals("1 Day", MyDateUtil.getStringDuration(1530));
        assertEquals("2 Days", MyDateUtil.getStringDuration(2880));
    }
}
