/*
 * getPercentage(goal, reached) gives reached*100/goal, truncated and capped: 45 of 60 is 75, 2 of
 * 3 is 66 rather than 67, and 130 of 100 is capped to 100. The empty list only satisfies the
 * constructor.
 */
package com.zaldetro.tappmc;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CustomRowAdapterTest {

    @Test
    public void percentageIsTruncatedAndCappedAtAHundred() {
        CustomRowAdapter adapter = new CustomRowAdapter(RuntimeEnvironment.getApplication(), new ArrayList<>());

        assertEquals(75, adapter.getPercentage(60, 45));
        assertEquals(66, adapter.getPercentage(3, 2));
        assertEquals(100, adapter.getPercentage(100, 130));
    }
}
