/*
 * Builds a Storm topology and runs it in an in-process local cluster. A Kafka spout reads string
 * records from the "cow-datas-topic" topic, and a first bolt receives them spread at random by
 * shuffle grouping. That bolt's output is then fields-grouped on "idTime", so every tuple with the
 * same "idTime" reaches the same analysis bolt task, which needs each group kept in one place.
 */
package edu.cynovia.storm;

import java.util.Properties;
import java.util.UUID;

import org.apache.storm.Config;
import org.apache.storm.LocalCluster;
import org.apache.storm.generated.StormTopology;
import org.apache.storm.kafka.spout.KafkaSpout;
import org.apache.storm.kafka.spout.KafkaSpoutConfig;
import org.apache.storm.topology.TopologyBuilder;
import org.apache.storm.tuple.Fields;

public class AppStorm {

    public static void main(String[] args) throws Exception {

        TopologyBuilder builder = new TopologyBuilder();
        KafkaSpoutConfig.Builder<String, String> spoutConfigBuilder = KafkaSpoutConfig
                .builder("localhost:9092", "cow-datas-topic");
        Properties prop = new Properties();
        prop.put("bootstrap.servers", "localhost:9092");
        // A random client id differs on each run, while the fixed group id lets committed offsets
        // be shared by every run in that consumer group.
        prop.put("client.id", UUID.randomUUID().toString());
        prop.put("group.id", "client1");
        spoutConfigBuilder.setProp(prop);
        // With at-least-once, a tuple that fails or times out is replayed, so the downstream bolts
        // can see duplicates.
        spoutConfigBuilder.setProcessingGuarantee(KafkaSpoutConfig.ProcessingGuarantee.AT_LEAST_ONCE);
        // The spout stops polling once 1000 offsets are uncommitted, and it tries to commit every
        // second.
        spoutConfigBuilder.setMaxUncommittedOffsets(1000);
        spoutConfigBuilder.setOffsetCommitPeriodMs(1000);
        KafkaSpoutConfig<String, String> spoutConfig = spoutConfigBuilder.build();
        // Spout is used to get datas from Kafka
        builder.setSpout("recordDataSpout", new KafkaSpout(spoutConfig));
        // Adding an identifier 'idTime' to each record
        // ('idTime' will help to fields grouping to the next bolt).
        builder.setBolt("readRecordDataTimeStamp", new AddIdentifierToFilterTimeStampBolt())
                .shuffleGrouping("recordDataSpout");
        // Make the analysis of the records grouped by time
        builder.setBolt("recordDataAnalysis", new RecordDataTimeStampBolt())
                .fieldsGrouping("readRecordDataTimeStamp", new Fields("idTime"));

        StormTopology topology = builder.createTopology();
        Config config = new Config();
        // A tuple tree not fully acked within 30 seconds counts as failed and is replayed under
        // the at-least-once guarantee.
        config.setMessageTimeoutSecs(30);
        config.setNumWorkers(1);
        String topologyName = "cowDatasTopology";
        // Each spout task keeps at most 300 tuples emitted but not yet acked.
        config.setMaxSpoutPending(300);
        LocalCluster cluster = new LocalCluster();
        cluster.submitTopology(topologyName, config, topology);
    }

}
