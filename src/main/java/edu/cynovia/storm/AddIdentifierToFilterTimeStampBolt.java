package edu.cynovia.storm;

import java.time.LocalDateTime;
import java.util.Map;

import org.apache.storm.task.OutputCollector;
import org.apache.storm.task.TopologyContext;
import org.apache.storm.topology.OutputFieldsDeclarer;
import org.apache.storm.topology.base.BaseRichBolt;
import org.apache.storm.tuple.Fields;
import org.apache.storm.tuple.Tuple;
import org.apache.storm.tuple.Values;

/**
 * Splits each Kafka record value "timeStamp,gravAccX,rotRateX,rotRateY,latitude,longitude" and adds the
 * identifier 'idTime', the whole second of timeStamp, so that the records of one second form one group
 */
public class AddIdentifierToFilterTimeStampBolt extends BaseRichBolt {

    private OutputCollector outputCollector;

    @Override
    public void prepare(Map<String, Object> map, TopologyContext topologyContext, OutputCollector outputCollector) {
        this.outputCollector = outputCollector;
    }

    @Override
    public void execute(Tuple tuple) {
        // Store the Kafka reading time
        String kafkaReadDateTime = LocalDateTime.now().toString();
        String[] values = tuple.getStringByField("value").split(",");
        // 100.4 gives "100"; the other five values pass through as text, "end_File" included
        String idTime = String.valueOf((int) Double.parseDouble(values[0]));
        outputCollector.emit(tuple, new Values(idTime, values[1], values[2], values[3], values[4], values[5],
                kafkaReadDateTime));
        outputCollector.ack(tuple);
    }

    @Override
    public void declareOutputFields(OutputFieldsDeclarer outputFieldsDeclarer) {
        outputFieldsDeclarer.declare(new Fields("idTime", "gravAccX", "rotRateX", "rotRateY", "latitude", "longitude",
                "kafkaReadDateTime"));
    }
}
