package edu.cynovia.storm.helper;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;

/**
 * Statistics of one group of records, each result rounded half up to 'scale' decimals
 */
public class AppMathUtils {

    public static Double average(List<Double> values, int scale) {
        return round(values.stream().mapToDouble(Double::doubleValue).sum() / values.size(), scale);
    }

    /**
     * Population variance: the squared deviations from the given mean, summed, divided by the count
     */
    public static Double variance(List<Double> values, Double mean, int scale) {
        return round(values.stream().mapToDouble(value -> (value - mean) * (value - mean)).sum() / values.size(),
                scale);
    }

    public static Double standardDeviation(Double variance, int scale) {
        return round(Math.sqrt(variance), scale);
    }

    private static Double round(double value, int scale) {
        return BigDecimal.valueOf(value).setScale(scale, RoundingMode.HALF_UP).doubleValue();
    }
}
