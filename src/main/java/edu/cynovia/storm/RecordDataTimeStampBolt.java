package edu.cynovia.storm;

import com.datastax.driver.core.Cluster;
import com.datastax.driver.core.Session;

import edu.cynovia.storm.helper.AppMathUtils;
import edu.cynovia.storm.model.RawRecordData;

import java.io.IOException;
import java.time.Duration;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.lang.time.StopWatch;
import org.apache.storm.LocalCluster;
import org.apache.storm.task.OutputCollector;
import org.apache.storm.task.TopologyContext;
import org.apache.storm.topology.OutputFieldsDeclarer;
import org.apache.storm.topology.base.BaseRichBolt;
import org.apache.storm.tuple.Tuple;
import org.apache.storm.utils.NimbusClient;
import org.apache.storm.utils.Utils;

/**
 * Buffers consecutive records sharing one 'idTime', then writes one summary row per group to
 * Cassandra. A group closes only when a different 'idTime' arrives, so one 'idTime' seen again
 * later starts a separate row.
 */
public class RecordDataTimeStampBolt extends BaseRichBolt {

    private static final String BEHAVIOR_GRA="GRA";
    private static final String BEHAVIOR_RUM="RUM";
    private static final String BEHAVIOR_OTHERS="OTHERS";

    private OutputCollector outputCollector;
    private Session session;
    private List<RawRecordData> recordDataList;

    /**
     * Prepare phase : Initializations
     */
    @Override
    public void prepare(Map<String, Object> map, TopologyContext topologyContext, OutputCollector outputCollector) {
        this.outputCollector = outputCollector;
        // Each bolt task opens its own Cassandra session on the "cowdata" keyspace.
        Cluster cluster = Cluster.builder().addContactPoint("127.0.0.1").build();
        session = cluster.connect("cowdata");
        recordDataList = new ArrayList<>();
    }

    /**
     * Execution phase : Here bolt receive datas grouped by 'idTime'
     * It must treat just until to change the 'idTime'
     */
    @Override
    public void execute(Tuple tuple) {
        try {
            process(tuple);
        } catch (IOException ex) {
            outputCollector.fail(tuple);
            ex.printStackTrace();
        }
        outputCollector.ack(tuple);
    }

    /**
     * For all processing part of each sequences coming from Kafka
     *
     * @param tuple [7-fields: idTime, gravAccX, rotRateX, rotRateY, latitude, longitude, kafkaReadDateTime]
     */
    private void process(Tuple tuple) throws IOException {
        // Get the RecordData represented by it 7 values
        RawRecordData currentRawRecordData = getRawRecordData(tuple);
        // Store the Storm reading time
        currentRawRecordData.setStormReadDateTime(LocalDateTime.now().toString());
        // Sign of end of all datas
        boolean isEndOfDataReached = currentRawRecordData.getGravAccX().equals("end_File");
        // The "end_File" marker is never buffered, so treatData never has to parse it as a number.
        if (!isEndOfDataReached) {
            // If the RecordData is the first
            if (recordDataList.isEmpty()) {
                recordDataList.add(currentRawRecordData);
            } else {
                RawRecordData lastRawRecordData = recordDataList.get(recordDataList.size() - 1);
                // If the the 'id_time' of the next data is the same, just add it to the list, it will be treat later
                if (isNextRecordDataTimeEqualsToCurrent(lastRawRecordData, currentRawRecordData)) {
                    recordDataList.add(currentRawRecordData);
                } else {
                    // It will be called during the change of 'id_Time' for current sequences
                    treatData();
                    // Reset the list of current sequences
                    recordDataList.clear();
                    // And add current data, that will start a new sequences
                    recordDataList.add(currentRawRecordData);
                }
            }
        } else {
            // Just when EOF tuple is caught, ack it, so that its offset is committed, and stop the topology
            outputCollector.ack(tuple);
            stopProcessingData();
        }
    }

    private void stopProcessingData() {
        Map conf = Utils.readStormConfig();
        conf.put("nimbus.seeds", "localhost");
        NimbusClient nimbusClient = NimbusClient.getConfiguredClient(conf);
        LocalCluster localCluster = (LocalCluster) nimbusClient.getClient();
        try {
            // The last group never sees an 'idTime' change, so it is flushed here, if any, and cleared so
            // that cleanup() does not write it again. The pause lets the spout commit the EOF tuple's offset.
            if (!recordDataList.isEmpty()) {
                treatData();
            }
            recordDataList.clear();
            Thread.sleep(2000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        localCluster.shutdown();
    }

    /**
     * Treatments: - Calculate Mean, Standard Deviation, and Variance - Deducting the type of the behavior - Calculate
     * the reading, treatments and globals time treatments - Save the result in Cassandra database
     */
    private void treatData() {
        StopWatch stopWatch = new StopWatch();
        stopWatch.start();
        // Requires a non-empty list; the first record gives the group's 'idTime'.
        String dataTime = recordDataList.get(0).getIdTime();
        // Double.valueOf throws NumberFormatException on non-numeric text, and execute does not
        // catch it.
        List<Double> gravAccXList = recordDataList.stream().map(RawRecordData::getGravAccX).map(Double::valueOf)
                .collect(Collectors.toList());
        List<Double> rotRateXList = recordDataList.stream().map(RawRecordData::getRotRateX).map(Double::valueOf)
                .collect(Collectors.toList());
        List<Double> rotRateYList = recordDataList.stream().map(RawRecordData::getRotRateY).map(Double::valueOf)
                .collect(Collectors.toList());
        List<String> kafkaReadDateTimeList = recordDataList.stream().map(RawRecordData::getKafkaReadDateTime)
                .collect(Collectors.toList());
        List<String> stormReadDateTimeList = recordDataList.stream().map(RawRecordData::getStormReadDateTime)
                .collect(Collectors.toList());
        List<Double> latitudeList = recordDataList.stream().map(RawRecordData::getLatitude).map(Double::valueOf)
                .collect(Collectors.toList());
        List<Double> longitudeList = recordDataList.stream().map(RawRecordData::getLongitude).map(Double::valueOf)
                .collect(Collectors.toList());
        // [ Calculate Mean, Standard Deviation, and Variance ]
        // Gx
        Double mGx = AppMathUtils.average(gravAccXList, 6);
        Double varX = AppMathUtils.variance(gravAccXList, mGx, 6);
        Double sGx = AppMathUtils.standardDeviation(varX, 6);
        // Rx
        Double mRx = AppMathUtils.average(rotRateXList, 6);
        Double varRX = AppMathUtils.variance(rotRateXList, mRx, 6);
        Double sRx = AppMathUtils.standardDeviation(varRX, 6);
        // Ry
        Double mRy = AppMathUtils.average(rotRateYList, 6);
        Double varRY = AppMathUtils.variance(rotRateYList, mRy, 6);
        Double sRy = AppMathUtils.standardDeviation(varRY, 6);
        // Latitude
        Double mLatitude = AppMathUtils.average(latitudeList, 6);
        // Longitude
        Double mLongitude = AppMathUtils.average(longitudeList, 6);
        // [Deducting the type of the behavior]
        String behavior = "";
        // The two mean ranges do not overlap (0.49 < 0.6), so at most one branch matches. Example:
        // mGx=0.8, sGx=0.02, sRx=0.5 gives GRA; with sRx=0.9 it gives OTHERS. Bounds are
        // exclusive.
        if ( mGx> 0.6 && mGx < 0.95 &&sGx>0.005 && sGx<0.06){
            if (sRx> 0.134 &&sRx<0.793){
                behavior=BEHAVIOR_GRA;
            } else {
                behavior=BEHAVIOR_OTHERS;
            }
        }else if ( mGx> 0.1 && mGx < 0.49 &&sGx>0.003 && sGx<0.018){
            if (sRx> 0.032 &&sRx<0.185){
                behavior=BEHAVIOR_RUM;
            } else {
                behavior=BEHAVIOR_OTHERS;
            }
        } else {
            behavior=BEHAVIOR_OTHERS;
        }
        // [Kafka loading Time]
        LocalDateTime firstKafkaValDateTime = LocalDateTime.parse(kafkaReadDateTimeList.get(0));
        // Span between the first and last records in arrival order, so a one-record group gives 0.
        // Example: 10:00:00.000 to 10:00:01.250 gives 1250 ms. The text must be an ISO local
        // date-time.
        LocalDateTime lastKafkaValDateTime = LocalDateTime
                .parse(kafkaReadDateTimeList.get(kafkaReadDateTimeList.size() - 1));
        long kafkaLoadTime = Duration.between(firstKafkaValDateTime, lastKafkaValDateTime).toMillis();
        // [Storm reading Time]
        LocalDateTime firstStormValDateTime = LocalDateTime.parse(stormReadDateTimeList.get(0));
        LocalDateTime lastStormValDateTime = LocalDateTime
                .parse(stormReadDateTimeList.get(stormReadDateTimeList.size() - 1));
        long stormReadTime = Duration.between(firstStormValDateTime, lastStormValDateTime).toMillis();
        // Timing covers parsing, statistics and classification only, not the insert.
        stopWatch.stop();
        // [Storm treatments Time]
        long stormTreatmentTime = stopWatch.getTime();
        // [Storm Global treatments Time = processing time of each 'idTime' plus the reading Time]
        long stormGlobalTreatmentTime = stormReadTime + stormTreatmentTime;
        // [Total sequences treatments time = 'kafkaLoadTime' plus 'stormGlobalTreatmentTime']
        long totalTreatmentTime = kafkaLoadTime + stormGlobalTreatmentTime;
        // [Save the result]
        saveResult(dataTime, String.valueOf(mGx), String.valueOf(sGx), String.valueOf(mRx), String.valueOf(sRx),
                String.valueOf(mRy), String.valueOf(sRy), String.valueOf(mLatitude),
                String.valueOf(mLongitude), String.valueOf(kafkaLoadTime),
                String.valueOf(stormGlobalTreatmentTime), String.valueOf(totalTreatmentTime),behavior);
    }

    /**
     * Analysis if the two data has same 'idTime' values
     */
    private static boolean isNextRecordDataTimeEqualsToCurrent(RawRecordData recordData1, RawRecordData recordData2) {
        return recordData1.getIdTime().equals(recordData2.getIdTime());
    }

    private RawRecordData getRawRecordData(Tuple tuple) {
        // Field names must match those declared by the upstream bolt.
        String idTime = tuple.getStringByField("idTime");
        String gravAccX = tuple.getStringByField("gravAccX");
        String rotRateX = tuple.getStringByField("rotRateX");
        String rotRateY = tuple.getStringByField("rotRateY");
        String latitude = tuple.getStringByField("latitude");
        String longitude = tuple.getStringByField("longitude");
        String kafkaReadDateTime = tuple.getStringByField("kafkaReadDateTime");
        return new RawRecordData(idTime, gravAccX, rotRateX, rotRateY, latitude, longitude, kafkaReadDateTime);
    }

    /**
     * Save the result in database
     */
    private void saveResult(String... args) {
        // Positional order must match the saveResult call in treatData.
        String dataTime = args[0], mGx = args[1], sGx = args[2], mRx = args[3], sRx = args[4], mRy = args[5],
                sRy = args[6], mLatitude = args[7], mLongitude = args[8], kafkaLoadTime = args[9],
                stormGlobalTreatmentTime = args[10], totalTreatmentTime = args[11], behavior=args[12];
        // The row id is the insert time as text.
        String currentDateTimeStr = LocalDateTime.now().toString();
        // Query of saving the result
        String queryInsertData = "INSERT INTO cowresultdata (id, dataTime, mGx, sGx, mRx, sRx, mRy, sRy, mLatitude," +
                " mLongitude, kafkaLoadTime, stormGlobalTreatmentTime, totalTreatmentTime, behavior)" +
                " VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
        // Execution of the query
        session.execute(queryInsertData, currentDateTimeStr, Integer.valueOf(dataTime), mGx, sGx, mRx, sRx,
                mRy, sRy, mLatitude, mLongitude, kafkaLoadTime, stormGlobalTreatmentTime, totalTreatmentTime, behavior);
    }

    @Override
    public void declareOutputFields(OutputFieldsDeclarer outputFieldsDeclarer) {}

    @Override
    public void cleanup() {
        // Flushes a group still buffered when the bolt shuts down.
        if (!recordDataList.isEmpty()) {
            treatData();
        }
        // Closes the session and the connections opened in prepare()
        session.getCluster().close();
    }

}
