/*
 * Checks mean, population variance and standard deviation at six decimals, rounded half up.
 */
package edu.cynovia.storm.helper;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

class AppMathUtilsTest {

    @Test
    void meanPopulationVarianceAndStandardDeviationRoundedHalfUp() {
        // The mean 7/3 gives 2.333333. The squared deviations sum to 4.666667, which over 3 gives
        // 1.555556, and its square root rounds to 1.247219.
        List<Double> values = List.of(1.0, 2.0, 4.0);
        Double mean = AppMathUtils.average(values, 6);
        assertEquals(2.333333, mean);
        Double variance = AppMathUtils.variance(values, mean, 6);
        assertEquals(1.555556, variance);
        assertEquals(1.247219, AppMathUtils.standardDeviation(variance, 6));
        // BigDecimal.valueOf works from the double's shortest decimal text, so 0.1234565 rounds
        // half up to 0.123457.
        assertEquals(0.123457, AppMathUtils.average(List.of(0.1234565), 6));
        assertEquals(0.0, AppMathUtils.variance(List.of(0.8), 0.8, 6));
    }
}
